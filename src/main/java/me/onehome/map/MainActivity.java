/*
 * Hosts the React Native screen "googleMap" and relays native events to JavaScript. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, binds or unbinds the chat
 * service, forwards location fixes and handles JavaScript lifecycle events. Chat service results
 * come back through OnResult and are emitted as "chatMsgData". A notification tap in the launch
 * intent is held until JavaScript reports componentDidMount, while one arriving through
 * onNewIntent is sent at once. Every emit goes through sendMessage, which drops the event when no
 * React context exists.
 */
package me.onehome.map;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import me.onehome.map.reactnative.location.LocationService;
import me.onehome.map.utils.ChatMsgService;
import me.onehome.map.utils.Constants;
import me.onehome.map.utils.HttpAsyTaskPool;
import me.onehome.map.utils.ObserverListener;
import me.onehome.map.utils.cropImage.Crop;

public class MainActivity extends ReactActivity implements HttpAsyTaskPool.OnResult {
  /**
   * Set from the start broadcast's "param" extra just before binding; being static, it stays set
   * after this activity is gone.
   */
  public static String parameter;
  /**
   * Non-null while a bind is in place; it guards against binding the chat service twice.
   */
  private ServiceConnection connection;
  public static final String ACTION_START_SERVICE = "me.onehome.map.ChatMsgService.start.service";
  public static final String ACTION_STOP_SERVICE = "me.onehome.map.ChatMsgService.stop.service";
  public static final String ACTION_LOCATION_SERVICE="me.onehome.map.Location.service";
  public static final String ACTION_UNIONPAY_SERVICE="me.onehome.map.Unionpay.service";
  public static final String NOTIFICATIONEVENTNAME="Mapnotification";
  /**
   * Notification event held from onCreate until JavaScript mounts; it is only read while
   * sendNotificationEventWhenResume is true.
   */
  private WritableMap NotificationEventMap;
  private boolean sendNotificationEventWhenResume = false;
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A second instance started into a task that already has a root closes at once, without
    // reading the intent or registering the receiver.
    if (!isTaskRoot()) {
      finish();
      return;
    }
    // Delayed, because the JavaScript side has not mounted yet when the activity is created.
    getNotificationData(getIntent(),true);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ACTION_STOP_SERVICE);
    intentFilter.addAction(ACTION_START_SERVICE);
    intentFilter.addAction(ACTION_LOCATION_SERVICE);
    intentFilter.addAction(ACTION_UNIONPAY_SERVICE);
    intentFilter.addAction("ReactEventListener.event");
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
  }
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    getNotificationData(intent,false);
  }
  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // isShow is false while this screen is visible and true after it stops.
    Constants.isShow=false;
  }

  @Override
  protected void onStop() {
    super.onStop();
    Constants.isShow=true;

  }

  @Override
  protected String getMainComponentName() {
    return "googleMap";
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    // A payment result takes priority. Otherwise the crop helper gets the result, and only when it
    // does not consume it is the result passed to the share API.
    if (data != null && data.getExtras() != null && data.getExtras().containsKey("pay_result")) {
      ObserverListener.getInstance().setObserver(data.getExtras().getString("pay_result"));
    } else if (!Crop.getInstance(this).onActivityResult(requestCode, resultCode, data)) {
      UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
  }

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String action = intent.getAction();
        if (ACTION_START_SERVICE.equals(action)) {
          String url = intent.getStringExtra("url");
          // Defaults to 5000 when the broadcast has no interval.
          int inter = intent.getIntExtra("interval", 5000);

          parameter = intent.getStringExtra("param");
          bindChatMsgService(url, inter);
        } else if (ACTION_LOCATION_SERVICE.equals(action)) {
          // A missing coordinate is sent as 0.
          onLocation(intent.getDoubleExtra("latitude",0),intent.getDoubleExtra("longitude",0));
        }
        else if (ACTION_STOP_SERVICE.equals(action)) {
          unBindChatmsgService();
        } else if("ReactEventListener.event".equals(action)){
          handleEvent(intent.getExtras());
        }
      }
    }
  };


  private void bindChatMsgService(String url, int inter) {
      // A start broadcast while already bound is ignored, so a new url or interval only takes
      // effect after a stop broadcast unbinds.
      if (connection == null) {
          Intent intent = new Intent(this, ChatMsgService.class);
          intent.putExtra("url", url);
          intent.putExtra("interval", inter);
          connection = new ServiceConnection() {
              @Override
              public void onServiceConnected(ComponentName name, IBinder service) {
                  ChatMsgService.MyBind binder = (ChatMsgService.MyBind) service;
                  ChatMsgService chatMsgService = binder.getService();
                  // From here the service delivers its results to onSuccess and onFailed.
                  chatMsgService.setOnResult(MainActivity.this);
              }

              @Override
              public void onServiceDisconnected(ComponentName name) {
                  // Cleared so a later start broadcast can bind again.
                  connection = null;
              }

          };
          bindService(intent, connection, Context.BIND_AUTO_CREATE);
      }
  }


  private void unBindChatmsgService() {
      if (connection != null) {
          unbindService(connection);
          // Cleared after unbinding so a repeated stop, or the call in onDestroy, does nothing.
          connection = null;
      }
  }

  @Override
  public void onSuccess(String result) {
    WritableMap params = Arguments.createMap();
    params.putString("data",result);
    // Status 0 marks success; onFailed passes the service's own status under the same event name.
    params.putInt("status", 0);
    sendMessage("chatMsgData", params);
  }

  @Override
  public void onFailed(int status, String errinfo) {
    WritableMap params = Arguments.createMap();
    params.putString("data",errinfo);
    params.putInt("status", status);
    sendMessage("chatMsgData", params);
  }

  public void onLocation(double latitude,double longitude){
    WritableMap map=new WritableNativeMap();
    map.putDouble("latitude",latitude);
    map.putDouble("longitude",longitude);
    sendMessage("location",map);
  }

  @Override
  protected void onDestroy() {
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    unBindChatmsgService();
    // The location service is stopped together with the screen.
    stopService(new Intent(this, LocationService.class));
    super.onDestroy();
  }

  /**
   * Only bundles with userInteraction true are handled. With delaysend false the event goes out
   * now; with true it is stored for handleEvent.
   */
  private void getNotificationData(Intent intent,boolean delaysend){
    if(intent!=null){
      Bundle bundle=intent.getBundleExtra("notification");
      if(bundle!=null){
          boolean userInteraction= bundle.getBoolean("userInteraction",false);
          if(userInteraction) {
            WritableMap map = Arguments.fromBundle(bundle);
              if(!delaysend) {
                sendNotificationEventWhenResume=false;
                sendEvent(NOTIFICATIONEVENTNAME,map);
              }
              else{
                sendNotificationEventWhenResume=true;
                this.NotificationEventMap=map;
              }
          }
      }
    }
  }

  private void sendEvent(String eventname,WritableMap map){
    sendMessage(eventname,map);
  }

  private void handleEvent(Bundle bundle){
      if(bundle!=null){
        String eventname=bundle.getString("eventname");
        // Only a componentDidMount that arrives while a delayed notification is pending sends it.
        // The flag and map are then cleared, so the event is sent once.
        if("componentDidMount".equals(eventname)&& sendNotificationEventWhenResume){
          if(NotificationEventMap!=null) {
            sendNotificationEventWhenResume = false;
            sendEvent(NOTIFICATIONEVENTNAME, NotificationEventMap);
            NotificationEventMap = null;
          }
        }
      }
  }

  private void sendMessage(String type,WritableMap data){
    // Each link is checked, so an event raised before React has a context is dropped rather than
    // queued.
    if(this.getReactNativeHost()!=null&&this.getReactNativeHost().getReactInstanceManager()!=null && this.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()!=null)
    this.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(type, data);
  }

}
