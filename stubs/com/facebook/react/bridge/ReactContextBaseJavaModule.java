// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule (base of the app's
// native modules).
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  protected final Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }

  /** Constants that JS reads on the module; none unless a module says otherwise. */
  public Map<String, Object> getConstants() {
    return null;
  }
}
