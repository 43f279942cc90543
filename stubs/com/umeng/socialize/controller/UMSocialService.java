// Stand-in for the older Umeng social share API (a share service, not served by any registry): the
// share controller. A plain stand-in: a share is posted to no platform; it starts and completes
// at once with code 200 when content was set for that platform, else with code 40000.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    /** What each post sent, in order (null for a platform with no content), as a platform would receive it. */
    public final List<BaseShareContent> posted = new ArrayList<BaseShareContent>();

    public SocializeConfig getConfig() {
        return config;
    }

    /** The content that a share to the content's platform sends. */
    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
        posted.add(contents.get(media));
        listener.onStart();
        listener.onComplete(media, contents.containsKey(media) ? 200 : 40000, new SocializeEntity());
    }
}
