/*
 * React Native module "PhotoPicker" that starts a camera or gallery flow through Crop and waits
 * for its outcome. Before starting, each upload method puts userid, type and url, in that order,
 * into the static mInputQueue and creates a fresh one-slot mReultQueue. The method then blocks
 * until some code puts a value into that queue, and passes the value to the JavaScript callback.
 * Both queues are static, so each call replaces the queues left by an earlier one.
 */
package me.onehome.map.reactnative.common;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.concurrent.ArrayBlockingQueue;

import me.onehome.map.utils.cropImage.Crop;

/*************************************************************************
 ** 类名称: public class PhotoPicker
 ** 功能描述: RN 调用拍照/相册上传接口
 **************************************************************************/

public class PhotoPicker extends ReactContextBaseJavaModule {

  public static ArrayBlockingQueue mInputQueue;
  public static ArrayBlockingQueue mReultQueue;
  public PhotoPicker(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "PhotoPicker";
  }

  /**
   * Starts the activity with the given class name from the current activity, passing reqcode so
   * the result returns to that activity.
   */
  public void startActivityForResult(String component, int reqcode, Callback onActivityResult) {
    Intent it = new Intent();
    it.setClassName(getCurrentActivity(), component);
    getCurrentActivity().startActivityForResult(it, reqcode);
  }

  /**
   * Pair whose equality depends on k alone. Two pairs with the same k are equal whatever their v,
   * and a pair with a null k equals nothing.
   */
  public class K_V{
    @Override public boolean equals(Object o) {
      if(o == null || !(o instanceof K_V)) return false;
      K_V tmp = (K_V) o;
      return this.k != null && this.k.equals(tmp.k);
    }

    public String k;
    public Object v;
    public K_V(String k, Object v) {
      this.k = k;
      this.v = v;
    }
  }

  /**
   * 拍照上传
   */
  @ReactMethod
  public void takePhotoAndUpload(String url, String userid, int type, Callback callback) {
    mInputQueue = new ArrayBlockingQueue(3);
    mInputQueue.add(userid);
    mInputQueue.add(type);
    mInputQueue.add(url);
    mReultQueue = new ArrayBlockingQueue(1);
    // Set when Crop.takePhoto throws. In that case the queue is never waited on, and the callback
    // gets status -5 with a message instead.
    boolean err = false;
    try {
      Crop.takePhoto(getCurrentActivity());
    } catch (Exception e) {
      e.printStackTrace();
      err = true;
    }
    try {
      if (callback != null) {
              if (!err) {
                // take blocks this thread until a value is offered. The field is cleared before
                // the value is handed to the callback.
                Object ret = mReultQueue.take();
                mReultQueue = null;
                callback.invoke(ret);
              } else {
                WritableMap map = new WritableNativeMap();
                map.putInt("status", -5);
                map.putString("info", "没有检测到照相机");
                callback.invoke(map);
              }
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * 选择照片上传
   */
  @ReactMethod
  public void pickPhotoAndUpload(String url, String userid, int type, Callback callback) {
    mInputQueue = new ArrayBlockingQueue(3);
    mInputQueue.add(userid);
    mInputQueue.add(type);
    mInputQueue.add(url);
    mReultQueue = new ArrayBlockingQueue(1);
    boolean err = false;
    try {
      Crop.pickImage(getCurrentActivity());
    } catch (Exception e) {
      e.printStackTrace();
      err = true;
    }
    // Follows the same flow as takePhotoAndUpload, but a failure to open the gallery yields status
    // -6. With a null callback nothing waits on the result queue.
    if(callback != null)
      try {
        if (!err) {
          Object ret = mReultQueue.take();
          mReultQueue = null;
          callback.invoke(ret);
        } else {
          WritableMap map = new WritableNativeMap();
          map.putInt("status", -6);
          map.putString("info", "没有检测到相册");
          callback.invoke(map);
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
  }
}
