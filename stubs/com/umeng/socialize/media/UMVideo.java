// Stand-in for Umeng social share 6.x com.umeng.socialize.media.UMVideo: a video shared by URL.
package com.umeng.socialize.media;

public class UMVideo {
  private final String url;
  private String title;
  private Object thumb;

  public UMVideo(String url) {
    this.url = url;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  public void setThumb(UMImage thumb) {
    this.thumb = thumb;
  }

  public String toUrl() {
    return url;
  }

  public String getTitle() {
    return title;
  }

  public Object getThumb() {
    return thumb;
  }
}
