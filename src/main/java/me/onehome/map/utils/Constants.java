/*
 * Holds app-wide statics: mutable device and version fields with no initial values, fixed app IDs
 * and secrets for the WeChat, QQ and Sina share platforms, and the map item type enum.
 */
package me.onehome.map.utils;

public class Constants {
    public static String IMEI;
    public static String MAC;
    public static boolean isShow;
    public static int VERSIONCODE;
    public static String VERSIONNAME;
    public static final String WX_APP_ID="YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET="YOUR_WX_APP_SECRET";
    public static final String QQ_APP_ID="YOUR_QQ_APP_ID";
    public static final String QQ_APP_SECRET="YOUR_QQ_APP_SECRET";
    public static final String SINA_APP_ID="YOUR_SINA_APP_ID";
    public static final String SINA_APP_SECRET="YOUR_SINA_APP_SECRET";

    /** Kind of a map item that a screen shows. */
    public enum Type {
        Normal, City, Scenic, House
    }
}
