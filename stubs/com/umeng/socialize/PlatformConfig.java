// Stand-in for Umeng social share 6.x com.umeng.socialize.PlatformConfig: keeps the app keys of each platform.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
  private static final Map<String, String[]> configs = new HashMap<>();

  public static void setWeixin(String appId, String appSecret) {
    configs.put("WEIXIN", new String[] {appId, appSecret});
  }

  public static void setSinaWeibo(String appKey, String appSecret) {
    configs.put("SINA", new String[] {appKey, appSecret});
  }

  public static void setQQZone(String appId, String appKey) {
    configs.put("QQ", new String[] {appId, appKey});
  }
}
