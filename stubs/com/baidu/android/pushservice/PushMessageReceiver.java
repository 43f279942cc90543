// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushMessageReceiver: turns the push
// broadcasts of the stand-in PushManager into the receiver's callbacks.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (PushConstants.ACTION_RECEIVE.equals(action)) {
      String method = intent.getStringExtra("method");
      int errorCode = intent.getIntExtra("error_msg", 0);
      String requestId = intent.getStringExtra("request_id");
      if ("method_bind".equals(method)) {
        onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
            intent.getStringExtra("channel_id"), requestId);
      } else if ("method_unbind".equals(method)) {
        onUnbind(context, errorCode, requestId);
      }
    } else if (PushConstants.ACTION_MESSAGE.equals(action)) {
      onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra("custom_content"));
    } else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
      onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
          intent.getStringExtra("custom_content"));
    } else if (PushConstants.ACTION_NOTIFICATION_ARRIVED.equals(action)) {
      onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
          intent.getStringExtra("custom_content"));
    }
  }

  public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
  }

  public void onUnbind(Context context, int errorCode, String requestId) {
  }

  public void onMessage(Context context, String message, String customContentString) {
  }

  public void onNotificationClicked(Context context, String title, String description, String customContentString) {
  }

  public void onNotificationArrived(Context context, String title, String description, String customContentString) {
  }

  /**
   * This stub's onReceive never calls onSetTags, onDelTags or onListTags, whereas the Baidu SDK
   * reports the results of tag requests through them.
   */
  public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
  }

  public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
  }

  public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
  }
}
