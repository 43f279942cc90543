/*
 * Drives the map, label, scenic details, rules, about, share and house-list screens through the
 * UiJobs helpers. These helpers provide simulated location updates, page callbacks through the
 * "Android" bridge, clicks that start other screens, and the collect table read by device id. A
 * collect click on a card toggles it: the first click adds and the next removes, and each change
 * is awaited on the db because the server reply comes from another thread. How a position reaches
 * the page is read from the last URL the WebView loaded, either a p_index reload or a javascript:
 * call.
 */
package me.onehome.map.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.http.EAPIConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the ui generation's map, label, scenic, rules, about and share screens. */
@RunWith(RobolectricTestRunner.class)
public class UiMapJobsTest extends UiJobs {

    @Test
    public void mapFollowsTheFixShowsCardsCollectsAndOpensScreens() throws Exception {
        // The update comes before the screen opens, so the first p_index param already carries
        // 48.8566 and 2.3522.
        fix(48.8566, 2.3522);
        WorldMapActivity map = open(new Intent().putExtra("fromWhere", 1), WorldMapActivity_.class);
        assertTrue(url(map.mainWv), url(map.mainWv).startsWith(EAPIConsts.WEB_BASE_URL + "map2.1.4/p_index?param="
                + "{\"longitude\":\"2.3522\",\"latitude\":\"48.8566\"}&systemParam="));
        // As asserted, the first update after opening still reloads p_index with the new latitude,
        // while the next reaches the page as a changePositionFromClient call.
        fix(48.86, 2.3522);
        assertTrue(url(map.mainWv).contains("/p_index?param={\"longitude\":\"2.3522\",\"latitude\":\"48.86\"}"));
        fix(48.87, 2.3522);
        assertEquals("javascript:changePositionFromClient(48.87,2.3522)", url(map.mainWv));
        // forPosition answers with setMapsByLatlng at the latest position, 48.87,2.3522.
        page(map.mainWv, "callBack", "{\"type\":\"forPosition\"}");
        assertEquals("javascript:setMapsByLatlng(48.87,2.3522)", url(map.mainWv));

        // a guest's collect opens login
        page(map.mainWv, "callBack", "{\"type\":\"clickPosition\",\"data\":" + PARIS + "}");
        assertEquals("Paris", text(map, R.id.addressTitleTv));
        // userBean is null here, because tearDown clears it, so collecting starts the login screen
        // instead.
        assertEquals(UserLoginActivity_.class.getName(), click(map, R.id.collectLl).getComponent().getClassName());

        // A bare BeanUser is enough for the collect to go to the server and then into the local
        // table.
        OneHomeGlobals.userBean = new BeanUser();
        map.findViewById(R.id.collectLl).performClick();
        await(() -> db.queryAddressNode(App.IMEI, "pl-paris") != null);
        // The circum button hands on the shown place as an AddressNode under "addressBase".
        assertEquals(AddressNode.class, click(map, R.id.circumLl).getSerializableExtra("addressBase").getClass());

        page(map.mainWv, "callBack", "{\"type\":\"checkRoom\",\"data\":" + HOUSE + "}");
        assertEquals("西湖边的小院", text(map, R.id.titleTv));
        // A pricePerNight of "320.5" is shown as "¥ 320/晚", so only the whole part appears.
        assertEquals("¥ 320/晚", text(map, R.id.pricePerNightTv));
        // The first click adds house 101 and the second removes it, each awaited in the table.
        map.findViewById(R.id.collectLl).performClick();
        await(() -> db.queryHouseMini(App.IMEI, 101) != null);
        map.findViewById(R.id.collectLl).performClick();
        await(() -> db.queryHouseMini(App.IMEI, 101) == null);
        Intent details = click(map, R.id.houseDetailsRootRl);
        assertEquals(HouseListActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("houseId"));

        page(map.mainWv, "callBack", "{\"type\":\"checkScenic\",\"data\":" + EIFFEL + "}");
        assertEquals("Eiffel Tower", text(map, R.id.titleTv_scenic));
        map.findViewById(R.id.collectLl).performClick();
        await(() -> db.queryScenicById(App.IMEI, "sc-eiffel") != null);
        map.findViewById(R.id.collectLl).performClick();
        await(() -> db.queryScenicById(App.IMEI, "sc-eiffel") == null);
        // Paris was added earlier, while the house and the spot were each added and removed, so
        // one row is left.
        assertEquals(1, db.query(App.IMEI).size());
        assertEquals("Eiffel Tower", ((Scenic) click(map, R.id.goHereLl).getSerializableExtra("goalAddressBase")).name);
        assertEquals("sc-eiffel", ((Scenic) click(map, R.id.scenicDetailsRootRl).getSerializableExtra("scenic")).id);

        // close hides the card and brings back the bottom bar.
        page(map.mainWv, "callBack", "{\"type\":\"close\",\"data\":{}}");
        assertEquals(View.VISIBLE, map.findViewById(R.id.ln_world_bootom).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.popupViewLl).getVisibility());
        assertEquals(me.onehome.map.activity.MainSearchActivity_.class.getName(), click(map, R.id.searchFl).getComponent().getClassName());
        assertEquals(me.onehome.map.activity.RouteActivity_.class.getName(), click(map, R.id.routeLl).getComponent().getClassName());
        assertEquals(HouseListActivity_.class.getName(), click(map, R.id.houseIv).getComponent().getClassName());
        assertEquals(HomeMeActivity_.class.getName(), click(map, R.id.moreIv).getComponent().getClassName());

        // the coupon card, after a fix, opens the coupon for a signed-in user
        page(map.mainWv, "callBack", "{\"type\":\"checkCoupon\",\"data\":{\"top\":80,\"right\":20,\"width\":200,\"height\":240}}");
        // The checkCoupon data gives the card's position and size, and the popup is built from it
        // only once a location is known.
        assertTrue(map.menuWindow.isShowing());
        assertEquals(205, map.menuWindow.getContentView().findViewById(R.id.btn_close_red_pop).getLayoutParams().width);   // the card's size
        map.menuWindow.getContentView().findViewById(R.id.tv_to_receive).performClick();
        // A user is set, so the receive button starts the coupon screen rather than login.
        assertEquals(me.onehome.map.activity.ReceiveRedActivity_.class.getName(), started(map).getComponent().getClassName());
    }

    @Test
    public void collectsTheServerRefusesOrAGuestAsksForChangeNothing() throws Exception {
        // No location update has happened before opening, so the param carries 0 and 0 as numbers
        // instead of quoted strings.
        WorldMapActivity map = open(new Intent(), WorldMapActivity_.class);
        // no fix yet: the page opens at 0,0 and a coupon waits for one
        assertTrue(url(map.mainWv).contains("/p_index?param={\"longitude\":0,\"latitude\":0}"));
        page(map.mainWv, "callBack", "{\"type\":\"checkCoupon\",\"data\":{\"top\":80,\"right\":20,\"width\":200,\"height\":240}}");
        // A coupon asked for before any location creates no popup at all.
        assertNull(map.menuWindow);
        fix(48.8566, 2.3522);
        page(map.mainWv, "callBack", "{\"type\":\"checkCoupon\",\"data\":{\"top\":80,\"right\":20,\"width\":200,\"height\":240}}");
        map.menuWindow.getContentView().findViewById(R.id.tv_to_receive).performClick();
        // After an update the popup opens, but a guest's receive click leads to login.
        assertEquals(UserLoginActivity_.class.getName(), started(map).getComponent().getClassName());

        // the server already holds this collect (made elsewhere): refused, and the local table stays empty
        OneHomeGlobals.userBean = new BeanUser();
        page(map.mainWv, "callBack", "{\"type\":\"checkScenic\",\"data\":" + EIFFEL + "}");
        map.findViewById(R.id.collectLl).performClick();
        // The first collect stores the spot locally and on the server. Clearing the local table
        // leaves the server still holding it.
        await(() -> db.queryScenicById(App.IMEI, "sc-eiffel") != null);
        db.clearTable(App.IMEI);
        // The spot is not in the local table, so this click collects again. The server refuses it,
        // the toast carries code 80003, and nothing is stored.
        map.findViewById(R.id.collectLl).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("80003"));
        assertTrue(db.query(App.IMEI).isEmpty());
    }

    @Test
    public void labelShowsThePickFromParamOrExtraWithTheCardActions() throws Exception {
        String param = "{\"index\":0,\"places\":[" + PARIS + "]}";
        // The null fourth argument means no spot is handed in, so the card shows the first place
        // of the param.
        ENavigate.startLabelActivity(host, "Paris", param, null);
        LabelActivity label = open(started(host), LabelActivity_.class);
        // Here the param is Uri-encoded in the URL, unlike the map screen's raw JSON.
        assertTrue(url(label.mainWv).startsWith(EAPIConsts.WEB_BASE_URL + "map2.1.4/p_searchPlaceToMap?param=" + Uri.encode(param) + "&systemParam="));
        assertEquals("Paris", text(label, R.id.search_edit));
        assertEquals("Paris", text(label, R.id.addressTitleTv));
        OneHomeGlobals.userBean = new BeanUser();
        label.findViewById(R.id.collectLl).performClick();
        await(() -> db.queryAddressNode(App.IMEI, "pl-paris") != null);
        // The stored latitude is the place's own, within 1e-4, not the device's position.
        assertEquals(48.8566, db.queryAddressNode(App.IMEI, "pl-paris").latitude, 1e-4);   // the place's own position
        label.findViewById(R.id.collectLl).performClick();
        await(() -> db.queryAddressNode(App.IMEI, "pl-paris") == null);
        // Go-here carries the place's own longitude as the goal.
        assertEquals(2.3522, ((AddressNode) click(label, R.id.goHereLl).getSerializableExtra("goalAddressBase")).longitude, 0);
        fix(48.8566, 2.3522);
        // The label forwards this update straight to the page as changePositionFromClient.
        assertEquals("javascript:changePositionFromClient(48.8566,2.3522)", url(label.mainWv));

        assertEquals(me.onehome.map.activity.RouteActivity_.class.getName(), click(label, R.id.routeLl).getComponent().getClassName());
        assertEquals(me.onehome.map.activity.MoreActivity_.class.getName(), click(label, R.id.moreIv).getComponent().getClassName());
        assertEquals(HouseListActivity_.class.getName(), click(label, R.id.houseIv).getComponent().getClassName());
        assertEquals(me.onehome.map.activity.MainSearchActivity_.class.getName(), click(label, R.id.search_edit).getComponent().getClassName());
        // One of the clicks above finishes the label, as the assertion shows, while each still
        // starts its screen.
        assertTrue(label.isFinishing());

        // a spot handed in as the extra shows its own card
        ENavigate.startLabelActivity(host, "Eiffel Tower", param, new com.google.gson.Gson().fromJson(EIFFEL, Scenic.class));
        // With a Scenic as the extra, the spot card is shown and circum hands on that Scenic.
        LabelActivity spot = open(started(host), LabelActivity_.class);
        assertEquals("Eiffel Tower", text(spot, R.id.titleTv_scenic));
        assertEquals(View.VISIBLE, spot.findViewById(R.id.scenicDetailsRootRl).getVisibility());
        assertEquals("sc-eiffel", ((Scenic) click(spot, R.id.circumLl).getSerializableExtra("addressBase")).id);
        // a place tapped on its map is collected as the place
        page(spot.mainWv, "callBack", "{\"type\":\"clickPosition\",\"data\":" + PARIS + "}");
        // A place tapped on the page replaces the spot card, and collect then stores the place.
        assertEquals("Paris", text(spot, R.id.addressTitleTv));
        spot.findViewById(R.id.collectLl).performClick();
        await(() -> db.queryAddressNode(App.IMEI, "pl-paris") != null);
    }

    @Test
    public void scenicDetailsLoadTheSpotsPage() {
        // The intent built from the Scenic opens the details screen, whose page URL carries
        // scenicId and crossDomain "1".
        ENavigate.startScenicDetailsActivity(host, new com.google.gson.Gson().fromJson(EIFFEL, Scenic.class));
        ScenicDetailsActivity details = open(started(host), ScenicDetailsActivity_.class);
        assertEquals("Eiffel Tower", text(details, R.id.titlescenic_Tv));
        assertTrue(url(details.scenicWv).startsWith(EAPIConsts.WEB_BASE_URL
                + "map2.1.4/p_scenicDetail?param={\"scenicId\":\"sc-eiffel\",\"crossDomain\":\"1\"}&systemParam="));
    }

    @Test
    public void rulesAboutAndShareShowTheirContent() {
        // The title and URL handed in here differ from the title shown and the rule page loaded,
        // as the assertions show.
        ENavigate.startRedPacketRules(host, "使用规则", EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_rules?");
        RedPacketRules rules = open(started(host), RedPacketRules_.class);
        assertEquals("红包使用规则", text(rules, R.id.tv_title));
        assertTrue(url(rules.wv_red_packet_use_rule).contains("/redPacket/p_rule?systemParam={"));
        ENavigate.startAboutActivity(host);
        AboutActivity about = open(started(host), AboutActivity_.class);
        // The about screen shows the app name string, two spaces, then the version.
        assertEquals(about.getString(R.string.app_name) + "  2.1.4", text(about, R.id.appNameTv));
        // ShareActivity stays open when started with an empty intent.
        assertFalse(open(new Intent(), ShareActivity.class).isFinishing());
    }

    @Test
    public void houseListPageOpensOtherSitesOutsideItsView() throws Exception {
        // data() is changed under the server's monitor, the same lock UiScreensTest holds to delay
        // replies.
        synchronized (server) {
            // With useH5 set to 1, the house list loads its web page instead of a native list.
            server.data().addProperty("useH5", 1);
        }
        HouseListActivity houses = open(new Intent(), HouseListActivity_.class);
        await(() -> url(houses.mapWv) != null);
        WebViewClient client = shadowOf(houses.mapWv).getWebViewClient();
        String own = EAPIConsts.getHouseUrl() + "?page=2";
        // A URL under the house page stays in the view, while another site is handed to a started
        // intent whose data is that URL.
        client.shouldOverrideUrlLoading(houses.mapWv, own);
        client.shouldOverrideUrlLoading(houses.mapWv, "https://other.example/");
        assertEquals(own, url(houses.mapWv));
        assertEquals("https://other.example/", started(houses).getDataString());
    }
}
