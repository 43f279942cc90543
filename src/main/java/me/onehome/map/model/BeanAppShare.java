package me.onehome.map.model;

import org.json.JSONObject;

/**
 * Share settings parsed from a JSON object with "Content" and "LinkInfo" parts.
 */
public class BeanAppShare {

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
     * Fields change only when their part is present. A key missing inside a present part yields an
     * empty string, so linkId loses its default "1".
     */
    public void parseJson(JSONObject object) {
        if (object != null) {
            JSONObject json = object.optJSONObject("Content");
            JSONObject json2 = object.optJSONObject("LinkInfo");
            if (json != null) {
                description = json.optString("description");
                pictureUrl = json.optString("pictureUrl");
                title = json.optString("title");
            }

            if (json2 != null) {
                couponType = json2.optString("couponType");
                linkId = json2.optString("linkId");
                qqLink = json2.optString("qqLink");
                // The Qzone link is read from the "qzone" key.
                qqkongjianLink = json2.optString("qzone");
                weChatLink = json2.optString("weChatLink");
                weiboLink = json2.optString("weiboLink");
            }
        }

    }
}
