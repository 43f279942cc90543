// Stand-in for the older Umeng social share API (a sign-in service): a platform's sign-in handler.
// A plain stand-in: no sign-in activity is started, so a result handed back is ignored.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.Intent;

public class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(Context context, int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
