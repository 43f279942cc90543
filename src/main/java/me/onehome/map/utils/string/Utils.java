package me.onehome.map.utils.string;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.model.BeanExchangeRate;

public class Utils {

    /** The signed-in user's currency when its number matches, else the default (CNY). */
    public static BeanExchangeRate getCurrencyByTypeNum(int typeNum) {
        if (OneHomeGlobals.userBean != null && OneHomeGlobals.userBean.beanExchangeRate != null
                && OneHomeGlobals.userBean.beanExchangeRate.typeNum == typeNum)
            return OneHomeGlobals.userBean.beanExchangeRate;
        return new BeanExchangeRate();
    }
}
