// Stand-in for Umeng social share com.umeng.socialize.bean.SHARE_MEDIA (the platforms shared to).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
  WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
