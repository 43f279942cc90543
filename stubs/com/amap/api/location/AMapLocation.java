// Stand-in for the AMap location SDK 1.x: a fix, as an android.location.Location with an error state.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapLocException exception;

    public AMapLocation(Location location) {
        super(location);
        exception = new AMapLocException(0);
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
