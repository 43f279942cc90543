// Stand-in for Umeng social share 6.x com.umeng.socialize.UMShareAPI. No platform client (WeChat, QQ,
// Weibo) is installed here, so a share fails unless a test installs one with setInstalled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class UMShareAPI {
  private static UMShareAPI instance;
  private final Set<SHARE_MEDIA> installed = EnumSet.noneOf(SHARE_MEDIA.class);
  private ShareAction lastShare;

  public static synchronized UMShareAPI get(Context context) {
    if (instance == null) {
      instance = new UMShareAPI();
    }
    return instance;
  }

  public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
    return installed.contains(platform);
  }

  /** For tests: a platform client that is present and completes shares. */
  public void setInstalled(SHARE_MEDIA platform, boolean present) {
    if (present) {
      installed.add(platform);
    } else {
      installed.remove(platform);
    }
  }

  /** The last share that reached a platform client. */
  public ShareAction getLastShare() {
    return lastShare;
  }

  void shared(ShareAction action) {
    lastShare = action;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
}
