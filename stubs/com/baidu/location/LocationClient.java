// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (a device): hands on to
// Android's LocationManager. Fixes of the GPS provider come as satellite results (61), the others as
// network results (161).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
  private final LocationManager locationManager;
  private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
  private LocationClientOption option = new LocationClientOption();
  private boolean started;

  private final LocationListener deviceListener = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
          ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
      BDLocation fix = new BDLocation(type, location.getLatitude(), location.getLongitude());
      for (BDLocationListener listener : listeners) {
        listener.onReceiveLocation(fix);
      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  };

  public LocationClient(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  public void setLocOption(LocationClientOption option) {
    this.option = option;
  }

  public void registerLocationListener(BDLocationListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void start() {
    if (started) {
      return;
    }
    started = true;
    for (String provider : locationManager.getAllProviders()) {
      if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
        // The scan span goes straight in as minTime, so a span of 0 gives continuous updates here;
        // in the Baidu SDK a span under 1000 ms locates only once.
        locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0, deviceListener, Looper.getMainLooper());
      }
    }
  }

  public void stop() {
    started = false;
    locationManager.removeUpdates(deviceListener);
  }
}
