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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    private final LocationManager locationManager;
    private boolean gpsEnable;
    private final Map<AMapLocationListener, List<android.location.LocationListener>> forwards = new HashMap<>();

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
        if (!forwards.containsKey(listener))
            forwards.put(listener, new ArrayList<android.location.LocationListener>());
        forwards.get(listener).add(forward);
    }

    /** Stops the updates that this proxy requested for the listener. */
    public void removeUpdates(AMapLocationListener listener) {
        List<android.location.LocationListener> stopped = forwards.remove(listener);
        if (stopped != null)
            for (android.location.LocationListener forward : stopped)
                locationManager.removeUpdates(forward);
    }

    /** Stops every update that this proxy requested (AMap: releases its location resources). */
    public void destroy() {
        for (AMapLocationListener listener : new ArrayList<>(forwards.keySet()))
            removeUpdates(listener);
    }

    /** The provider's cached fix (GPS's when that one has none and GPS is enabled), or null. */
    public AMapLocation getLastKnownLocation(String provider) {
        Location location = locationManager.getLastKnownLocation(androidProvider(provider));
        if (location == null && gpsEnable)
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location == null ? null : new AMapLocation(location);
    }
}
