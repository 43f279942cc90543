/*
 * Drives the search, route, route-details, nearby and favourites screens under Robolectric: each
 * test opens an activity, feeds it text, taps or web-page callbacks, then checks the intent it
 * starts, its list row counts or the URL its web view loads. Server calls go through ReqUtil with
 * a callback that stores the reply in a one-element array, and the test awaits that slot so the
 * server state a screen reads exists before the screen opens. Some tests hold AsyncTask work in a
 * list, act on the screen first, then run the held work to see a late reply change nothing.
 */
package me.onehome.map.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Near;
import me.onehome.map.model.Route;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the ui generation's search, route, route details, nearby and favourites screens. */
@RunWith(RobolectricTestRunner.class)
public class UiSearchRouteJobsTest extends UiJobs {

    /** A spot collected on the server and in the local table, as the map screen's collect leaves it. */
    private void collected(Scenic scenic) throws Exception {
        // One-element array because a lambda may only capture effectively final locals; the slot
        // is awaited as non-null before it is read.
        Object[] reply = new Object[1];
        ReqUtil.addViewScenicCollect(host, (tag, object) -> reply[0] = object, scenic, null);
        await(() -> reply[0] != null);
        // The reply is read as a map, and its viewPointCollectId becomes the spot's server id;
        // String.valueOf turns a missing key into the text "null" rather than throwing.
        scenic.serverDatabaseId = String.valueOf(((Map<?, ?>) reply[0]).get("viewPointCollectId"));
        // Inserted only after the server id is set, so the local row carries it as well.
        db.insert(App.IMEI, scenic);
    }

    /**
     * Counts rows through the adapter, so headers added to the ListView are not counted;
     * getAdapter is null until the screen sets one.
     */
    private static int rows(Activity activity, int list) {
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    private static void tap(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // A null view and an id equal to the position reach the screen's item listener; idle
        // follows so work the click queued runs before the caller checks.
        listView.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void searchCompletesOpensThePickKeepsHistoryAndCollects() throws Exception {
        Object[] recorded = new Object[1];   // a spot in the history, recorded as the other screens record one
        // The Eiffel spot goes into the history before the screen opens, so it is there when the
        // history tab loads.
        ReqUtil.addMapHistory(host, (tag, object) -> recorded[0] = object, 0, 0, 0, 0, 0, new Gson().fromJson(EIFFEL, Scenic.class), null);
        await(() -> recorded[0] != null);
        // This position, 48.85/2.35, differs from the looked-up place's 48.8566/2.3522, which lets
        // later asserts tell the two apart.
        fix(48.85, 2.35);
        MainSearchActivity search = open(new Intent(), MainSearchActivity_.class);
        search.search_edit.setText("paris");
        await(() -> rows(search, R.id.searchResultLv) == 3);  // both places, then the city among the cities
        ListView results = search.findViewById(R.id.searchResultLv);
        // Row 0 inflates the place layout and row 2 the city layout, so the adapter mixes two row
        // types in one list.
        assertNotNull(results.getAdapter().getView(0, null, results).findViewById(R.id.addressTitleTv));
        assertNotNull(results.getAdapter().getView(2, null, results).findViewById(R.id.tv_find_title));
        tap(search, R.id.searchResultLv, 0);
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent label = started(search);
        assertEquals("Paris,France", label.getStringExtra("passName"));
        // The coordinates are the looked-up details of the pick, not the typed position, so the
        // tap waited for the place's details before opening.
        assertTrue(label.getStringExtra("param"), label.getStringExtra("param").contains("\"latitude\":48.8566,\"longitude\":2.3522"));
        assertEquals("pl-paris", ((AddressNode) label.getSerializableExtra("extraAddressBase")).place_id);
        search.search_edit.setText("!?");  // nothing left to search for: the results go
        assertEquals(0, rows(search, R.id.searchResultLv));
        search.search_edit.setText("london");  // the keyboard's Go takes the first result, with its details
        await(() -> rows(search, R.id.searchResultLv) == 2);
        search.search_edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        // London gives two rows; Go opens the first with latitude 51.5074.
        assertTrue(started(search).getStringExtra("param").contains("\"latitude\":51.5074"));

        // the history tab from the server: the spot opens on Label once it is recorded again; then cleared
        MainSearchActivity again = open(new Intent(), MainSearchActivity_.class);
        // Three rows: the Eiffel spot recorded first, plus the Paris and London picks just opened.
        await(() -> rows(again, R.id.addressResultLv) == 3);
        tap(again, R.id.addressResultLv, 2);
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent spot = started(again);
        assertEquals("Eiffel Tower", spot.getStringExtra("passName"));
        assertEquals("sc-eiffel", ((Scenic) spot.getSerializableExtra("extraAddressBase")).id);
        // Nothing beyond the one intent was started by the tap.
        assertNull(shadowOf(again).getNextStartedActivity());
        Object[] lists = new Object[1];
        ReqUtil.getMapCollectAndHistory(host, (tag, object) -> lists[0] = object, App.IMEI, null);
        await(() -> lists[0] != null);
        List<?> history = (List<?>) ((Map<?, ?>) lists[0]).get("HistoryList");
        // Still three entries, not four, and the spot is now first: recording it again moves it to
        // the front instead of adding a copy.
        assertEquals(3, history.size());
        assertEquals("sc-eiffel", ((Scenic) history.get(0)).id);
        again.findViewById(R.id.clearLl).performClick();
        await(() -> rows(again, R.id.addressResultLv) == 0);
        search.search_edit.setText("paris");  // a result row of the address list is looked up too
        await(() -> rows(search, R.id.searchResultLv) == 3);
        // The first screen still shows its address list; tapping row 1 there also looks the row up
        // before opening.
        tap(search, R.id.addressResultLv, 1);
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        // The intent carries the looked-up row's coordinates rather than the typed position.
        assertTrue(started(search).getStringExtra("param").contains("\"latitude\":48.8606"));

        // the collect tab asks a guest to log in, then lists and uncollects
        Scenic eiffel = new Gson().fromJson(EIFFEL, Scenic.class);
        // Collected on both sides before the tab is chosen, so the list has one row to show once a
        // user exists.
        collected(eiffel);
        again.findViewById(R.id.collectLocationLl).performClick();
        // No user is set, so choosing the collect tab shows the login panel instead of the list.
        assertEquals(View.VISIBLE, again.findViewById(R.id.user_login).getVisibility());
        again.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult login = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(UserLoginActivity_.class.getName(), login.intent.getComponent().getClassName());
        // A user is set before RESULT_OK comes back, so the screen's result handling finds a user
        // and lists the one collected spot.
        OneHomeGlobals.userBean = new BeanUser();
        shadowOf(again).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(1, rows(again, R.id.addressResultLv));
        ListView list = again.findViewById(R.id.addressResultLv);
        // The row's collect icon uncollects; the test waits for db.query(App.IMEI) to come back
        // empty, then checks the list is empty too.
        list.getAdapter().getView(0, null, list).findViewById(R.id.collectIv).performClick();
        await(() -> db.query(App.IMEI).isEmpty());
        assertEquals(0, rows(again, R.id.addressResultLv));
    }

    @Test
    public void aHistoryReplyAfterTheCollectTabOpenedLeavesItsList() throws Exception {
        // A user is set first, so the collect tab lists at once without asking to log in.
        OneHomeGlobals.userBean = new BeanUser();
        collected(new Gson().fromJson(EIFFEL, Scenic.class));
        HouseMini house = new Gson().fromJson(HOUSE, HouseMini.class);
        Object[] added = new Object[1];
        ReqUtil.addMapCollect(host, (tag, object) -> added[0] = object, house, null);
        await(() -> added[0] != null);
        // Two collected items, the spot and the house, against one history entry, Paris, so the
        // rows show which list won.
        db.insert(App.IMEI, house);
        Object[] reply = new Object[1];
        ReqUtil.addMapHistory(host, (tag, object) -> reply[0] = object, 0, 0, 0, 0, 0, new Gson().fromJson(PARIS, AddressNode.class), null);
        await(() -> reply[0] != null);
        List<Runnable> held = new ArrayList<>();
        // From here AsyncTask work is queued in held instead of running, so the history load the
        // screen starts on open stays pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainSearchActivity search = open(new Intent(), MainSearchActivity_.class);
        search.findViewById(R.id.collectLocationLl).performClick();
        // The held work runs only after the collect tab was chosen, so the history reply arrives
        // on top of it.
        held.forEach(Runnable::run);
        idle();
        ListView list = search.findViewById(R.id.addressResultLv);
        // Two rows, the spot and the house, not Paris: the late history reply did not replace the
        // collect list.
        assertEquals(2, list.getCount());
        assertEquals("Eiffel Tower", ((AddressBase) list.getAdapter().getItem(0)).getTitle());
        tap(search, R.id.addressResultLv, 1);  // the row tapped is the one that opens
        assertEquals("西湖边的小院", started(search).getStringExtra("passName"));
    }

    @Test
    public void routeGetsStartAndGoalFromSearchDrawsOptionsAndOpensALine() throws Exception {
        fix(48.85, 2.35);
        // Paris is passed as the goal, so only the start has to be chosen.
        ENavigate.startRouteActivity(host, new Gson().fromJson(PARIS, AddressNode.class));
        RouteActivity route = open(started(host), RouteActivity_.class);
        assertEquals("Paris", text(route, R.id.goalPointEt));

        // start: my position, picked from the search's history in result mode
        route.findViewById(R.id.startingPointEt).performClick();
        // Tapping the start field opens the search for a result under the starting-point request
        // code.
        ShadowActivity.IntentForResult ask = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(RouteActivity.REQUEST_CODE_STARTING_POINT, ask.requestCode);
        MainSearchActivity search = open(ask.intent, MainSearchActivity_.class);
        // In result mode the address list holds one row, the device's own position.
        await(() -> rows(search, R.id.addressResultLv) == 1);
        tap(search, R.id.addressResultLv, 0);
        assertTrue(search.isFinishing());
        // The search's result code and intent are handed back to the route screen, as the system
        // would on finish.
        shadowOf(route).receiveResult(ask.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("我的位置", text(route, R.id.startingPointEt));

        // goal: my position again is refused, London from the autocomplete is taken
        route.findViewById(R.id.goalPointEt).performClick();
        ask = shadowOf(route).getNextStartedActivityForResult();
        MainSearchActivity goal = open(ask.intent, MainSearchActivity_.class);
        await(() -> rows(goal, R.id.addressResultLv) == 1);
        tap(goal, R.id.addressResultLv, 0);
        // The start already is my position, so picking it as goal is refused with a toast and the
        // search stays open.
        assertEquals("亲,起点和终点不能相同哦!", ShadowToast.getTextOfLatestToast());
        assertFalse(goal.isFinishing());
        goal.search_edit.setText("london");
        await(() -> rows(goal, R.id.searchResultLv) == 2);
        tap(goal, R.id.searchResultLv, 0);
        await(goal::isFinishing);
        shadowOf(route).receiveResult(ask.intent, shadowOf(goal).getResultCode(), shadowOf(goal).getResultIntent());
        // The goal is looked up asynchronously, so the test waits for London's latitude to reach
        // the web view's URL.
        await(() -> url(route.addressWebViewtLv).contains("\"destinationLat\":\"51.5074\""));
        // Start is the position set above, goal London's details, and travel DRIVING because the
        // car button starts checked.
        assertTrue(url(route.addressWebViewtLv), url(route.addressWebViewtLv).contains("/p_lineMapSelect?param={\"startLat\":\"48.85\","
                + "\"startLng\":\"2.35\",\"destinationLat\":\"51.5074\",\"destinationLng\":\"-0.1278\",\"travel\":\"DRIVING\"}&systemParam="));

        assertTrue(route.carRb.isChecked());
        route.findViewById(R.id.walkRb).performClick();
        // Changing the mode calls into the loaded page with the same four numbers rather than
        // reloading it.
        assertEquals("javascript:checkDirectionsToShow(48.85,2.35,51.5074,-0.1278,\"WALKING\")", url(route.addressWebViewtLv));
        route.findViewById(R.id.switchLl).performClick();
        // The switch swaps both the coordinates passed to the page and the text of the two fields.
        assertEquals("javascript:checkDirectionsToShow(51.5074,-0.1278,48.85,2.35,\"WALKING\")", url(route.addressWebViewtLv));
        assertEquals("London,United Kingdom", text(route, R.id.startingPointEt));

        page(route.addressWebViewtLv, "getMapLineNum", "{\"lineNum\":2}");
        Intent line = started(route);
        assertEquals(2, line.getIntExtra("lineNum", 0));
        assertEquals("WALKING", ((Route) line.getSerializableExtra("route")).type);
        assertEquals("48.85", ((Route) line.getSerializableExtra("route")).myLatitude);
    }

    @Test
    public void routeDetailsShowTheLineRedrawAndFollowTheFix() throws Exception {
        Route r = new Route();
        r.starting = "我的位置";
        r.startLat = "48.85";
        r.startLng = "2.35";
        r.destination = "London";
        r.destinationLat = "51.5074";
        r.destinationLng = "-0.1278";
        r.myLatitude = "48.85";
        r.myLongitude = "2.35";
        r.type = "TRANSIT";
        ENavigate.startRouteDetailsActivity(host, r, 2);
        RouteDetailsActivity details = open(started(host), RouteDetailsActivity_.class);
        WebView wv = details.mainWv;
        // The details URL carries the coordinates as strings, lineNum as a number and the travel
        // mode.
        assertTrue(url(wv), url(wv).contains("/p_lineMap?param={\"startLat\":\"48.85\",\"startLng\":\"2.35\",\"destinationLat\":\"51.5074\","
                        + "\"destinationLng\":\"-0.1278\",\"myLatitude\":\"48.85\",\"myLongitude\":\"2.35\",\"lineNum\":2,\"travel\":\"TRANSIT\"}"));
        // TRANSIT checks the bus button.
        assertTrue(details.busRb.isChecked());
        details.walkRb.performClick();
        // Walking redraws through the page with both names and all coordinates as strings, not
        // through a new URL.
        assertEquals("javascript:calculateAndDisplayRoute(\"我的位置\",\"48.85\",\"2.35\",\"London\",\"51.5074\",\"-0.1278\",\"WALKING\")", url(wv));
        fix(48.86, 2.35);
        // A new position, 48.86/2.35, is forwarded to the open page as numbers.
        assertEquals("javascript:changePositionFromClient(48.86,2.35)", url(wv));
    }

    @Test
    public void nearbyCategoriesListResultsAndOpenOneOnLabel() throws Exception {
        ENavigate.startCircumSearchActivity(host, new Gson().fromJson(PARIS, AddressNode.class));
        CircumSearchActivity nearby = open(started(host), CircumSearchActivity_.class);
        // The search field names the place passed in.
        assertEquals("在“Paris”附近搜索", text(nearby, R.id.search_edit));
        assertTrue(url(nearby.mainWv).contains("/p_nearbyCondition?systemParam={\"deviceType\":\"android\",\"version\":\"2.1.4\"}"));
        // The page's category callback opens the result list with a Near whose types is
        // restaurant.
        page(nearby.mainWv, "getNearbySearchTypes", "{\"types\":\"restaurant\",\"name\":\"美食\"}");
        Intent next = started(nearby);
        assertEquals("restaurant", ((Near) next.getSerializableExtra("near")).types);
        CircumSearchListActivity list = open(next, CircumSearchListActivity_.class);
        assertEquals("美食", text(list, R.id.search_edit));
        // The result search is centred on the place's looked-up coordinates, not on any device
        // position.
        assertTrue(url(list.mainWv).contains("/p_nearbySearch?param={\"longitude\":2.3522,\"latitude\":48.8566,\"types\":\"restaurant\"}&systemParam="));

        String result = "{\"index\":0,\"places\":[" + PARIS + "]}";
        page(list.mainWv, "setPlaceidNearbySearchResults", result);
        // Without a position the page's result is passed on exactly as received.
        assertEquals("no fix: the pick opens as it is", result, started(list).getStringExtra("param"));
        fix(48.85, 2.35);
        page(list.mainWv, "setPlaceidNearbySearchResults", result);
        String param = started(list).getStringExtra("param");
        // With a position the param gains it, as the strings "2.35" and "48.85".
        assertTrue(param, param.contains("\"longitude\":\"2.35\",\"latitude\":\"48.85\""));
    }

    @Test
    public void favouritesListEveryKindAndOpenOneOnLabel() throws Exception {
        AddressBase[] kinds = {new Gson().fromJson(PARIS, AddressNode.class), new Gson().fromJson(HOUSE, HouseMini.class),
                new Gson().fromJson(EIFFEL, Scenic.class)};
        for (AddressBase kind : kinds) {
            // Latitude is zeroed on every kind, so whether a favourite opens directly or is looked
            // up first decides what its intent carries.
            kind.latitude = 0;
            db.insert(App.IMEI, kind);
        }
        CollectLocationListActivity favourites = open(new Intent(), CollectLocationListActivity_.class);
        assertEquals(3, rows(favourites, R.id.collectListLv));
        tap(favourites, R.id.collectListLv, 1);
        Intent house = started(favourites);
        assertEquals("西湖边的小院", house.getStringExtra("passName"));
        // The house opens straight on Label, typed as a house.
        assertTrue(house.getStringExtra("param").contains("\"type\":\"house\""));
        // a place goes through its details first, for its position
        tap(favourites, R.id.collectListLv, 0);
        await(() -> shadowOf(favourites).peekNextStartedActivity() != null);
        String param = started(favourites).getStringExtra("param");
        // The place's intent has the looked-up latitude 48.8566, not the zeroed one.
        assertTrue(param, param.contains("\"latitude\":48.8566,\"longitude\":2.3522"));
    }

    @Test
    public void aHistoryRowTappedBeforeTheSearchRepliesOpensThatRow() throws Exception {
        Object[] recorded = new Object[1];
        ReqUtil.addMapHistory(host, (tag, object) -> recorded[0] = object, 0, 0, 0, 0, 0, new Gson().fromJson(PARIS, AddressNode.class), null);
        await(() -> recorded[0] != null);
        MainSearchActivity search = open(new Intent(), MainSearchActivity_.class);
        // The history load has filled the list, so row 0 exists to be read and later tapped.
        await(() -> rows(search, R.id.addressResultLv) > 0);
        AddressBase row = (AddressBase) ((ListView) search.findViewById(R.id.addressResultLv)).getItemAtPosition(0);
        List<Runnable> held = new ArrayList<>();
        // Held from here, so the search for "paris" cannot reply before the tap.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        search.search_edit.setText("paris");
        tap(search, R.id.addressResultLv, 0);
        held.forEach(Runnable::run);
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        // The opened screen shows the tapped history row, not a search result that came in later.
        assertEquals(row.getTitle(), started(search).getStringExtra("passName"));
    }

    @Test
    public void aFavouriteTappedBeforeAPlacesDetailsArriveOpensAlone() throws Exception {
        db.insert(App.IMEI, new Gson().fromJson(PARIS, AddressNode.class));
        db.insert(App.IMEI, new Gson().fromJson(HOUSE, HouseMini.class));
        CollectLocationListActivity favourites = open(new Intent(), CollectLocationListActivity_.class);
        // Row order is not assumed; the place's index is found from the adapter and the house
        // takes the other of rows 0 and 1.
        int place = ((ListView) favourites.findViewById(R.id.collectListLv)).getAdapter().getItem(0) instanceof AddressNode ? 0 : 1;
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // The place's details request is held, so this tap cannot finish before the house is
        // tapped.
        tap(favourites, R.id.collectListLv, place);
        tap(favourites, R.id.collectListLv, 1 - place);
        // The house opens at once, without waiting for the place.
        assertEquals("西湖边的小院", started(favourites).getStringExtra("passName"));
        held.forEach(Runnable::run);
        idle();
        // The place's details, arriving later, start nothing: the later tap won.
        assertNull(shadowOf(favourites).getNextStartedActivity());
    }

    @Test
    public void closedScreensStopTheirLocationUpdates() {
        // Label and route details are opened through ENavigate so their intents carry the extras
        // they read on create.
        ENavigate.startLabelActivity(host, "Paris", "{\"index\":0,\"places\":[" + PARIS + "]}", null);
        Intent label = started(host);
        Route r = new Route();
        r.type = "WALKING";
        ENavigate.startRouteDetailsActivity(host, r, 1);
        Intent details = started(host);
        // Each screen is taken from setup through pause and stop to destroy.
        Robolectric.buildActivity(WorldMapActivity_.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(LabelActivity_.class, label).setup().pause().stop().destroy();
        Robolectric.buildActivity(RouteDetailsActivity_.class, details).setup().pause().stop().destroy();
        Robolectric.buildActivity(RouteActivity_.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(MainSearchActivity_.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(CollectLocationListActivity_.class).setup().pause().stop().destroy();
        // Once all six screens are destroyed, no location listener is left registered.
        assertTrue(shadowOf(host.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }
}
