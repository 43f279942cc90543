/*
 * Holds share text and per-channel share links read from a JSON object that has a Content section
 * and a LinkInfo section.
 */
package me.onehome.map.model;

import org.json.JSONObject;

public class BeanAppShare {

    /**
     * Stays "1" only while no LinkInfo section has been parsed. If LinkInfo is present but has no
     * linkId key, the value becomes "".
     */
    public String linkId = "1";
    public String couponType;
    public String description;
    public String pictureUrl;
    public String qqkongjianLink;
    public String qqLink;
    public String weiboLink;
    public String weChatLink;
    public String title;

    /**
     * A null object or a missing section leaves the related fields unchanged. When a section is
     * present, optString sets each missing key's field to the empty string.
     */
    public void parseJson(JSONObject object) {
        if (object != null) {
            JSONObject contentJson = object.optJSONObject("Content");
            JSONObject linkInfoJson = object.optJSONObject("LinkInfo");
            if (contentJson != null) {
                description = contentJson.optString("description");
                pictureUrl = contentJson.optString("pictureUrl");
                title = contentJson.optString("title");
            }

            if (linkInfoJson != null) {
                couponType = linkInfoJson.optString("couponType");
                linkId = linkInfoJson.optString("linkId");
                qqLink = linkInfoJson.optString("qqLink");
                // The QQ space link comes from the key "qzone", not from a key named after the
                // field.
                qqkongjianLink = linkInfoJson.optString("qzone");
                weChatLink = linkInfoJson.optString("weChatLink");
                weiboLink = linkInfoJson.optString("weiboLink");
            }
        }

    }
}
