/*
 * React Native module "NetRequest" that hands each HTTP call to HttpAsyTaskPool and relays the
 * outcome back to JavaScript. post reports through a callback and get through a promise. Both pass
 * the raw param string on and forward the response body unchanged.
 */
package me.onehome.map.reactnative.common;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import me.onehome.map.utils.HttpAsyTaskPool;

/*************************************************************************
 ** 类名称: public class NetRequest
 ** 功能描述: RN接口
 **************************************************************************/

public class NetRequest extends ReactContextBaseJavaModule {

  public NetRequest(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "NetRequest";
  }

  /**
   * RN 发送Post请求
   */
  @ReactMethod
  public void post(String url, String param, final Callback callback) {
    Log.d("xxx", url+","+param);
    new HttpAsyTaskPool(url, new HttpAsyTaskPool.OnResult() {
      @Override public void onSuccess(String data) {
        Log.d("xxx", "onsuccess="+data);
        // Success is reported as status 0 with the body, so JavaScript tells the outcomes apart by
        // the first argument. A null callback drops the result.
        if(callback != null)
              callback.invoke(0, data);
      }
      @Override public void onFailed(int status, String errinfo) {
        Log.d("xxx", "onFailed="+ status+","+errinfo);
        if(callback != null)
              callback.invoke(status, errinfo);
      }
    }).post(param);
  }

  /**
   * RN GET 异步请求
   * @param promise  Promise 返回
   */
  @ReactMethod
  public void get(String url, String param, final Promise promise) {
    Log.d("xxx", url+param);
    new HttpAsyTaskPool(url, new HttpAsyTaskPool.OnResult() {
      @Override public void onSuccess(String data) {
            if(promise != null)
                promise.resolve(data);
      }
      @Override public void onFailed(int status, String errinfo) {
            // The numeric status becomes the rejection code as a string, so 404 becomes "404".
            if(promise != null)
                promise.reject(status+"", errinfo);
      }
    }).get(param);
  }
}
