// Stand-in for React Native's com.facebook.react.ReactApplication (the application that owns the RN host).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
