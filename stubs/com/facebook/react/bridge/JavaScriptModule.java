// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule (a module of the JS side).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
