// Stand-in for the older Umeng social share API (a share service): the content of a share to one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
    protected String title;
    protected String targetUrl;
    protected String shareContent;
    protected UMImage shareImage;

    public abstract SHARE_MEDIA getTargetPlatform();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }
}
