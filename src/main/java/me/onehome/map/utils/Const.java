/*
 * Holds six final string identifiers and secrets for third-party apps, plus mutable static device
 * and version fields.
 */
package me.onehome.map.utils;

public class Const {

    public final static String SINA_APP_ID = "YOUR_SINA_APP_ID";
    public final static String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
    public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public final static String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    /**
     * These unassigned static fields read null, 0 or false until code writes them.
     */
    public static String MAC;
    public static String IMEI;

    public static int VERSIONCODE;
    public static String VERSIONNAME;
    public static boolean isShow;
}
