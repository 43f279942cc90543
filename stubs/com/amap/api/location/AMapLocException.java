// Stand-in for the AMap location SDK 1.x: the error state that comes with each AMapLocation.
package com.amap.api.location;

public class AMapLocException {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    /** 0 when the location is good. */
    public int getErrorCode() {
        return errorCode;
    }
}
