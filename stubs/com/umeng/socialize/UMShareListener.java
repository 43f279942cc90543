// Stand-in for Umeng social share 6.x com.umeng.socialize.UMShareListener.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
  void onResult(SHARE_MEDIA share_media);

  void onError(SHARE_MEDIA share_media, Throwable throwable);

  void onCancel(SHARE_MEDIA share_media);
}
