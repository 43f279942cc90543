// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix and how it was got
// (61 satellite, 161 network, 66 offline).
package com.baidu.location;

public class BDLocation {
  public static final int TypeGpsLocation = 61;
  public static final int TypeNetWorkLocation = 161;
  public static final int TypeOffLineLocation = 66;

  private final int locType;
  private final double latitude;
  private final double longitude;

  public BDLocation(int locType, double latitude, double longitude) {
    this.locType = locType;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public int getLocType() {
    return locType;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }
}
