/*
 * User entity built on DataBean, with per-user profile fields and a default base-currency exchange
 * rate. Its static login fields are shared by all instances, and a helper builds head-image
 * request paths.
 */
package me.onehome.map.model;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.db.DataBean;

/**
 * <Strong>用户的实体</Strong><br/>
 */
public class BeanUser extends DataBean {

    public static final String TAG = "BeanUser";

    /* login info */
    public static String yyoh; // user token
    public static int version; // sid version

    public String sid; // user token
    public int currency;
    public String cityName;
    public String nickName; // nickname
    public String faceUrl; // user head
    public BeanExchangeRate beanExchangeRate;

    public BeanUser() {
        super();
        this.beanExchangeRate = new BeanExchangeRate();
    }

    public String composeUserHeadUrl(String st) {
        return BeanUser.composeUserHeadUrl_v2(faceUrl, OneHomeGlobals.imgUserHeader, st);
    }

    /**
     * Parts are joined as given, without encoding: pn "a.jpg", pt 3 and st "s" give
     * "get.php?pn=a.jpg&pt=3&st=s". A null pn appears as the text "null".
     */
    public static String composeUserHeadUrl_v2(String pn, int pt, String st) {
        return "get.php?pn=" + pn + "&pt=" + pt + "&st=" + st;
    }

}
