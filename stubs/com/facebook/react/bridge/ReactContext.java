// Stand-in for React Native's com.facebook.react.bridge.ReactContext. It holds the native modules by
// their JS names and plays the JS side of events: what a module emits through RCTDeviceEventEmitter
// reaches every listener added with addJSEventListener (as DeviceEventEmitter.addListener in JS).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
  private final List<DeviceEventManagerModule.RCTDeviceEventEmitter> mJSListeners = new CopyOnWriteArrayList<>();
  private final DeviceEventManagerModule.RCTDeviceEventEmitter mEmitter =
      new DeviceEventManagerModule.RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
          for (DeviceEventManagerModule.RCTDeviceEventEmitter listener : mJSListeners) {
            listener.emit(eventName, data);
          }
        }
      };
  private Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      throw new IllegalArgumentException("no JS module " + jsInterface.getName());
    }
    return (T) mEmitter;
  }

  public void addJSEventListener(DeviceEventManagerModule.RCTDeviceEventEmitter listener) {
    mJSListeners.add(listener);
  }

  public void addNativeModule(NativeModule module) {
    mNativeModules.put(module.getName(), module);
  }

  /** The module that JS reaches as NativeModules[name], or null. */
  public NativeModule getNativeModule(String name) {
    return mNativeModules.get(name);
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    mCurrentActivity = activity;
  }
}
