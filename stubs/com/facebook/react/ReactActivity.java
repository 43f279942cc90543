// Stand-in for React Native's com.facebook.react.ReactActivity: runs the activity life cycle, asks the
// host for its instance manager and shows a root view for the JS component (no JS renders here).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class ReactActivity extends Activity {

  protected String getMainComponentName() {
    return null;
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
    FrameLayout rootView = new FrameLayout(this);
    TextView component = new TextView(this);
    component.setText(getMainComponentName());
    rootView.addView(component);
    setContentView(rootView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactNativeHost().getReactInstanceManager().onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getReactNativeHost().getReactInstanceManager().onHostPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getReactNativeHost().getReactInstanceManager().onHostDestroy(this);
  }
}
