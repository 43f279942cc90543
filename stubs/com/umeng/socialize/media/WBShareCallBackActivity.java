// Stand-in for Umeng social share 6.x com.umeng.socialize.media.WBShareCallBackActivity: the screen the
// Weibo client returns to after a share; it hands the result on to UMShareAPI and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }
}
