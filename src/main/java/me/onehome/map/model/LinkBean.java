/*
 * Holds share links per channel and the shared content's title, description and picture. Both
 * holders are inner classes, so each needs an enclosing LinkBean instance.
 */
package me.onehome.map.model;

public class LinkBean {
    public SharePath LinkInfo;
    public Information Content;

    public class Information {
        public String description;
        public String title;
        public String pictureUrl;
    }

    public class SharePath {
        public String qzone;
        public String weiboLink;
        public String linkId;
        public String qqLink;
        public String couponType;
        public String weChatLink;
        public String onehomeLink;
    }
}
