// Stand-in for React Native's com.facebook.react.ReactNativeHost: holds the one ReactInstanceManager,
// built from the application's packages.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      // Built from getPackages alone; unlike React Native, getUseDeveloperSupport is never read.
      mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
    }
    return mReactInstanceManager;
  }

  public boolean hasInstance() {
    return mReactInstanceManager != null;
  }

  protected abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();
}
