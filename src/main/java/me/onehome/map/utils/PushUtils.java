package me.onehome.map.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import me.onehome.map.reactnative.common.LocationModules;
import me.onehome.map.reactnative.common.Transmission;

/**
 * Binds the app to the push service. Once bound, the push channel of this device is sent with
 * the deviceId that JS gave to startPush to the url it gave, so the server can push to it.
 */
public class PushUtils {
    public static final String API_KEY = "YOUR_BAIDU_PUSH_API_KEY";
    private static PushMessageReceiver bindReceiver;

    public static void bindPush(Context context) {
        Context app = context.getApplicationContext();
        if (bindReceiver == null) {
            bindReceiver = new PushMessageReceiver() {
                @Override
                public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
                    String url = Transmission.url != null ? Transmission.url : LocationModules.url;
                    String deviceId = Transmission.url != null ? Transmission.deviceId : LocationModules.deviceId;
                    if (errorCode == 0 && url != null) {
                        JSONObject param = new JSONObject();
                        try {
                            param.put("deviceId", deviceId);
                            param.put("userId", userId);
                            param.put("channelId", channelId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new HttpAsyTaskPool(url, null).post(param.toString());
                    }
                }
            };
            IntentFilter filter = new IntentFilter(PushConstants.ACTION_RECEIVE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The push service sends from its own process.
                app.registerReceiver(bindReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(bindReceiver, filter);
            }
        }
        PushManager.startWork(app, PushConstants.LOGIN_TYPE_API_KEY, API_KEY);
    }
}
