// Stand-in for Umeng social share 6.x com.umeng.socialize.ShareAction: collects the content and hands
// it to the platform's client, reporting through the listener.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained setters gather the share content. share() then asks the UMShareAPI singleton whether the
 * platform was marked installed, and either records itself as the last share and calls onResult at
 * once, or calls onError.
 */
public class ShareAction {
  private final Activity activity;
  private SHARE_MEDIA platform;
  private UMShareListener listener;
  private String text;
  private String title;
  private String targetUrl;
  private final List<Object> media = new ArrayList<>();

  public ShareAction(Activity activity) {
    this.activity = activity;
  }

  public ShareAction withText(String text) {
    this.text = text;
    return this;
  }

  public ShareAction withTitle(String title) {
    this.title = title;
    return this;
  }

  public ShareAction withMedia(UMImage image) {
    media.add(image);
    return this;
  }

  public ShareAction withMedia(UMusic music) {
    media.add(music);
    return this;
  }

  public ShareAction withMedia(UMVideo video) {
    media.add(video);
    return this;
  }

  public ShareAction withTargetUrl(String targetUrl) {
    this.targetUrl = targetUrl;
    return this;
  }

  public ShareAction setPlatform(SHARE_MEDIA platform) {
    this.platform = platform;
    return this;
  }

  public ShareAction setCallback(UMShareListener listener) {
    this.listener = listener;
    return this;
  }

  public void share() {
    UMShareAPI api = UMShareAPI.get(activity);
    if (!api.isInstall(activity, platform)) {
      if (listener != null) {
        listener.onError(platform, new IllegalStateException(platform + " client is not installed"));
      }
      return;
    }
    api.shared(this);
    if (listener != null) {
      listener.onResult(platform);
    }
  }

  public SHARE_MEDIA getPlatform() {
    return platform;
  }

  public String getText() {
    return text;
  }

  public String getTitle() {
    return title;
  }

  public String getTargetUrl() {
    return targetUrl;
  }

  public List<Object> getMedia() {
    return media;
  }
}
