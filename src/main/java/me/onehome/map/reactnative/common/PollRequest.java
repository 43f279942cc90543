/*
 * React Native module "PollRequest" that starts and stops a message polling service only by
 * sending app-local broadcasts. Nothing happens unless a receiver is registered with
 * LocalBroadcastManager for these two actions.
 */
package me.onehome.map.reactnative.common;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/*************************************************************************
 ** 类名称: public class PollRequest
 ** 功能描述: 轮询接口
 **************************************************************************/

public class PollRequest extends ReactContextBaseJavaModule {

  public PollRequest(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "PollRequest";
  }

  @ReactMethod
  public void startMsgService(String url, String param, int interval) {
    // The receiver gets url, param and interval as extras, with interval kept as an int extra.
    Intent it = new Intent("me.onehome.map.ChatMsgService.start.service");
    it.putExtra("url", url);
    it.putExtra("param", param);
    it.putExtra("interval", interval);
    LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(it);
  }

  @ReactMethod
  public void stopMsgService() {
    // The stop broadcast carries no extras, so only its action tells it apart from start.
    Intent it = new Intent("me.onehome.map.ChatMsgService.stop.service");
    LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(it);
  }
}
