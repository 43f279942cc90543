// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (a billing service's client API).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
  int getWXAppSupportAPI();

  boolean registerApp(String appId);

  boolean sendReq(BaseReq req);
}
