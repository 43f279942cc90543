package me.onehome.map.utils.http;

/**
 * Addresses of the app's backend and web pages. Both come from one setting: the system property
 * "onehome.server" (e.g. -Donehome.server=http://127.0.0.1:8080/) or setServer(url); without it
 * they stay on the app's own host.
 */
public class EAPIConsts {

    public static final String DEFAULT_SERVER = "https://api.mapservice.example/";

    public static String BASE_URL;
    public static String WEB_BASE_URL;

    /** Keeps the ui chat polling service running while true. */
    public static boolean isChatServiceLaunch;

    static {
        setServer(System.getProperty("onehome.server", DEFAULT_SERVER));
    }

    /** Points BASE_URL and WEB_BASE_URL at the server at url (ending in "/"). */
    public static void setServer(String url) {
        BASE_URL = url;
        WEB_BASE_URL = url;
    }

    /** The house list page. */
    public static String getHouseUrl() {
        return WEB_BASE_URL + "mapBase/house/p_houseList";
    }

    /** Push ids the push service handed to the app. */
    public static class ThirdPartyAppInfo {
        public static String BaiduPushClientAppId;
        public static String BaiduPushClientUserId;
        public static String BaiduPushClientChannelId;
    }
}
