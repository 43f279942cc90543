package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.MessageManager;
import me.onehome.map.fragment.WebViewFragment;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.service.ObserverLocation;
import me.onehome.map.ui.activity.HomeMeActivity_;
import me.onehome.map.ui.activity.UserLoginActivity_;
import me.onehome.map.utils.http.EAPIConsts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The "me" screen and what it opens: favourites, messages, settings; and feedback. */
public class MineTest extends Screens {

    /** The server's collect ids of this device. */
    private List<String> serverCollects() {
        // Reads this device's CollectList through getMapCollectAndHistory and keeps each entry's
        // serverDatabaseId; the cast assumes every listed entry is an AddressBase.
        List<String> ids = new ArrayList<>();
        for (Object o : (List<?>) reply(b -> ReqUtil.getMapCollectAndHistory(host, b, App.IMEI)).get("CollectList")) {
            ids.add(((me.onehome.map.model.AddressBase) o).serverDatabaseId);
        }
        return ids;
    }

    /**
     * The page's fragment comes from the pager adapter's getItem, and its list view is found only
     * if that fragment's view has been created.
     */
    private static ListView tab(CollectLocationListActivity_ screen, int page) {
        Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) screen.viewPager.getAdapter()).getItem(page);
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    @Test
    public void favouritesListByKindOpenAndDeleteOnTheServerAndLocally() throws Exception {
        CollectLocationDBManager db = CollectLocationDBManager.getInstance(host);
        db.clearTable(App.IMEI);   // the store outlives a test
        List<Scenic> scenics = new ArrayList<>();
        for (String id : new String[]{"sc-eiffel", "sc-louvre"}) {
            Scenic scenic = new Scenic();
            scenic.id = id;
            scenic.spotType = scenics.size();   // 0 a sight, 1 food
            // The server id handed back on adding is kept on the item, since deleting from the
            // list later sends it; ok fails the test on any error reply.
            scenic.serverDatabaseId = ((JSONObject) ok(h -> ReqUtil.addViewScenicCollect(scenic, h))).optString("viewPointCollectId");
            db.insert(App.IMEI, scenic);
            scenics.add(scenic);
        }
        AddressNode quay = new AddressNode();
        quay.place_id = "pl-quay";
        quay.name = "Quai Branly";
        quay.serverDatabaseId = ((JSONObject) ok(h -> ReqUtil.addMapCollect(quay, "1", null, null, h))).optString("collectId");
        AddressNode paris = new AddressNode();
        paris.place_id = "pl-paris";
        paris.name = "Paris";
        paris.latitude = 48.85;
        paris.longitude = 2.35;
        paris.zoneLevel = 1;   // a city
        paris.serverDatabaseId = ((JSONObject) ok(h -> ReqUtil.addMapCollect(paris, "1", null, null, h))).optString("collectId");
        db.insert(App.IMEI, quay);
        db.insert(App.IMEI, paris);   // the newest is listed first

        // started idles the main looper before taking the next started intent, so the navigation
        // helper's start is already recorded.
        ENavigate.startCollectLocationListActivity(host);
        CollectLocationListActivity_ screen = open(started(host, CollectLocationListActivity_.class));
        // Rows per page: the spotType 0 scenic, the spotType 1 scenic, nothing on page 2, and both
        // address nodes on page 3.
        int[] counts = {1, 1, 0, 2};
        for (int page = 0; page < 4; page++) assertEquals(counts[page], tab(screen, page).getAdapter().getCount());
        ListView sights = tab(screen, 0), places = tab(screen, 3);
        sights.getAdapter().getView(0, null, sights).performClick();
        assertEquals("sc-eiffel", started(screen, ScenicDetailsActivity_.class).getStringExtra("placeId"));
        // Nothing listens on port 1, so the lookup started by tapping the newest place (Paris)
        // fails; the test expects the network toast and the loading fragment hidden again.
        EAPIConsts.setServer("http://127.0.0.1:1/");
        places.getAdapter().getView(0, null, places).performClick();
        toast("网络连接异常");
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.relativeLayout).isHidden());   // the loading view
        EAPIConsts.setServer("http://127.0.0.1:" + server.port() + "/");
        places.getAdapter().getView(0, null, places).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent city = started(screen, ScenicDetailsActivity_.class);
        assertTrue(city.getBooleanExtra("isCity", false));
        assertEquals("Capital of France on the Seine.", ((PlaceInfo.City) city.getSerializableExtra("searchCity")).introduce);

        // After redact, a row click ticks the row instead of opening it, and tapping cancel (now
        // visible) sends the delete for the ticked rows.
        screen.redact.performClick();
        assertEquals(View.VISIBLE, screen.cancel.getVisibility());
        sights.getAdapter().getView(0, null, sights).performClick();
        screen.cancel.performClick();
        // The delete completes asynchronously; once the local row is gone, the adapter count and
        // the server's list are checked to agree.
        await(() -> db.queryScenicById(App.IMEI, "sc-eiffel") == null);
        assertEquals(0, sights.getAdapter().getCount());
        assertFalse(serverCollects().contains(scenics.get(0).serverDatabaseId));

        // the row after a deleted one stays, and a second delete sends only the newly ticked place
        places.getChildAt(0).performClick();
        screen.cancel.performClick();
        // Paris, inserted last, is row 0 and goes first; the Quai Branly row then moves up to
        // position 0 and is deleted second.
        await(() -> db.queryAddressNode(App.IMEI, "pl-paris") == null);
        assertEquals(1, places.getAdapter().getCount());
        places.getChildAt(0).performClick();
        screen.cancel.performClick();
        await(() -> db.queryAddressNode(App.IMEI, "pl-quay") == null);
        // One scenic and both places were deleted, so only the Louvre's collect id is left on the
        // server.
        assertEquals(Collections.singletonList(scenics.get(1).serverDatabaseId), serverCollects());
    }

    @Test
    public void favouritesEditAndDeleteAfterTheScreenIsRecreated() throws Exception {
        CollectLocationDBManager db = CollectLocationDBManager.getInstance(host);
        db.clearTable(App.IMEI);
        Scenic scenic = new Scenic();
        scenic.id = "sc-eiffel";
        scenic.serverDatabaseId = ((JSONObject) ok(h -> ReqUtil.addViewScenicCollect(scenic, h))).optString("viewPointCollectId");
        db.insert(App.IMEI, scenic);
        ENavigate.startCollectLocationListActivity(host);
        // The screen is rebuilt by recreate, so the sights list is then found by
        // FragmentPagerAdapter's tag for page 0 rather than through a held reference.
        ActivityController<CollectLocationListActivity_> rotated = Robolectric.buildActivity(CollectLocationListActivity_.class,
                started(host, CollectLocationListActivity_.class)).setup().recreate();   // e.g. turned to landscape
        CollectLocationListActivity_ screen = rotated.get();
        screen.redact.performClick();
        ListView sights = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.listView);
        sights.getAdapter().getView(0, null, sights).performClick();
        screen.cancel.performClick();
        await(() -> db.queryScenicById(App.IMEI, "sc-eiffel") == null);
    }

    /** The JSON handed to the page in the screen's last javascript call. */
    private static JSONObject handed(WebView web, String function) throws Exception {
        String url = lastUrl(web);
        assertTrue(url, url.startsWith("javascript:" + function + "('"));
        // The URL reads javascript:function('json'); the prefix is the function name plus 13
        // characters ("javascript:" and "('"), and the trailing "')" is cut. For function f,
        // "javascript:f('{}')" gives substring(14, 16), which is "{}".
        return new JSONObject(url.substring(function.length() + 13, url.length() - 2));
    }

    @Test
    public void messagesSyncPageMarkReadHandOnNewOnesAndOpenLinks() throws Exception {
        ENavigate.startMessageActivity(host);
        MessageActivity_ screen = open(started(host, MessageActivity_.class));
        WebView web = screen.webView;
        // The page URL is loaded only once the screen has set up, so it is awaited before checking
        // that it opens the message centre.
        await(() -> lastUrl(web) != null);
        assertTrue(lastUrl(web).startsWith(EAPIConsts.WEB_BASE_URL + "map2.0.9/p_messageCenter?systemParam="));
        // With pageSize 1, each page request hands back exactly one message, so page 1 and page 2
        // can be told apart by notify_id.
        String ask = "{\"actionType\":\"getInitMessage\",\"page\":%d,\"pageSize\":1,\"messageId\":\"99\"}";
        page(web, "chatInfoByAppForAndroid", String.format(ask, 1));
        JSONArray first = handed(web, "chatInfoByAppForAndroid").getJSONArray("message");
        assertEquals(1, first.length());
        assertEquals("2", first.getJSONObject(0).getString("notify_id"));
        // Waits until the server's message list reads one entry before the receive call, which the
        // screen answers with statusCode "1".
        await(() -> ((List<?>) reply(b -> ReqUtil.getMessageList(host, b)).get("BeanChatMsgList")).size() == 1);
        page(web, "receiveMessageInfoForAndroid", String.format(ask, 1));
        assertEquals("1", handed(web, "receiveMessageInfoForAndroid").getString("statusCode"));

        BeanChatMsg news = new BeanChatMsg();
        news.id = "3";
        news.title = "New";
        // Storing message 3 and signalling the observer makes the screen push it to the page
        // unasked; a later page 2 request still yields message "2".
        MessageManager.Instance.InsertInfo(screen, new ArrayList<>(Collections.singletonList(news)));
        ObserverLocation.getInstance().setObserver(true);   // as the chat service does after storing new messages
        assertEquals("3", handed(web, "chatInfoByAppForAndroid").getJSONArray("message").getJSONObject(0).getString("notify_id"));
        page(web, "chatInfoByAppForAndroid", String.format(ask, 2));
        JSONArray second = handed(web, "chatInfoByAppForAndroid").getJSONArray("message");
        assertEquals(1, second.length());
        assertEquals("2", second.getJSONObject(0).getString("notify_id"));

        String link = EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_goForCoupon";
        // A skipUrl action opens a WebViewFragment on the screen that loads the given link.
        page(web, "callBack", "{\"actionType\":\"skipUrl\",\"url\":\"" + link + "\"}");
        WebViewFragment fragment = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (f instanceof WebViewFragment) fragment = (WebViewFragment) f;
        assertNotNull(fragment);
        assertEquals(link, lastUrl((WebView) fragment.getView().findViewById(R.id.webView)));

        EAPIConsts.setServer("http://127.0.0.1:1/");   // no network: the page opens on the stored messages
        ENavigate.startMessageActivity(host);
        WebView offline = ((MessageActivity_) open(started(host, MessageActivity_.class))).webView;
        await(() -> lastUrl(offline) != null);
    }

    @Test
    public void meScreenShowsTheUserAndOpensItsScreens() throws Exception {
        ENavigate.startHomeMeActivity(host);
        Intent intent = started(host, HomeMeActivity_.class);
        Activity me = open(intent);
        // Logged out, the user row reads 登录 and opens the login screen; after logIn the same
        // intent is reopened to show the nickname.
        assertEquals("登录", ((TextView) me.findViewById(R.id.tv_user)).getText().toString());
        me.findViewById(R.id.ll_user).performClick();
        started(me, UserLoginActivity_.class);

        BeanUser user = logIn("13800000004");
        me = open(intent);
        assertEquals(user.nickName, ((TextView) me.findViewById(R.id.tv_user)).getText().toString());
        // Rows and screens pair by index; once logged in, the user row opens the settings screen
        // instead of login.
        int[] rows = {R.id.ll_user, R.id.ll_message, R.id.ll_red_packet, R.id.ll_collect};
        Class<?>[] screens = {MoreActivity_.class, MessageActivity_.class, RedPacketActivity_.class, CollectLocationListActivity_.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            started(me, screens[i]);
        }
    }

    @Test
    public void settingsLogOutShowAboutAndRate() throws Exception {
        logIn("13800000005");
        // The login token is saved first, because logging out clears the global user that holds
        // it.
        String yyoh = BeanUser.yyoh;
        ENavigate.startMoreActivity(host);
        MoreActivity_ more = open(started(host, MoreActivity_.class));
        more.findViewById(R.id.aboutTv).performClick();
        Activity about = open(started(more, AboutActivity_.class));
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("OneHome Map  " + version, ((TextView) about.findViewById(R.id.appNameTv)).getText().toString());

        more.findViewById(R.id.commentMeTv).performClick();
        // The market intent names no component, so started is given null and skips the class
        // check.
        assertEquals("market://details?id=me.onehome.map", started(more, null).getDataString());
        // With checkActivities on, Robolectric only starts intents that resolve, and nothing
        // handles the market link, so the screen shows its no-market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        more.findViewById(R.id.commentMeTv).performClick();
        toast("您手机上未安装应用市场");

        assertEquals(View.VISIBLE, more.ll_exit_login.getVisibility());
        more.ll_exit_login.performClick();
        // Confirming through promptCancelBtn logs out: the screen finishes and the global user is
        // cleared.
        prompt(more, R.id.promptCancelBtn);
        await(more::isFinishing);
        assertNull(OneHomeGlobals.userBean);
        // The saved token is sent to logout_v2 again, and the server's reply is expected to carry
        // status_code 101.
        assertEquals(101, reply(b -> ReqUtil.logout_v2(host, b, yyoh)).get("status_code"));
    }

    @Test
    public void feedbackCountsKeepsDraftsAndSubmits() throws Exception {
        Intent intent = new Intent(host, ActivityFeedBackText.class);
        Activity screen = open(intent);
        ((EditText) screen.findViewById(R.id.content_edt_text)).setText(" Too slow ");
        // The count is of the trimmed text: " Too slow " has 10 characters but counts as 8.
        assertEquals("8", ((TextView) screen.findViewById(R.id.word_count_tv)).getText().toString());
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        screen.findViewById(R.id.back).performClick();
        // Leaving through promptProceBtn keeps the draft, which the next opening shows trimmed.
        prompt((ActivityFeedBackText) screen, R.id.promptProceBtn);
        assertTrue(screen.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is kept so it can be restored; with none, submit shows the no-network
        // toast, finishes, sends nothing and keeps the contact field as a draft.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen = open(intent);
        assertEquals("Too slow", ((EditText) screen.findViewById(R.id.content_edt_text)).getText().toString());
        ((EditText) screen.findViewById(R.id.content_relation)).setText("a@b.example");
        screen.findViewById(R.id.submit).performClick();
        toast("No network connection");
        assertTrue(screen.isFinishing());
        assertEquals(0, server.records("addFeedback").size());

        shadowOf(cm).setActiveNetworkInfo(network);
        screen = open(intent);
        assertEquals("a@b.example", ((EditText) screen.findViewById(R.id.content_relation)).getText().toString());
        screen.findViewById(R.id.submit).performClick();
        toast("吐槽成功");
        assertEquals("Too slow", server.records("addFeedback").get(0).getAsJsonObject().get("userFeedback").getAsString());
        // After a successful submit, a fresh screen opens with empty content, so the draft is
        // cleared on success.
        assertEquals("", ((EditText) open(intent).findViewById(R.id.content_edt_text)).getText().toString());
    }
}
