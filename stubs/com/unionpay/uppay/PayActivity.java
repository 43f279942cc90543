// Stand-in for the UnionPay plug-in's pay screen com.unionpay.uppay.PayActivity (a billing service).
// It answers "pay_result" = "fail", or "success" only after a test's own call to setPaid.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
  private static volatile boolean paid;

  /** For tests only: the next payments answer paid. */
  public static void setPaid(boolean value) {
    paid = value;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "fail"));
    finish();
  }
}
