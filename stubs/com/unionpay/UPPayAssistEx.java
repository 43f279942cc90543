// Stand-in for the UnionPay plug-in's com.unionpay.UPPayAssistEx (a billing service): opens the
// plug-in's screen (com.unionpay.uppay.PayActivity), which answers the caller's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
  public static final int REQUEST_CODE = 10;

  public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
    Intent intent = new Intent(activity, PayActivity.class);
    intent.putExtra("tn", orderInfo);
    intent.putExtra("mode", mode);
    activity.startActivityForResult(intent, REQUEST_CODE);
    return 0;
  }
}
