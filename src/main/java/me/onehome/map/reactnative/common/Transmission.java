/*
 * React Native module "Transmission" that starts location and push services and runs WeChat,
 * Alipay and UnionPay payments. Each payment outcome, and each bank result delivered through
 * ObserverListener, is emitted to JavaScript as a "payresult" event carrying a type and a code,
 * where "0" means success. Alipay runs on its own thread, and UnionPay is started through a
 * handler on the main looper.
 */
package me.onehome.map.reactnative.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.Map;

import me.onehome.map.reactnative.location.LocationService;
import me.onehome.map.utils.ObserverListener;
import me.onehome.map.utils.PushUtils;

public class Transmission extends ReactContextBaseJavaModule {

  /**
   * Registered in the constructor. A bank result of "success", in any letter case, maps to "0";
   * anything else maps to "-1".
   */
  private ObserverListener.TransformListener listener = new ObserverListener.TransformListener() {
      @Override
      public void getResult(String result) {
        ReceiveResult("bank", "success".equalsIgnoreCase(result) ? "0" : "-1");
      }
  };

  /**
   * Field initializers run after super(reactContext), so the context already exists when this
   * handler binds to the main looper.
   */
  Handler handler = new Handler(getReactApplicationContext().getMainLooper()) {

    @Override
    public void dispatchMessage(Message msg) {
      super.dispatchMessage(msg);
      switch (msg.what) {
        case Alipay: {
          Object result = msg.obj;
          // Only a Map whose resultStatus is "9000" counts as success. A non-Map result or a
          // missing status gives "-1".
          String status = result instanceof Map ? String.valueOf(((Map<?, ?>) result).get("resultStatus")) : null;
          ReceiveResult("alipay", "9000".equals(status) ? "0" : "-1");
          break;
        }
        case Unionpay: {
          // Runs on the main looper, because startUnionpay posts the token here instead of calling
          // directly.
          UPPayAssistEx.startPay(getCurrentActivity(), null, null, String.valueOf(msg.obj), "00");
          break;
        }
      }
    }
  };

  private static final int Alipay = 10086;
 private static final int Unionpay = 10010;
  /**
   * Set by startPush before binding, so they hold the last values sent from JavaScript.
   */
  public static String url, deviceId;
  public Transmission(ReactApplicationContext reactContext) {
    super(reactContext);
    ObserverListener.getInstance().registerListener(listener);
  }

  @Override
  public String getName() {
    return "Transmission";
  }


  @ReactMethod
  public void startLocation(ReadableMap option) {
    // distanceFilter arrives as a string, and a non-numeric value makes parseFloat throw
    // NumberFormatException.
    float distance = Float.parseFloat(option.getString("distanceFilter"));
    Context context = getReactApplicationContext();
    Intent intent = new Intent(context, LocationService.class);
    intent.putExtra("distance", distance);
    context.startService(intent);
  }

  @ReactMethod
  public void startPush(ReadableMap option) {
    url = option.getString("url");
    deviceId = option.getString("deviceId");
    PushUtils.bindPush(getReactApplicationContext());
  }

  @ReactMethod
  public void getLocation(Callback callback) {
    if(callback != null)
      callback.invoke(LocationService.location.getLocation());
  }

  @ReactMethod
  public void stopLocation() {
    Context context = getReactApplicationContext();
    context.stopService(new Intent(context, LocationService.class));
  }



  @ReactMethod
  public void startWechatpay(ReadableMap option) {
    IWXAPI msgApi = WXAPIFactory.createWXAPI(getCurrentActivity(), null);
    boolean isPaySupported;
    // If the installed WeChat API level is below this threshold, "-1" is reported and no request
    // is sent.
    isPaySupported = msgApi.getWXAppSupportAPI() >= 0x22000001;
    if(!isPaySupported){
      ReceiveResult("wechat", "-1");
      return;
    }
    msgApi.registerApp("YOUR_WECHAT_APP_ID");
    try {
          // A null option reports "-3", and any exception while reading fields or sending reports
          // "-2". A sent request returns without emitting anything here.
          if (option != null) {
            PayReq request = new PayReq();
            request.appId = option.getString("appid");
            request.partnerId = option.getString("partnerid");
            request.prepayId = option.getString("prepayid");
            request.nonceStr = option.getString("noncestr");
            request.timeStamp = String.valueOf(option.getInt("timestamp"));
            request.packageValue = option.getString("package");
            request.sign = option.getString("sign");
            msgApi.sendReq(request);
            return;
          } else
                  ReceiveResult("wechat", "-3");
    } catch (Exception e) {
      ReceiveResult("wechat", "-2");
    }
  }

  @ReactMethod
  public void startAlipay(final String orderInfo) {
    // payV2 runs on a new thread, and its result map is posted to the handler, which emits the
    // outcome from the main looper.
    Runnable payRunnable = new Runnable() {
      @Override
      public void run() {
        PayTask alipay = new PayTask(getCurrentActivity());
        Map<String, String> result = alipay.payV2(orderInfo, true);
        handler.sendMessage(handler.obtainMessage(Alipay, result));
      }
    };
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  @ReactMethod
  public void startUnionpay(String token) {
    handler.sendMessage(handler.obtainMessage(Unionpay, token));
  }


  private void ReceiveResult(String type, String data){
    WritableMap map = new WritableNativeMap();
    map.putString("data", data);
    map.putString("type", type);
    getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("payresult", map);
  }
}
