package me.onehome.map.utils.common;

import android.content.Context;

import me.onehome.map.utils.DeviceUtil;

public class Eutil {

    /** The app's version name (the first of DeviceUtil's name and code). */
    public static String getVersionName(Context context) {
        return DeviceUtil.getVersionName(context)[0];
    }
}
