/*
 * Sends a warning with its tag straight to Android's Log.w.
 */
package me.onehome.map.utils.log;

import android.util.Log;

/**
 * The app's logger.
 */
public class KeelLog {

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
