/*
 * Walks route planning and the nearby search through their screens as a user would, using
 * JobTest's helpers: locate starts the location service and feeds a fix, next opens whatever
 * screen the previous one started, and page calls a screen's Android bridge as its web page would.
 * Most checks read the last URL a WebView loaded, since these screens answer the page by loading
 * javascript calls or new page URLs. A fix has to come before a route's "我的位置" end is picked so
 * that its coordinates are known, and the nearby test shows that a result picked before any fix
 * starts nothing.
 */
package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.fragment.CollectFragment;
import me.onehome.map.fragment.RecordFragment;
import me.onehome.map.fragment.SearchFragment;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.http.EAPIConsts;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs of route planning (picking its ends in search, the options page, a line's details) and of the nearby search. */
public class RouteJobsTest extends JobTest {

    /**
     * The shared destination and search centre; its coordinates and name reappear in the expected
     * URLs and javascript calls.
     */
    static Scenic eiffel() {
        Scenic eiffel = new Scenic();
        eiffel.id = "sc-eiffel";
        eiffel.name = "Eiffel Tower";
        eiffel.latitude = 48.8584;
        eiffel.longitude = 2.2945;
        return eiffel;
    }

    @Test
    public void endsPickedInSearchComeBackToTheRouteWhichShowsItsOptions() {
        // The first fix is fed before the route opens, so "我的位置" resolves to 48.8606, 2.3376 in
        // the URLs below.
        locate(48.8606, 2.3376);
        ENavigate.startRouteActivity(host);
        RouteActivity_ route = next(host, RouteActivity_.class);
        WebView options = route.findViewById(R.id.addressWebViewtLv);
        route.findViewById(R.id.startingPointEt).performClick();
        MainSearchActivity_ search = next(route, MainSearchActivity_.class);
        pick(list(search, RecordFragment.class), "我的位置");
        assertTrue(search.isFinishing());
        // The picked start reaches the route screen only after the search screen finishes, so the
        // field's text is awaited.
        await(() -> "我的位置".equals(((EditText) route.findViewById(R.id.startingPointEt)).getText().toString()));

        route.findViewById(R.id.goalPointEt).performClick();
        MainSearchActivity_ end = next(route, MainSearchActivity_.class);
        pick(list(end, RecordFragment.class), "我的位置");
        // Picking "我的位置" for both ends is refused with a toast and leaves the search screen open.
        assertEquals("亲,起点和终点不能相同哦!", ShadowToast.getTextOfLatestToast());
        assertFalse(end.isFinishing());
        ((EditText) end.findViewById(R.id.searchEdit)).setText("paris");
        await(() -> list(end, SearchFragment.class).getAdapter().getCount() == 4);
        pick(list(end, SearchFragment.class), "Paris,France");
        await(() -> url(options) != null);
        assertTrue(end.isFinishing());
        // Only the part before systemParam is compared; travel is DRIVING until another mode is
        // chosen.
        assertEquals(EAPIConsts.WEB_BASE_URL + "map2.1.4/p_lineMapSelect?param={\"startLat\":\"48.8606\",\"startLng\":\"2.3376\","
                + "\"destinationLat\":\"48.8566\",\"destinationLng\":\"2.3522\",\"travel\":\"DRIVING\"}", url(options).split("&systemParam=")[0]);
        // The picked search result lands in this device's history as the single entry.
        await(() -> HistoryLocationDBManager.getInstance(route).query(App.IMEI).size() == 1);

        route.findViewById(R.id.walkRb).performClick();
        // Changing mode reruns the directions through a javascript call with the same ends rather
        // than reloading the page.
        assertEquals("javascript:checkDirectionsToShow(48.8606,2.3376,48.8566,2.3522,\"WALKING\")", url(options));
    }

    @Test
    public void aLineOfTheOptionsOpensItsDetailsWhichFollowModeAndDevice() throws Exception {
        locate(48.8606, 2.3376);
        ENavigate.startRouteActivity(host, eiffel());
        RouteActivity_ route = next(host, RouteActivity_.class);
        route.findViewById(R.id.startingPointEt).performClick();
        pick(list(next(route, MainSearchActivity_.class), RecordFragment.class), "我的位置");
        WebView options = route.findViewById(R.id.addressWebViewtLv);
        await(() -> url(options) != null);
        page(options, "getMapLineNum", "{\"lineNum\":2}");
        RouteDetailsActivity_ details = next(route, RouteDetailsActivity_.class);
        WebView line = details.findViewById(R.id.mainWv);
        assertEquals("javascript:calculateAndDisplayRoute(\"我的位置\",\"48.8606\",\"2.3376\",\"Eiffel Tower\",\"48.8584\",\"2.2945\",\"DRIVING\")", url(line));
        details.findViewById(R.id.walkRb).performClick();
        assertTrue(url(line), url(line).endsWith("\"WALKING\")"));
        page(line, "calculateAndDisplayRoute", "{\"type\":\"forPosition\"}");
        // A forPosition request is answered with the current fix, on the lineMap.
        assertEquals("javascript:setMapsByLatlng(48.8606,2.3376,'lineMap')", url(line));
        fix(48.8584, 2.2945);
        // A new fix is passed on to the open details page as a position change.
        assertEquals("javascript:changePositionFromClient(48.8584,2.2945)", url(line));
    }

    @Test
    public void nearbyLoadsCategoriesThenResultsAndAPickOpensTheLabelOnThatResult() throws Exception {
        ENavigate.startCircumSearchActivity(host, eiffel());
        CircumSearchActivity_ nearby = next(host, CircumSearchActivity_.class);
        WebView page = nearby.findViewById(R.id.mainWv);
        assertTrue(url(page), url(page).startsWith(EAPIConsts.WEB_BASE_URL + "map2.1.4/p_nearbyCondition?systemParam="));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url(page)));   // loaded once, by the screen
        page(page, "getNearbySearchTypes", "{\"data\":{\"types\":\"restaurant\",\"name\":\"餐厅\"}}");
        // Choosing a category loads the results page around the scenic's coordinates and writes
        // the category name into the search field.
        assertTrue(url(page), url(page).startsWith(EAPIConsts.WEB_BASE_URL
                + "map2.1.4/p_nearbySearch?param={\"longitude\":2.2945,\"latitude\":48.8584,\"types\":\"restaurant\"}"));
        assertEquals("餐厅", ((EditText) nearby.findViewById(R.id.search_edit)).getText().toString());

        String result = "{\"data\":{\"index\":0,\"places\":[{\"place_id\":\"pl-rivoli\",\"name\":\"Rue de Rivoli\",\"type\":\"place\","
                + "\"formatted_address\":\"Rue de Rivoli, Paris, France\"}]}}";
        page(page, "setPlaceidNearbySearchResults", result);
        assertNull(shadowOf(nearby).getNextStartedActivity());   // no fix yet
        locate(48.8606, 2.3376);
        page(page, "setPlaceidNearbySearchResults", result);
        // After a fix, the same result opens the label screen with a popup titled by the place
        // name.
        LabelActivity_ label = next(nearby, LabelActivity_.class);
        assertEquals("Rue de Rivoli", popupTitle(label));
    }

    @Test
    public void aFavouriteHouseBecomesTheRoutesStart() {
        // A non-null user is set before the search screen's favourites page is opened.
        OneHomeGlobals.userBean = new BeanUser();
        HouseMini house = new HouseMini();
        house.id = 101;
        house.title = "西湖边的小院";
        house.latitude = 30.2592;
        house.longitude = 120.1306;
        // The house goes into the local favourites store, so it shows on that page and its
        // coordinates become the route's start, checked against the scenic's latitude as
        // destination.
        CollectLocationDBManager.getInstance(host).insert(App.IMEI, house);
        ENavigate.startRouteActivity(host, eiffel());
        RouteActivity_ route = next(host, RouteActivity_.class);
        route.findViewById(R.id.startingPointEt).performClick();
        MainSearchActivity_ search = next(route, MainSearchActivity_.class);
        search.findViewById(R.id.collect).performClick();
        pick(list(search, CollectFragment.class), "西湖边的小院");
        assertTrue(search.isFinishing());
        WebView options = route.findViewById(R.id.addressWebViewtLv);
        await(() -> url(options) != null);
        assertTrue(url(options), url(options).contains("{\"startLat\":\"30.2592\",\"startLng\":\"120.1306\",\"destinationLat\":\"48.8584\""));
    }
}
