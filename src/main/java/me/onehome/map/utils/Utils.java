package me.onehome.map.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.onehome.map.fragment.PromptFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the RN shell and the native screens.
 */
public class Utils {
    private static long lastClickTime;

    /**
     * The client description sent as "systemParam" with every request, e.g.
     * {"deviceType":"android","version":"2.1.4","deviceId":"<IMEI>"}.
     */
    public static String getSystemParam() {
        JSONObject systemParam = new JSONObject();
        try {
            systemParam.put("deviceType", "android");
            systemParam.put("version", Constants.VERSIONNAME);
            systemParam.put("deviceId", Constants.IMEI);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return systemParam.toString();
    }

    /**
     * True when a network connection is up.
     */
    public static boolean networkCheck(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The colour between startColor (percent 0) and endColor (percent 1), channel by channel
     * including alpha.
     */
    public static int getBackgroundColor(float percent, int startColor, int endColor) {
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int start = (startColor >>> shift) & 0xff;
            int end = (endColor >>> shift) & 0xff;
            color |= (Math.round(start + (end - start) * percent) & 0xff) << shift;
        }
        return color;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True for a second click within 500 ms of the previous one.
     */
    public static synchronized boolean isFastDoubleClick(View view) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }

    /**
     * Downloads the image at url; null when it cannot be fetched or decoded. Blocks: call it off
     * the UI thread.
     */
    public static Bitmap returnBitmap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows a question with two buttons: the first reports onProce, the second onCancel;
     * cancelable lets the back key close it.
     */
    public static void PromptFragmentShow(FragmentManager fragmentManager, String message, String proceText,
                                          String cancelText, boolean cancelable, PromptFragment.OnCancelListener listener) {
        PromptFragment.newInstance(message, proceText, cancelText, cancelable, listener)
                .show(fragmentManager, "PromptFragment");
    }
}
