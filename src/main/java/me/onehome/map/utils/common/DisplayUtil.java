package me.onehome.map.utils.common;

import android.content.Context;

public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True for screens at least 1080 pixels wide. */
    public static boolean is1080P(Context context) {
        return getScreenWidth(context) >= 1080;
    }
}
