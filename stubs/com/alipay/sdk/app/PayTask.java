// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service). No Alipay client or page
// can answer here, so a payment ends unpaid ("6001", user left) unless a test's own call sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
  private static volatile boolean paid;

  public PayTask(Activity activity) {
  }

  /** For tests only: the next payments answer paid ("9000"). */
  public static void setPaid(boolean value) {
    paid = value;
  }

  public Map<String, String> payV2(String orderInfo, boolean showLoading) {
    Map<String, String> result = new HashMap<>();
    result.put("resultStatus", paid ? "9000" : "6001");
    result.put("result", "");
    result.put("memo", paid ? "" : "unpaid");
    return result;
  }
}
