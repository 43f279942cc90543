package me.onehome.map.utils.http;

import me.onehome.map.utils.Utils;

/**
 * Web page addresses.
 */
public class Url {

    /** The page at url (ending in "?" or "&") with the client's system params appended. */
    public static String getWebUrl(String url) {
        return url + "systemParam=" + Utils.getSystemParam();
    }
}
