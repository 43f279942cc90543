/*
 * React Native module "ReactEventListener" that turns maps sent from JavaScript into app-local
 * broadcasts with action ACTION_REACT_EVENT. Native components registered for that action can then
 * react to events raised in JavaScript.
 */
package me.onehome.map.reactnative.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ReactEventListener extends ReactContextBaseJavaModule {
  public final static String ACTION_REACT_EVENT = "ReactEventListener.event";
  public final static String REACT_EVENT_NAME = "eventname";

  public ReactEventListener(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
      return "ReactEventListener";
  }

  @Nullable
  @Override public Map<String, Object> getConstants() {
    // Exposes the key "eventname" to JavaScript under the same name, so scripts can name the event
    // field without hard-coding it.
    HashMap<String, Object> map = new HashMap<>();
    map.put(REACT_EVENT_NAME, REACT_EVENT_NAME);
    return map;
  }

  @ReactMethod
  public void sendNativeEvent(ReadableMap map) {
      // Each map entry becomes a Bundle extra, so a receiver can read the event name from the
      // extra keyed REACT_EVENT_NAME.
      Bundle bd = Arguments.toBundle(map);
      Intent it = new Intent(ACTION_REACT_EVENT);
      it.putExtras(bd);
      LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(it);
  }

}
