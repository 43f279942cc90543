// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. No WeChat client is installed
// here (supported API level 0), so no payment is made unless a test's own call installs one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
  private static volatile int installedApiLevel;
  private static final List<BaseReq> sent = new CopyOnWriteArrayList<>();

  /** For tests only: a WeChat client of the given API level is present (0: none). */
  public static void setInstalledApiLevel(int level) {
    installedApiLevel = level;
  }

  /** The requests that reached the WeChat client. */
  public static List<BaseReq> getSentRequests() {
    return sent;
  }

  public static IWXAPI createWXAPI(Context context, String appId) {
    return new IWXAPI() {
      private String registeredAppId = appId;

      @Override
      public int getWXAppSupportAPI() {
        return installedApiLevel;
      }

      @Override
      public boolean registerApp(String id) {
        registeredAppId = id;
        return installedApiLevel > 0;
      }

      @Override
      public boolean sendReq(BaseReq req) {
        if (installedApiLevel == 0 || registeredAppId == null) {
          return false;
        }
        sent.add(req);
        return true;
      }
    };
  }
}
