// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushManager (a push server, not
// rebuilt). startWork binds this device at once (fixed ids for the process) and stopWork unbinds;
// both results, and messages and notifications that the server side sends through pushMessage /
// pushNotification, reach the app's push receivers as broadcasts.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
  private static final String USER_ID = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
  private static final String CHANNEL_ID = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
  private static String appId;

  public static void startWork(Context context, int loginType, String apiKey) {
    int errorCode = apiKey == null || apiKey.length() == 0 ? 30602 : 0;
    appId = errorCode == 0 ? "app-" + Integer.toHexString(apiKey.hashCode()) : null;
    Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
    intent.putExtra("method", "method_bind");
    intent.putExtra("error_msg", errorCode);
    if (errorCode == 0) {
      intent.putExtra("app_id", appId);
      intent.putExtra("user_id", USER_ID);
      intent.putExtra("channel_id", CHANNEL_ID);
    }
    intent.putExtra("request_id", UUID.randomUUID().toString());
    send(context, intent);
  }

  public static void stopWork(Context context) {
    appId = null;
    Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
    intent.putExtra("method", "method_unbind");
    intent.putExtra("error_msg", 0);
    intent.putExtra("request_id", UUID.randomUUID().toString());
    send(context, intent);
  }

  /** The push server's side: a pass-through message to a bound app. */
  public static void pushMessage(Context context, String message, String customContent) {
    if (appId != null) {
      send(context, new Intent(PushConstants.ACTION_MESSAGE)
          .putExtra("message_string", message).putExtra("custom_content", customContent));
    }
  }

  /** The push server's side: a notification to a bound app, shown (arrived) or tapped (clicked). */
  public static void pushNotification(Context context, String title, String description, String customContent, boolean clicked) {
    if (appId != null) {
      send(context, new Intent(clicked ? PushConstants.ACTION_NOTIFICATION_CLICK : PushConstants.ACTION_NOTIFICATION_ARRIVED)
          .putExtra("title", title).putExtra("description", description).putExtra("custom_content", customContent));
    }
  }

  private static void send(Context context, Intent intent) {
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
}
