/*
 * Exposes Umeng MobclickAgent analytics to JavaScript as the "UmengAnalytics" native module. Each
 * bridge method passes its arguments straight to one MobclickAgent call. The only conversion is in
 * onEventWithData, which copies a JS map into a Java string map.
 */
package me.onehome.map.reactnative.umengshare;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengAnalizeModule extends ReactContextBaseJavaModule {
    public UmengAnalizeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods through NativeModules under this name.
        return "UmengAnalytics";
    }

    //统计activity
    @ReactMethod
    public void onPageStart(String pagename) {
        MobclickAgent.onPageStart(pagename);
    }

    @ReactMethod
    public void onPageEnd(String pagename) {
        MobclickAgent.onPageEnd(pagename);
    }

    //统计登录用户
    @ReactMethod
    public void onProfileSignIn(String id) {
        MobclickAgent.onProfileSignIn(id);
    }

    @ReactMethod
    public void onProfileSignInWithOthers(String paltefrom, String id) {
        // Passes the platform name first and the user id second, the same order the JS caller
        // supplies them.
        MobclickAgent.onProfileSignIn(paltefrom, id);
    }

    @ReactMethod
    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    // 加密传输
    @ReactMethod
    public void enableEncrypt(boolean enable) {
        MobclickAgent.enableEncrypt(enable);
    }

    //事件统计
    @ReactMethod
    public void onEvent(String eventid) {
        // Events are recorded against whichever activity is in front when the call arrives.
        MobclickAgent.onEvent(getCurrentActivity(), eventid);
    }

    @ReactMethod
    public void onEventWithData(String eventid, ReadableMap readableMap) {
        // Every value is read with getString, so the JS side has to pass a flat map of string
        // values.
        Map<String, String> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            map.put(key, readableMap.getString(key));
        }
        MobclickAgent.onEvent(getCurrentActivity(), eventid, map);
    }
}
