// Stand-in for Umeng social share 6.x com.umeng.socialize.media.UMusic: music shared by URL.
package com.umeng.socialize.media;

/**
 * Holds a music share's URL, plus a settable title, thumb and author.
 */
public class UMusic {
  private final String url;
  private String title;
  private String thumb;
  private String author;

  public UMusic(String url) {
    this.url = url;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public String toUrl() {
    return url;
  }

  public String getTitle() {
    return title;
  }
}
