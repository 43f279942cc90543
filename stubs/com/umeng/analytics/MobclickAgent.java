// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (a tracking service). The served jar
// (com.umeng.umsdk:analytics 7.5.4 with common 1.5.4) fails Robolectric's bytecode verification
// (VerifyError in its common SDK), and 8.0.0 needs a common SDK that is not served. This one keeps
// the reports in memory, where the app's session and page rules can be read back.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
  public enum EScenarioType { E_UM_NORMAL, E_UM_GAME }

  private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

  public static void setScenarioType(Context context, EScenarioType type) {
    reports.add("scenario:" + type);
  }

  public static void onResume(Context context) {
    reports.add("resume:" + context.getClass().getName());
  }

  public static void onPause(Context context) {
    reports.add("pause:" + context.getClass().getName());
  }

  public static void onPageStart(String page) {
    reports.add("pageStart:" + page);
  }

  public static void onPageEnd(String page) {
    reports.add("pageEnd:" + page);
  }

  public static void onProfileSignIn(String id) {
    reports.add("signIn:" + id);
  }

  public static void onProfileSignIn(String provider, String id) {
    reports.add("signIn:" + provider + ":" + id);
  }

  public static void onProfileSignOff() {
    reports.add("signOff");
  }

  public static void enableEncrypt(boolean enable) {
    reports.add("encrypt:" + enable);
  }

  public static void onEvent(Context context, String eventId) {
    reports.add("event:" + eventId);
  }

  public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    reports.add("event:" + eventId + ":" + new java.util.TreeMap<>(attributes));
  }

  /** What has been reported so far, oldest first. */
  public static List<String> getReports() {
    return reports;
  }
}
