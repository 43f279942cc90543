package me.onehome.map.utils.common;

import android.widget.Toast;

import me.onehome.map.App;

/** Short toasts over the application context, so callers need no Context. */
public class ToastUtil {

    public static void showShort(String message) {
        Toast.makeText(App.mApp, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(App.mApp, resId, Toast.LENGTH_SHORT).show();
    }
}
