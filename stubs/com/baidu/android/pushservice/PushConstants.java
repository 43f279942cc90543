// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushConstants.
package com.baidu.android.pushservice;

public class PushConstants {
  public static final int LOGIN_TYPE_API_KEY = 0;
  public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
  public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
  public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
  public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
}
