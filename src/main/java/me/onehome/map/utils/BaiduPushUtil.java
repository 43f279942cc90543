package me.onehome.map.utils;

import android.app.Activity;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;

/** Binds the device to the push service; the result reaches the app's push receiver (onBind). */
public class BaiduPushUtil {

    public static void startBindBdPush(Activity activity) {
        PushManager.startWork(activity.getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PushUtils.API_KEY);
    }
}
