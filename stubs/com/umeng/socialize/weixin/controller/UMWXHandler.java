// Stand-in for the older Umeng social share API (a sign-in service): WeChat's handler, for friends
// or, with setToCircle(true), for the moments.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, 10085);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
