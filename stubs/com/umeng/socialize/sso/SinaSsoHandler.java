// Stand-in for the older Umeng social share API (a sign-in service): Sina Weibo's sign-in handler.
package com.umeng.socialize.sso;

import android.content.Context;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler(Context context) {
        super(context, 5650);
    }
}
