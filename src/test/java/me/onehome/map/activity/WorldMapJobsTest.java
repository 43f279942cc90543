/*
 * Drives the world map activity and the guide screen that leads to it. openMap starts the map as
 * the app does and completes the page load by hand, since the page never really loads here. Page
 * events are simulated by passing JSON bodies to the page's "callBack" handler, and what the map
 * sends back to the page is read from the WebView's latest URL. The tests cover popups, collecting
 * against both the server and the local table, the bottom bar, the coupon popup, the message dot,
 * the collect and history sync, and the guide. LoadedWebView makes every WebView in these tests
 * report a finished load.
 */
package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.time.Duration;
import java.util.List;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.db.MessageManager;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.reactnative.location.LocationService;
import me.onehome.map.service.ChatMsgService;
import me.onehome.map.service.GetMapCollectAndHistoryService_;
import me.onehome.map.ui.activity.HomeMeActivity;
import me.onehome.map.ui.activity.HomeMeActivity_;
import me.onehome.map.ui.activity.HouseListActivity_;
import me.onehome.map.ui.activity.UserLoginActivity_;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.view.RedPacketPopupWindow;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs of the world map: the page, its popups, the bar, the coupon, the message mark; and the guide before it. */
@Config(shadows = WorldMapJobsTest.LoadedWebView.class)
public class WorldMapJobsTest extends JobTest {

    /** A page that loads reports 100% progress when done, as a device's WebView does. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    /**
     * JSON bodies for the page's "callBack" handler: a scenic check, two place clicks and a house
     * check.
     */
    static final String EIFFEL = "{\"type\":\"checkScenic\",\"data\":{\"id\":\"sc-eiffel\",\"name\":\"Eiffel Tower\",\"cityName\":\"Paris\","
            + "\"rank\":1,\"mark\":9.2,\"latitude\":48.8584,\"longitude\":2.2945}}";
    static final String PARIS = "{\"type\":\"clickPosition\",\"data\":{\"type\":\"place\",\"place_id\":\"pl-paris\",\"name\":\"Paris\","
            + "\"formatted_address\":\"Paris, France\",\"latitude\":48.8566,\"longitude\":2.3522}}";
    static final String RIVOLI = "{\"type\":\"clickPosition\",\"data\":{\"type\":\"place\",\"place_id\":\"pl-rivoli\",\"name\":\"Rue de Rivoli\","
            + "\"formatted_address\":\"Rue de Rivoli, Paris\",\"latitude\":48.8606,\"longitude\":2.3376}}";
    static final String HOUSE = "{\"type\":\"checkRoom\",\"data\":{\"id\":101,\"title\":\"西湖边的小院\",\"pricePerNight\":\"319.6\"}}";

    /**
     * Only the id and coordinates are set, enough for the server to store a collect that the
     * popup's collect later collides with.
     */
    static AddressNode rivoli() {
        AddressNode node = new AddressNode();
        node.place_id = "pl-rivoli";
        node.latitude = 48.8606;
        node.longitude = 2.3376;
        return node;
    }

    /**
     * Set by openMap and replaced each time it runs, so a test that opens the map twice works on
     * the second screen afterwards.
     */
    WorldMapActivity_ map;
    WebView page;

    /** Opens the map as the app does and lets its page load. */
    private void openMap() {
        // Robolectric's WebView does not load pages, so the client's onPageFinished is called here
        // with the current URL to let the map treat the page as ready.
        ENavigate.startWorldMapActivity(host);
        map = next(host, WorldMapActivity_.class);
        page = map.findViewById(R.id.mainWv);
        shadowOf(page).getWebViewClient().onPageFinished(page, url(page));
    }

    @Test
    public void mapLoadsAtTheLastFixRetriesOnErrorAndFollowsTheDevice() throws Exception {
        openMap();
        // Without any location yet, the page opens with longitude and latitude both "0".
        assertTrue(url(page), url(page).startsWith(EAPIConsts.WEB_BASE_URL + "map2.1.4/p_index?param={\"longitude\":\"0\",\"latitude\":\"0\"}&systemParam="));
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; idling the main looper lets the error view's
        // posted work run before the reload button is clicked.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", url(page));
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.reloadBtn).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());

        // Once LocationService runs, the first position centers the page through setMapsByLatlng
        // and each later one only moves it through changePositionFromClient.
        runStarted(LocationService.class);   // the map starts the device's location service
        fix(48.8566, 2.3522);
        assertEquals("javascript:setMapsByLatlng(48.8566,2.3522)", url(page));
        fix(48.8606, 2.3376);
        assertEquals("javascript:changePositionFromClient(48.8606,2.3376)", url(page));

        // A map opened later starts from the last known position, with longitude first in the
        // param.
        openMap();
        assertTrue(url(page), url(page).contains("p_index?param={\"longitude\":\"2.3376\",\"latitude\":\"48.8606\"}"));
        // A forPosition request from the page recenters on that stored position.
        page(page, "callBack", "{\"type\":\"forPosition\"}");
        assertEquals("javascript:setMapsByLatlng(48.8606,2.3376)", url(page));
    }

    /**
     * Sends both halves of a back press and then drains the main looper, so any posted toast or
     * finish has happened before the caller checks.
     */
    private void back() {
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void markerTapsShowThePopupCloseHidesItAndBackClosesItBeforeLeaving() throws Exception {
        openMap();
        page(page, "callBack", EIFFEL);
        assertEquals("Eiffel Tower", popupTitle(map));
        page(page, "callBack", HOUSE);
        assertEquals("西湖边的小院", popupTitle(map));
        // The house's pricePerNight of "319.6" is shown rounded to the whole 320.
        assertEquals("¥ 320/晚", ((android.widget.TextView) popup(map).getView().findViewById(R.id.redColor)).getText().toString());
        page(page, "callBack", "{\"type\":\"close\"}");
        assertNull(popup(map));
        page(page, "callBack", PARIS);
        assertEquals("Paris", popupTitle(map));
        // The device's own position has an empty id and name, and its popup gets a fixed title
        // instead.
        page(page, "callBack", "{\"type\":\"clickPosition\",\"data\":{\"type\":\"my-position\",\"place_id\":\"\",\"name\":\"\"}}");
        assertEquals("我的位置", popupTitle(map));

        // Back closes an open popup first; with none open, the next back only raises the exit
        // toast, and the one after that finishes the map.
        back();
        assertNull(popup(map));
        assertFalse(map.isFinishing());
        back();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        back();
        assertTrue(map.isFinishing());
    }

    @Test
    public void collectFromThePopupStoresOnServerAndLocallyAndAgainRemoves() throws Exception {
        openMap();
        CollectLocationDBManager db = CollectLocationDBManager.getInstance(map);
        page(page, "callBack", PARIS);
        // With no user, collect opens login.
        clickPopup(map, R.id.collect);
        assertEquals(UserLoginActivity_.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        OneHomeGlobals.userBean = new BeanUser();
        page(page, "callBack", RIVOLI);   // collected on the server only: the server refuses it again, and the map says so
        ReqUtil.addMapCollect(rivoli(), "0", null, null, null);
        await(() -> !((List<?>) serverLists().get("CollectList")).isEmpty());
        clickPopup(map, R.id.collect);
        await(() -> "already collected".equals(ShadowToast.getTextOfLatestToast()));
        // The collect view's tag holds a Boolean collected state; a refused collect leaves it
        // false and writes nothing locally.
        assertEquals(false, popup(map).getView().findViewById(R.id.collect).getTag());
        assertNull(db.queryAddressNode(App.IMEI, "pl-rivoli"));

        page(page, "callBack", PARIS);
        clickPopup(map, R.id.collect);
        await(() -> db.queryAddressNode(App.IMEI, "pl-paris") != null);
        assertEquals(true, popup(map).getView().findViewById(R.id.collect).getTag());
        List<?> collects = (List<?>) serverLists().get("CollectList");
        // Paris is the server's second collect, after Rivoli, and the local row keeps that server
        // id.
        assertEquals(db.queryAddressNode(App.IMEI, "pl-paris").serverDatabaseId, ((AddressNode) collects.get(1)).serverDatabaseId);
        page(page, "callBack", EIFFEL);
        clickPopup(map, R.id.collect);
        await(() -> db.queryScenicById(App.IMEI, "sc-eiffel") != null);
        assertEquals(3, ((List<?>) serverLists().get("CollectList")).size());

        // A second click on the same popup removes the collect and resets the tag.
        clickPopup(map, R.id.collect);
        await(() -> db.queryScenicById(App.IMEI, "sc-eiffel") == null);
        assertEquals(false, popup(map).getView().findViewById(R.id.collect).getTag());
        // Showing the Paris popup again reads its stored state, so the tag starts as true.
        page(page, "callBack", PARIS);
        assertEquals(true, popup(map).getView().findViewById(R.id.collect).getTag());
        clickPopup(map, R.id.collect);
        await(() -> db.queryAddressNode(App.IMEI, "pl-paris") == null);
        // Removing Paris leaves only the Rivoli collect on the server, down from three.
        assertEquals(1, ((List<?>) serverLists().get("CollectList")).size());
    }

    @Test
    public void popupAndBarActionsOpenTheirScreens() throws Exception {
        openMap();
        page(page, "callBack", EIFFEL);
        clickPopup(map, R.id.circum);
        // For a scenic spot, nearby passes the Scenic itself, route fills the goal field with its
        // name and details passes its id as "placeId".
        assertEquals("sc-eiffel", ((Scenic) next(map, CircumSearchActivity_.class).getIntent().getSerializableExtra("addressBase")).id);
        clickPopup(map, R.id.route);
        assertEquals("Eiffel Tower", ((EditText) next(map, RouteActivity_.class).findViewById(R.id.goalPointEt)).getText().toString());
        clickPopup(map, R.id.details);
        assertEquals("sc-eiffel", next(map, ScenicDetailsActivity_.class).getIntent().getStringExtra("placeId"));
        page(page, "callBack", HOUSE);
        clickPopup(map, R.id.details);
        Intent houses = shadowOf(map).getNextStartedActivity();
        assertEquals(HouseListActivity_.class.getName(), houses.getComponent().getClassName());
        // The house's numeric id 101 arrives as the String "101".
        assertEquals("101", houses.getStringExtra("houseId"));

        // Each bar id is paired with the class at the same index; getNextStartedActivity consumes
        // one started intent, so each click is checked on its own.
        int[] bar = {R.id.searchFl, R.id.routeLl, R.id.discover, R.id.houseIv, R.id.moreIv};
        Class<?>[] opens = {MainSearchActivity_.class, RouteActivity_.class, DiscoverActivity.class, HouseListActivity_.class, HomeMeActivity_.class};
        for (int i = 0; i < bar.length; i++) {
            map.findViewById(bar[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void couponFromThePageShowsOnceAFixIsKnownAndOpensReceiveRed() throws Exception {
        openMap();
        String coupon = "{\"type\":\"checkCoupon\",\"data\":{\"top\":60,\"right\":10,\"bottom\":0,\"left\":0,\"width\":80,\"height\":80}}";
        // Without any position yet, the coupon callback shows no popup.
        page(page, "callBack", coupon);
        assertNull(shadowOf(map.getApplication()).getLatestPopupWindow());
        runStarted(LocationService.class);
        fix(35.6762, 139.6503);
        page(page, "callBack", coupon);
        PopupWindow shown = shadowOf(map.getApplication()).getLatestPopupWindow();
        assertTrue(shown.isShowing());
        View close = shown.getContentView().findViewById(R.id.btn_close_red_pop);
        assertEquals(85, close.getLayoutParams().width);   // the coupon's 80 and a 5 px edge
        RedPacketPopupWindow.setLayout(map, close, 0, 120, 10, 0, 60, 40, 1080, 1920);   // a coupon at the bottom left
        assertEquals(45, close.getLayoutParams().height);
        // The receive button opens ReceiveRedActivity_, and the popup is only seen closed after
        // the main looper's clock moves on by a second.
        shown.getContentView().findViewById(R.id.tv_to_receive).performClick();
        next(map, ReceiveRedActivity_.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown.isShowing());
        // The same popup window shows again on the next coupon callback.
        page(page, "callBack", coupon);
        assertTrue(shown.isShowing());
        shown.getContentView().findViewById(R.id.btn_close_red_pop).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown.isShowing());
    }

    @Test
    public void messagesTheServiceFetchesAreStoredAndShowTheRedDot() throws Exception {
        HomeMeActivity.mIsHasNewMessage = false;   // the mark outlives a test
        openMap();
        View dot = map.findViewById(R.id.iv_red_point);
        assertEquals(View.GONE, dot.getVisibility());
        ChatMsgService service = runStarted(ChatMsgService.class);
        await(() -> dot.getVisibility() == View.VISIBLE);
        // The service stored two messages, read back from MessageManager's first page.
        assertEquals(2, ((List<?>) MessageManager.Instance.QueryInfo(map, 0).get("list")).size());
        service.onDestroy();
        map.findViewById(R.id.moreIv).performClick();
        HomeMeActivity_ me = next(map, HomeMeActivity_.class);
        // The me screen shows the new-message mark, and opening the message entry clears the
        // static flag.
        assertEquals(View.VISIBLE, me.findViewById(R.id.iv_new_message).getVisibility());
        me.findViewById(R.id.ll_message).performClick();
        assertFalse(HomeMeActivity.mIsHasNewMessage);
    }

    @Test
    public void syncReplacesTheLocalCollectsAndHistoryWithThisDevicesOnTheServer() throws Exception {
        AddressNode paris = new AddressNode();
        paris.place_id = "pl-paris";
        paris.name = "Paris";
        paris.latitude = 48.8566;
        paris.longitude = 2.3522;
        Scenic eiffel = new Scenic();
        eiffel.id = "sc-eiffel";
        eiffel.name = "Eiffel Tower";
        ReqUtil.addMapCollect(paris, "0", null, null, null);
        ReqUtil.addMapHistory(null, 0, 0, 0, 0, eiffel, null);
        // HistoryList is null-checked before the cast.
        await(() -> serverLists().get("HistoryList") != null && !((List<?>) serverLists().get("HistoryList")).isEmpty()
                && !((List<?>) serverLists().get("CollectList")).isEmpty());
        // A stale scenic collect and a place history row are written only locally, so the sync
        // must replace them rather than add to them.
        CollectLocationDBManager collects = CollectLocationDBManager.getInstance(host);
        HistoryLocationDBManager history = HistoryLocationDBManager.getInstance(host);
        Scenic stale = new Scenic();
        stale.id = "sc-bigben";
        stale.name = "Big Ben";
        collects.insert(App.IMEI, stale);
        history.insert(App.IMEI, paris);

        openMap();
        runStarted(GetMapCollectAndHistoryService_.class);
        await(() -> collects.queryAddressNode(App.IMEI, "pl-paris") != null);
        assertNull(collects.queryScenicById(App.IMEI, "sc-bigben"));
        // After the sync, history holds exactly the server's one entry, the Eiffel Tower as a
        // Scenic.
        await(() -> history.query(App.IMEI).size() == 1 && history.query(App.IMEI).get(0) instanceof Scenic);
        assertEquals("Eiffel Tower", history.query(App.IMEI).get(0).getTitle());
    }

    @Test
    public void guidePagesSwipeToTheStartButtonThatOpensTheMap() {
        ENavigate.startGuideActivity(host);
        GuideActivity_ guide = next(host, GuideActivity_.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // On the first of the four pages the start button is hidden.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.bt_guide_launch).getVisibility());
        // Swipes to the last page one step at a time, idling after each so page changes are
        // handled.
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // ViewPager keeps only some pages as children, and not at their page index, so the visible
        // start button is looked for among the children.
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.bt_guide_launch).getVisibility() == View.VISIBLE)
                start = pager.getChildAt(i).findViewById(R.id.bt_guide_launch);
        start.performClick();
        next(guide, WorldMapActivity_.class);
        // Starting the map also finishes the guide.
        assertTrue(guide.isFinishing());
    }
}
