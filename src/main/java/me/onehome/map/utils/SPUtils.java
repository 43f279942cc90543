package me.onehome.map.utils;

import android.content.Context;
import android.content.SharedPreferences;

import me.onehome.map.App;

/**
 * Values kept in the app's shared preferences. The activity generation calls the forms without a
 * Context (they use the application); the ui generation passes its Context.
 */
public class SPUtils {

    public static final String FILE_NAME = "onehome";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(App.mApp, key, null);
    }

    public static String getString(String key, String defValue) {
        return getString(App.mApp, key, defValue);
    }

    public static void setString(String key, String value) {
        setString(App.mApp, key, value);
    }

    public static void remove(String key) {
        sp(App.mApp).edit().remove(key).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
