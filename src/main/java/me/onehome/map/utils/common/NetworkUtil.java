package me.onehome.map.utils.common;

import android.content.Context;

import me.onehome.map.utils.AppUtil;

public class NetworkUtil {

    public static boolean networkCheck(Context context) {
        return AppUtil.networkCheck(context);
    }
}
