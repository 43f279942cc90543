// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (only the scan span
// matters to the stand-in client).
package com.baidu.location;

public class LocationClientOption {
  public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

  private LocationMode locationMode = LocationMode.Hight_Accuracy;
  private int scanSpan;

  public void setLocationMode(LocationMode mode) {
    locationMode = mode;
  }

  public void setScanSpan(int scanSpan) {
    this.scanSpan = scanSpan;
  }

  public int getScanSpan() {
    return scanSpan;
  }

  public void setIsNeedAddress(boolean need) {
  }

  public void setIsNeedLocationDescribe(boolean need) {
  }

  public void setNeedDeviceDirect(boolean need) {
  }

  public void setIgnoreKillProcess(boolean ignore) {
  }
}
