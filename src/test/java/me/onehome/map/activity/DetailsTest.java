/*
 * Covers the scenic detail screen and the screens it leads to. eiffel opens the detail page for
 * one spot and feeds it storageScenic data whose parts later steps read back: the comment title,
 * the correction target and the share links. The tests check the URLs each web view loads,
 * favourites stored per device, sharing to three targets, title fading, the picture viewer, link
 * handling, comments with a draft, correction reports and the discover page.
 */
package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.umeng.socialize.media.BaseShareContent;

import java.util.List;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.ui.activity.UserLoginActivity_;
import me.onehome.map.utils.http.EAPIConsts;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Scenic and city details, comment, correction and discover screens. */
public class DetailsTest extends Screens {

    /** The Eiffel Tower's detail screen, opened as the favourites and map open it, with its page's data played. */
    private ScenicDetailsActivity_ eiffel() throws Exception {
        // Only the id is set; the name and city arrive later through the page's storageScenic
        // call.
        Scenic scenic = new Scenic();
        scenic.id = "sc-eiffel";
        ENavigate.startScenicDetailsActivity(host, scenic, null, null, false, "Eiffel Tower", scenic.id);
        ScenicDetailsActivity_ screen = open(started(host, ScenicDetailsActivity_.class));
        // cityName and name become the comment title, Paris followed by Eiffel Tower; shareUrl and
        // shareContent feed the shares.
        page(screen.webView, "storageScenic", "{\"collection\":{\"scenicId\":\"sc-eiffel\",\"name\":\"Eiffel Tower\",\"mark\":9.2,"
                + "\"cityName\":\"Paris\",\"newUrl\":\"scenic/eiffel.jpg\"},\"errorRecovery\":{\"address\":\"Champ de Mars\"},"
                + "\"share\":{\"name\":\"Eiffel Tower\",\"resume\":\"Iron lady\",\"shareUrl\":\"http://s.example/sc\",\"shareContent\":\"See it\"}}");
        return screen;
    }

    private static View popup(int id) {
        // The share and more menus open as popup windows, so their buttons are looked up in the
        // newest popup's content.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void scenicDetailsLoadsCollectsSharesAndOpensPicturesAndLinks() throws Exception {
        ScenicDetailsActivity_ screen = eiffel();
        WebView web = screen.webView;
        assertTrue(lastUrl(web), lastUrl(web).startsWith(EAPIConsts.WEB_BASE_URL + "mapBase/scenic/p_scenicDetail?param={\"scenicId\":\"sc-eiffel\""));
        // Once the page reports it has loaded, the screen calls back into it for the scenic id.
        page(web, "loadOk", "{}");
        assertEquals("javascript:storageScenicId()", lastUrl(web));
        screen.collect.performClick();
        started(screen, UserLoginActivity_.class);

        logIn("13800000001");
        CollectLocationDBManager db = CollectLocationDBManager.getInstance(screen);
        screen.collect.performClick();
        await(() -> "已收藏".contentEquals(screen.collectText.getText()));
        // The favourite is stored under the device IMEI and the scenic id, and a second tap
        // removes it.
        assertNotNull(db.queryScenicById(App.IMEI, "sc-eiffel"));
        screen.collect.performClick();
        await(() -> "收藏".contentEquals(screen.collectText.getText()));
        assertNull(db.queryScenicById(App.IMEI, "sc-eiffel"));

        int[] buttons = {R.id.lnshare_weixin, R.id.lnshare_pengyou, R.id.lnshare_sina};
        List<BaseShareContent> posted = App.umSocialService.posted;
        for (int button : buttons) {
            // The popup is reopened for each button; the last three posts are the three targets in
            // button order.
            screen.share.performClick();
            popup(button).performClick();
        }
        BaseShareContent weixin = posted.get(posted.size() - 3), circle = posted.get(posted.size() - 2);
        // The share link is shareUrl plus a param naming the scenic and the target as its source.
        assertTrue(weixin.getTargetUrl(), weixin.getTargetUrl().startsWith("http://s.example/sc?param={\"scenicId\":\"sc-eiffel\",\"source\":\"wechat\"}"));
        assertTrue(circle.getTargetUrl().contains("\"source\":\"wechatTimeline\""));
        assertEquals("See it", posted.get(posted.size() - 1).getShareContent());

        web.scrollTo(0, (int) screen.getResources().getDimension(R.dimen.webview_scroll_height) / 2);
        // The top byte of the ARGB text colour is its alpha. Half the fade height should give
        // about half of 255, roughly 0x7F, so the range 0x60 to 0xA0 leaves room for rounding.
        int alpha = screen.webTitle.getCurrentTextColor() >>> 24;
        assertTrue("title alpha " + alpha, alpha > 0x60 && alpha < 0xA0);

        page(web, "callBack", "{\"actionType\":\"largeImg\",\"data\":{\"srcArr\":[\"a.jpg\",\"b.jpg\",\"c.jpg\"],\"currNum\":1}}");
        TextView current = (TextView) screen.findViewById(R.id.currentPage);
        // currNum is zero-based: picture 1 of three shows as 2/3.
        assertEquals("2/3", current.getText().toString());
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(3);
        // Index 3 is past the last picture; ViewPager clamps it to index 2, so the counter reads
        // 3/3.
        assertEquals("3/3", current.getText().toString());

        page(web, "callBack", "{\"pageUrl\":\"http://s.example/guide\",\"pageType\":1,\"pageTitle\":\"攻略\"}");
        assertEquals("http://s.example/guide", started(screen, ScenicWebViewActivity.class).getStringExtra("pageUrl"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        // A tel: link is not loaded but becomes a dial intent for the same number.
        Intent dial = started(screen, null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        page(web, "callBack", "{\"actionType\":\"houseNum\",\"data\":{\"houseId\":\"101\"}}");
        // A houseNum action starts a screen that carries the house id as an extra.
        assertEquals("101", started(screen, null).getStringExtra("houseId"));
    }

    @Test
    public void cityDetailsLoadTheCityPageWithoutComments() throws Exception {
        // City mode: no Scenic and the place id as the key, so the address detail page loads and
        // the comment button is hidden.
        ENavigate.startScenicDetailsActivity(host, null, null, null, true, "Paris", "pl-paris");
        ScenicDetailsActivity_ screen = open(started(host, ScenicDetailsActivity_.class));
        assertTrue(lastUrl(screen.webView).startsWith(EAPIConsts.WEB_BASE_URL + "mapBase/address/p_addressDetail?param={\"placeid\":\"pl-paris\"}"));
        assertEquals(View.GONE, screen.comment.getVisibility());
        page(screen.webView, "loadOk", "{}");
        // For a city, a loaded page is asked for its share info rather than the scenic id.
        assertEquals("javascript:shareInfo()", lastUrl(screen.webView));
    }

    @Test
    public void commentKeepsADraftThenSubmitsTheMark() throws Exception {
        BeanUser user = logIn("13800000002");
        ScenicDetailsActivity_ details = eiffel();
        details.comment.performClick();
        Intent intent = started(details, CommentActivity.class);
        CommentActivity screen = open(intent);
        // pageType 2 opens the all-comments page, whose own comment button must reach the same
        // comment screen with the same title.
        page(details.webView, "callBack", "{\"pageUrl\":\"http://s.example/comments\",\"pageType\":2,\"pageTitle\":\"全部点评\"}");
        Activity all = open(started(details, ScenicWebViewActivity.class));
        all.findViewById(R.id.comment).performClick();
        Activity viaAll = open(started(all, CommentActivity.class));
        for (Activity comment : new Activity[]{screen, viaAll}) {
            assertEquals("ParisEiffel Tower", ((TextView) comment.findViewById(R.id.title)).getText().toString());
            assertEquals("Eiffel Tower", ((TextView) comment.findViewById(R.id.name)).getText().toString());
        }
        ((EditText) screen.findViewById(R.id.review)).setText("Great view from the top!");
        screen.findViewById(R.id.back).performClick();
        // Leaving with text asks first; cancel there still closes the screen, and the reopened
        // screen shows the draft was kept.
        prompt(screen, R.id.promptCancelBtn);
        assertTrue(screen.isFinishing());

        screen = open(intent);
        assertEquals("Great view from the top!", ((EditText) screen.findViewById(R.id.review)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.fabulous)).setChecked(true);
        // With the box checked, the stored mark is 5.
        screen.findViewById(R.id.redact).performClick();
        toast("添加评论成功");
        JsonObject stored = server.records("addViewPointComment").get(0).getAsJsonObject();
        assertEquals(5, stored.get("mark").getAsInt());
        assertEquals("sc-eiffel", stored.get("viewPointId").getAsString());
        assertEquals(user._id, stored.get("userId").getAsInt());
        // After a successful submit, the draft is gone.
        assertEquals("", ((EditText) open(intent).findViewById(R.id.review)).getText().toString());
    }

    @Test
    public void correctionStoresTheReportAndRefusesAnEmptyOne() throws Exception {
        ScenicDetailsActivity_ details = eiffel();
        details.more.performClick();
        // The correction entry sits in the more menu's popup.
        popup(R.id.correction).performClick();
        Intent intent = started(details, CorrectionActivity.class);
        CorrectionActivity screen = open(intent);
        screen.findViewById(R.id.location).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText review = (EditText) screen.findViewById(R.id.review);
        review.setText("x");
        // Typing then clearing makes the screen check the text again, so submit ends up disabled.
        review.setText("");
        assertFalse(screen.findViewById(R.id.submit).isEnabled());
        // performClick runs the click listener even on a disabled view, so the empty-report
        // refusal can still be checked.
        screen.findViewById(R.id.submit).performClick();
        toast("missing content");
        review.setText("The entrance moved to the south pillar");
        screen.findViewById(R.id.submit).performClick();
        toast("提交成功");
        assertTrue(screen.isFinishing());
        JsonObject stored = server.records("addFindError").get(0).getAsJsonObject();
        // The stored report carries type 2, source 1 and the scenic id as contentId.
        assertEquals(2, stored.get("type").getAsInt());
        assertEquals(1, stored.get("source").getAsInt());
        assertEquals("sc-eiffel", stored.get("contentId").getAsString());
        assertEquals("The entrance moved to the south pillar", stored.get("content").getAsString());
    }

    @Test
    public void discoverLoadsRecommendationsForTheUserAndOpensOne() throws Exception {
        ENavigate.startDiscoverActivity(host);
        Intent intent = started(host, DiscoverActivity.class);
        WebView web = (WebView) open(intent).findViewById(R.id.webView);
        // Logged out, the page gets an empty param.
        assertTrue(lastUrl(web).startsWith(EAPIConsts.WEB_BASE_URL + "mapBase/recommend/p_recommend?param={}&systemParam="));
        BeanUser user = logIn("13800000003");
        DiscoverActivity screen = open(intent);
        web = (WebView) screen.findViewById(R.id.webView);
        // Logged in and reopened, the param carries yyoh and the user's numeric id.
        assertTrue(lastUrl(web).contains("param={\"yyoh\":\"" + BeanUser.yyoh + "\",\"userId\":" + user._id + "}"));
        page(web, "callBack", "{\"pageUrl\":\"" + EAPIConsts.WEB_BASE_URL + "mapBase/p_trip\",\"pageType\":2,\"pageTitle\":\"Trip\"}");
        Intent opened = started(screen, ScenicWebViewActivity.class);
        assertEquals(EAPIConsts.WEB_BASE_URL + "mapBase/p_trip", opened.getStringExtra("pageUrl"));
        // Pages opened from discover are marked shareable.
        assertTrue(opened.getBooleanExtra("isShare", false));
    }
}
