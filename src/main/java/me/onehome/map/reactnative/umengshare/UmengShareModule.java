/*
 * Bridges Umeng social sharing to JavaScript as the "UmengShare" module. Each share2* method picks
 * one platform and hands a JSON string to doShare. doShare checks that there is a payload and a
 * foreground activity, then parses the JSON on the UI thread, builds a ShareAction through
 * genShareAction and launches it. The callback gets a result code (success 0, failed -1, cancel 1)
 * and the platform name. The codes and the title and content keys are exported as constants so JS
 * can build payloads and compare results.
 */
package me.onehome.map.reactnative.umengshare;

import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import me.onehome.map.R;

import org.json.JSONObject;

/**
 * Umeng 分享
 */
public class UmengShareModule extends ReactContextBaseJavaModule {
    /**
     * JSON payload keys read by genShareAction. Only TITLE and CONTENT are exported to JS through
     * getConstants; the other keys have to be spelled out on the JS side.
     */
    public final static String TITLE = "title";
    public static final String CONTENT = "content";

    public static final String IMAGE_LOCAL_PATH = "local_image_path";
    public static final String IMAGE_REMOTE_URL = "remote_image_url";

    public static final String MUSIC_URL = "music_url";
    public static final String MUSIC_TITLE = "music_title";
    public static final String MUSIC_THUMB_URL = "music_thumb_url";
    public static final String MUSIC_AUTHOR = "music_author";

    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_TITLE = "video_title";
    public static final String VIDEO_THUMB_URL = "video_thumb_url";

    public static final String TARGET_URL = "target_url";

    /**
     * First argument of every share callback; the second argument is the platform name.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_CANCLE = 1;

    public UmengShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UmengShare";
    }

    @Override
    @Nullable
    public Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap<>();
        // Each key maps to itself, so JS can write payload[UmengShare.title]. The result codes are
        // exported as "success", "failed" and "cancle".
        constants.put(CONTENT, CONTENT);
        constants.put(TITLE, TITLE);
        constants.put("success", RESULT_SUCCESS);
        constants.put("failed", RESULT_FAILED);
        constants.put("cancle", RESULT_CANCLE);
        return constants;
    }

    @ReactMethod
    public void share2Weixin(String json, Callback callback) {
        doShare(SHARE_MEDIA.WEIXIN, json, callback);
    }

    @ReactMethod
    public void share2QQ(String json, Callback callback) {
        doShare(SHARE_MEDIA.QQ, json, callback);
    }

    @ReactMethod
    public void share2QZone(String json, Callback callback) {
        doShare(SHARE_MEDIA.QZONE, json, callback);
    }

    @ReactMethod
    public void share2WeixinCircle(String json, Callback callback) {
        doShare(SHARE_MEDIA.WEIXIN_CIRCLE, json, callback);
    }

    @ReactMethod
    public void share2Weibo(String json, Callback callback) {
        doShare(SHARE_MEDIA.SINA, json, callback);
    }

    private void doShare(final SHARE_MEDIA share_media, final String json, final Callback callback) {
        // A null payload, or no activity in front, reports failure at once.
        if (json == null || getCurrentActivity() == null) {
            // Reports failure right away, without building any share UI.
            callback.invoke(RESULT_FAILED, share_media.toString());
            return;
        }

        // The share UI is built on the main thread of the activity in front.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A malformed payload throws here, and the catch below turns it into
                    // RESULT_FAILED for this platform.
                    JSONObject shareData = new JSONObject(json);
                    ShareAction shareAction = genShareAction(shareData);
                    shareAction.setPlatform(share_media);
                    // Umeng's result, error or cancel event is mapped onto the matching exported
                    // code, together with the platform that fired it.
                    shareAction.setCallback(new UMShareListener() {
                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            callback.invoke(RESULT_SUCCESS, share_media.toString());
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            callback.invoke(RESULT_FAILED, share_media.toString());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            callback.invoke(RESULT_CANCLE, share_media.toString());
                        }
                    }).share();
                } catch (Exception e) {
                    // Any exception while parsing, building or launching the share also ends as
                    // RESULT_FAILED.
                    e.printStackTrace();
                    callback.invoke(RESULT_FAILED, share_media.toString());
                }
            }
        });
    }

    /**
     * Each recognised key is optional. has() checks that the key is present and optString reads
     * it, so the action only carries the parts the payload supplies. If both image keys are
     * present, withMedia is called twice: first with the remote URL image, then with the local
     * file image.
     */
    private ShareAction genShareAction(JSONObject shareData) {
        ShareAction shareAction = new ShareAction(getCurrentActivity());

        if (shareData.has(CONTENT)) {
            shareAction.withText(shareData.optString(CONTENT));
        }
        if (shareData.has(TITLE)) {
            shareAction.withTitle(shareData.optString(TITLE));
        }
        if (shareData.has(IMAGE_REMOTE_URL)) {
            UMImage image = new UMImage(getCurrentActivity(), shareData.optString(IMAGE_REMOTE_URL));
            shareAction.withMedia(image);
        }
        if (shareData.has(IMAGE_LOCAL_PATH)) {
            // The local path is decoded into a bitmap before the image is wrapped;
            // BitmapFactory.decodeFile returns null if the file cannot be decoded.
            UMImage image = new UMImage(getCurrentActivity(), BitmapFactory.decodeFile(shareData.optString(IMAGE_LOCAL_PATH)));
            shareAction.withMedia(image);
        }
        // Music title, thumb and author are only read when MUSIC_URL is present; without it they
        // are ignored.
        if (shareData.has(MUSIC_URL)) {
            UMusic music = new UMusic(shareData.optString(MUSIC_URL));
            if (shareData.has(MUSIC_TITLE)) {
                music.setTitle(shareData.optString(MUSIC_TITLE));
            }
            if (shareData.has(MUSIC_THUMB_URL)) {
                music.setThumb(shareData.optString(MUSIC_THUMB_URL));
            }
            if (shareData.has(MUSIC_AUTHOR)) {
                music.setAuthor(shareData.optString(MUSIC_AUTHOR));
            }
            shareAction.withMedia(music);
        }
        if (shareData.has(VIDEO_URL)) {
            UMVideo video = new UMVideo(shareData.optString(VIDEO_URL));
            if (shareData.has(VIDEO_TITLE)) {
                video.setTitle(shareData.optString(VIDEO_TITLE));
            }
            if (shareData.has(VIDEO_THUMB_URL)) {
                video.setThumb(shareData.optString(VIDEO_THUMB_URL));
            } else {
                // A video with no thumb URL falls back to the app's launcher icon as its
                // thumbnail.
                video.setThumb(new UMImage(getCurrentActivity(), BitmapFactory.decodeResource(getCurrentActivity().getResources(), R.mipmap.ic_launcher)));
            }
            shareAction.withMedia(video);
        }
        if (shareData.has(TARGET_URL)) {
            shareAction.withTargetUrl(shareData.optString(TARGET_URL));
        }
        return shareAction;
    }

}
