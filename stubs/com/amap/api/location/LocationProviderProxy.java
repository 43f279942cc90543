// Stand-in for the AMap location SDK 1.x (a device's location service, not served by any registry):
// the provider names the app passes to LocationManagerProxy.
package com.amap.api.location;

public class LocationProviderProxy {
    /** AMap's network (cell and Wi-Fi) positioning; handed on to Android's network provider. */
    public static final String AMapNetwork = "lbs";
}
