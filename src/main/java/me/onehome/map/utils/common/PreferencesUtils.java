package me.onehome.map.utils.common;

import android.content.Context;

import me.onehome.map.utils.SPUtils;

/** Boolean settings, kept in the same preferences file as SPUtils. */
public class PreferencesUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(SPUtils.FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
