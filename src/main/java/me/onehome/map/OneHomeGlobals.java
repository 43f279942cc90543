/*
 * Holds app-wide static values that any class can read or overwrite: fixed string constants, two
 * small integer codes, a version name, and a current user id with its BeanUser.
 */
package me.onehome.map;

import me.onehome.map.model.BeanUser;

public class OneHomeGlobals {
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static String VersionName = null;
    public static String vsid;
    public static String yyoh;
    public final static String IMG_SMALL = "small";
    public static int imgUserHeader = 0;
    public static int imgHouser = 1;
    public static int userId;
    public static BeanUser userBean;
}
