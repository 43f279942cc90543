// Stand-in for the AMap location SDK 1.x (a device's location service, not served by any registry).
// It hands on to Android's own LocationManager: AMap's network provider is Android's network
// provider, and with GPS enabled the GPS provider is asked too.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

    private final LocationManager locationManager;
    private boolean gpsEnable;
    private final List<android.location.LocationListener> forwards = new ArrayList<>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    private static String androidProvider(String provider) {
        return LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
    }

    /** Fixes go to the listener (when there is one) on the main thread. */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        if (listener == null)
            return;
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        locationManager.requestLocationUpdates(androidProvider(provider), minTime, minDistance, forward, Looper.getMainLooper());
        if (gpsEnable)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, forward, Looper.getMainLooper());
        forwards.add(forward);
    }

    /** Stops every update that this proxy requested (AMap: releases its location resources). */
    public void destroy() {
        for (android.location.LocationListener forward : forwards)
            locationManager.removeUpdates(forward);
        forwards.clear();
    }

    /** The provider's cached fix (GPS's when that one has none and GPS is enabled), or null. */
    public AMapLocation getLastKnownLocation(String provider) {
        Location location = locationManager.getLastKnownLocation(androidProvider(provider));
        if (location == null && gpsEnable)
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location == null ? null : new AMapLocation(location);
    }
}
