/*
 * Runs a background location client that polls every 5 seconds and only accepts network or offline
 * fixes. It reports a new position only when the device has moved farther than a threshold from
 * the last reported point. onStartCommand reads that threshold from the start intent and then
 * configures and starts the client. The listener updates the static "current" coordinates on every
 * accepted fix, and updates the static "reported" coordinates on the first fix or after a large
 * enough move. Each report is sent as a local broadcast, saved through SPUtils and passed to
 * ObserverLocation.
 */
package me.onehome.map.reactnative.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import me.onehome.map.service.ObserverLocation;
import me.onehome.map.utils.SPUtils;

/**
 * 后台运行定位服务
 */
public class LocationService extends Service {
    private LocationClientOption option;
    private LocationClient client;
    /**
     * Reporting threshold in metres, compared against Location.distanceBetween results; it is 100
     * unless the start intent carries another "distance".
     */
    private float currentDistance = 0;    //当前距离
    /**
     * Last reported position, used as the reference point for the distance check; zero means
     * nothing has been reported yet.
     */
    private static double latitude = 0;
    private static double longitude = 0;
    /**
     * Position of the most recent accepted fix, updated even when no report is sent. It is static
     * so the static location reader can return it.
     */
    private static double currentLatitude = 0;
    private static double currentLongitude = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        option = new LocationClientOption();
        client = new LocationClient(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing extra yields the default of 100. A null intent makes getFloatExtra throw,
            // and the catch falls back to the same 100.
            currentDistance = intent.getFloatExtra("distance", 100);
        } catch (Exception e) {
            currentDistance = 100;
        }
        LoactionStart();
        return super.onStartCommand(intent, flags, startId);
    }

    private BDLocationListener listener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                // 161: 网络定位结果, 66: 离线定位结果
                if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation || bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                    // These are written before the distance check, so location.getLocation()
                    // always sees the newest accepted fix.
                    currentLatitude = bdLocation.getLatitude();
                    currentLongitude = bdLocation.getLongitude();
                    // A zero in either reported coordinate counts as "no report yet", so the first
                    // accepted fix is broadcast at once and becomes the reference.
                    if (longitude == 0 || latitude == 0) {
                        latitude = bdLocation.getLatitude();
                        longitude = bdLocation.getLongitude();
                        sendMessage(latitude, longitude);
                    } else {
                        float[] results = new float[1];
                        // Example: with a 100 m threshold, a fix 120 m from the reference is
                        // reported and becomes the new reference. A fix 80 m away only updates the
                        // current values, so slow drift is measured from the last reported point
                        // and not from the previous fix.
                        Location.distanceBetween(latitude, longitude, currentLatitude, currentLongitude, results);
                        float distance = results[0];
                        if (distance > currentDistance) {
                            latitude = currentLatitude;
                            longitude = currentLongitude;
                            sendMessage(latitude, longitude);
                        }
                    }
                }
            }
        }
    };

    public interface ReceiverLoaction {
        WritableMap getLocation();
    }

    /**
     * Returns the latest accepted fix rather than the last reported one, and returns 0, 0 until
     * any fix has arrived.
     */
    public static ReceiverLoaction location = new ReceiverLoaction() {
        @Override
        public WritableMap getLocation() {
            WritableMap writableMap = new WritableNativeMap();
            writableMap.putDouble("latitude", currentLatitude);
            writableMap.putDouble("longitude", currentLongitude);
            return writableMap;
        }
    };

    private void LoactionStart() {
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Asks the client for a fix every 5000 ms; the listener filters these fixes through the
        // distance check.
        option.setScanSpan(5000);
        option.setIsNeedAddress(false);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        client.setLocOption(option);
        client.registerLocationListener(listener);
        client.start();
    }

    @Override
    public void onDestroy() {
        client.stop();
        super.onDestroy();
    }

    //发送广播
    private void sendMessage(double latitude, double longitude) {
        // The local broadcast reaches only receivers registered in this app's process. The same
        // values are also stored as strings and pushed to the ObserverLocation singleton.
        Intent intent = new Intent("me.onehome.map.Location.service");
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        SPUtils.setString("latitude", String.valueOf(latitude));
        SPUtils.setString("longitude", String.valueOf(longitude));
        ObserverLocation.getInstance().setSite(latitude, longitude);
    }
}
