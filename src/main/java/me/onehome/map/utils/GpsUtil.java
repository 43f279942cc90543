package me.onehome.map.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {

    /** True when the GPS or the network location provider is on. */
    public static boolean gPSIsOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
