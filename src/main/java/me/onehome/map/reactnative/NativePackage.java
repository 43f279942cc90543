/*
 * Creates a new instance of each of eight native modules for the given React context and returns
 * them in a list. App registers this package with its ReactNativeHost, which exposes the modules
 * to JavaScript.
 */
package me.onehome.map.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import me.onehome.map.reactnative.common.LocationModules;
import me.onehome.map.reactnative.common.NetRequest;
import me.onehome.map.reactnative.common.PhotoPicker;
import me.onehome.map.reactnative.common.PollRequest;
import me.onehome.map.reactnative.common.ReactEventListener;
import me.onehome.map.reactnative.common.Transmission;
import me.onehome.map.reactnative.umengshare.UmengAnalizeModule;
import me.onehome.map.reactnative.umengshare.UmengShareModule;

/**
 * The app's own package: hands the React host every native module of reactnative/**.
 */
public class NativePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A module becomes callable from JS only once it is added to this list; each one receives the
    // same context.
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new NetRequest(reactContext));
    modules.add(new PollRequest(reactContext));
    modules.add(new LocationModules(reactContext));
    modules.add(new Transmission(reactContext));
    modules.add(new ReactEventListener(reactContext));
    modules.add(new PhotoPicker(reactContext));
    modules.add(new UmengShareModule(reactContext));
    modules.add(new UmengAnalizeModule(reactContext));
    return modules;
  }
}
