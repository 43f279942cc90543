/*
 * Exposes location tracking and push binding to React Native JavaScript under the module name
 * AndroidLocation. startLocation and stopLocation start and stop LocationService. startPush stores
 * the push url and device id in static fields, then binds push. getLocation hands back the value
 * read from the static LocationService.location field.
 */
package me.onehome.map.reactnative.common;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import me.onehome.map.reactnative.location.LocationService;
import me.onehome.map.utils.PushUtils;

public class LocationModules extends ReactContextBaseJavaModule {


    public LocationModules(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Static, so every instance and any other class share the last values passed to startPush.
     */
    public static String deviceId;
    public static String url;

    @Override
    public String getName() {
        return "AndroidLocation";
    }

    @ReactMethod
    public void startLocation(ReadableMap readableMap) {
        // distanceFilter arrives as a string, so "10" becomes 10.0f; non-numeric text throws
        // NumberFormatException.
        float distance = Float.parseFloat(readableMap.getString("distanceFilter"));
        Context context = getReactApplicationContext();
        Intent intent = new Intent(context, LocationService.class);
        intent.putExtra("distance", distance);
        context.startService(intent);
    }

    @ReactMethod
    public void startPush(ReadableMap readableMap) {
        url = readableMap.getString("url");
        deviceId = readableMap.getString("deviceId");
        PushUtils.bindPush(getReactApplicationContext());
    }

    @ReactMethod
    public void getLocation(Callback callback) {
        // A null callback gets nothing back.
        if (null != callback) {
            callback.invoke(LocationService.location.getLocation());
        }

    }

    @ReactMethod
    public void stopLocation() {
        Context context = getReactApplicationContext();
        context.stopService(new Intent(context, LocationService.class));
    }
}
