/*
 * Robolectric tests that drive the React Native share and analytics modules taken from an RnHost,
 * then read back what those modules recorded. The share test appends each callback's arguments to
 * answers and checks the outcomes in call order, then checks the last ShareAction built from the
 * JSON. The analytics test compares the tail of MobclickAgent's report list after page, event,
 * sign-in and pause calls. The last test checks that the Weibo return activity resolves from the
 * manifest and finishes itself once set up. After each test the WEIXIN installed flag is set back
 * to false.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.onehome.map.MainActivity;
import me.onehome.map.WBShareActivity;
import me.onehome.map.reactnative.umengshare.UmengAnalizeModule;
import me.onehome.map.reactnative.umengshare.UmengShareModule;

@RunWith(RobolectricTestRunner.class)
public class ShareAnalyticsTest {
    private final RnHost host = new RnHost();
    /**
     * Each callback appends its argument array as one list, so answers holds [code, platform]
     * pairs in call order.
     */
    private final List<List<Object>> answers = new ArrayList<>();

    @After
    public void uninstall() {
        // Undoes the setInstalled(true) made in the share test so that later tests start with
        // WEIXIN not installed.
        UMShareAPI.get(host.activity).setInstalled(SHARE_MEDIA.WEIXIN, false);
    }

    @Test
    public void shareBuildsContentFromJsonAndReportsThroughTheCallback() {
        UmengShareModule share = host.module("UmengShare");
        // A null JSON still reaches the callback, answering -1 with "QQ", which is the first
        // expected pair.
        share.share2QQ(null, args -> answers.add(Arrays.asList(args)));
        String json = "{\"title\":\"Paris\",\"content\":\"Trip\",\"remote_image_url\":\"http://img/1.jpg\","
                + "\"video_url\":\"http://v/1.mp4\",\"target_url\":\"http://map/p/1\"}";
        // The app is not marked installed yet, so this share answers -1; after setInstalled(true)
        // the same JSON answers 0. That gives (-1,QQ), (-1,WEIXIN), (0,WEIXIN).
        share.share2Weixin(json, args -> answers.add(Arrays.asList(args)));
        UMShareAPI.get(host.activity).setInstalled(SHARE_MEDIA.WEIXIN, true);
        share.share2Weixin(json, args -> answers.add(Arrays.asList(args)));
        assertEquals(List.of(List.of(-1, "QQ"), List.of(-1, "WEIXIN"), List.of(0, "WEIXIN")), answers);

        // The last share is the successful WEIXIN one. The JSON keys map so that content becomes
        // text, title becomes title and target_url becomes the target URL. Media slot 0 holds the
        // remote image and slot 1 holds the video, whose thumb is an image.
        ShareAction shared = UMShareAPI.get(host.activity).getLastShare();
        assertEquals("Trip", shared.getText());
        assertEquals("Paris", shared.getTitle());
        assertEquals("http://map/p/1", shared.getTargetUrl());
        assertEquals("http://img/1.jpg", ((UMImage) shared.getMedia().get(0)).toUrl());
        assertTrue(((UMVideo) shared.getMedia().get(1)).getThumb() instanceof UMImage);

        // with no activity in front the share fails through the callback
        host.controller.pause().stop().destroy();
        share.share2QQ(json, args -> answers.add(Arrays.asList(args)));
        // Index 3 is the fourth callback, which comes after the three checked above.
        assertEquals(List.of(-1, "QQ"), answers.get(3));
    }

    @Test
    public void analyticsReportsPagesEventsAndSessions() {
        UmengAnalizeModule analytics = host.module("UmengAnalytics");
        analytics.onPageStart("map");
        WritableMap data = new WritableNativeMap();
        data.putString("city", "Paris");
        analytics.onEventWithData("search", data);
        analytics.onProfileSignInWithOthers("WX", "u7");
        analytics.onPageEnd("map");
        host.controller.pause();
        // Only the last five reports are compared, because earlier ones such as the resume from
        // starting the host come first; that resume is checked separately with contains.
        List<String> reports = MobclickAgent.getReports();
        assertEquals(List.of("pageStart:map", "event:search:{city=Paris}", "signIn:WX:u7", "pageEnd:map",
                "pause:" + MainActivity.class.getName()), reports.subList(reports.size() - 5, reports.size()));
        assertTrue(reports.contains("resume:" + MainActivity.class.getName()));
    }

    @Test
    public void weiboShareReturnScreenOpens() {
        // An explicit intent naming the return activity. The next assertion proves the manifest
        // declares it, and setup() shows that it finishes on its own.
        Intent back = new Intent().setClassName(RuntimeEnvironment.getApplication(), WBShareActivity.class.getName());
        assertEquals(WBShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(back, 0).activityInfo.name);
        assertTrue(Robolectric.buildActivity(WBShareActivity.class, back).setup().get().isFinishing());
    }
}
