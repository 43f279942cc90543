/*
 * Exercises the search screen and the label map it opens, driving them as a user would. Each test
 * opens MainSearchActivity_ through ENavigate and types, picks rows or clicks views. Results are
 * checked in three places: the intent of the next started screen, the local
 * HistoryLocationDBManager and CollectLocationDBManager tables keyed by App.IMEI, and the server's
 * HistoryList and CollectList. Local and server writes happen in the background, so they are
 * polled with await rather than asserted at once. OneHomeGlobals.userBean is static, and whether
 * it is null decides if collect acts or sends the user to login.
 */
package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.fragment.CollectFragment;
import me.onehome.map.fragment.RecordFragment;
import me.onehome.map.fragment.SearchFragment;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.service.GetMapCollectAndHistoryService_;
import me.onehome.map.ui.activity.UserLoginActivity_;
import me.onehome.map.utils.http.EAPIConsts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs of the search screen (keyword search, history and collect tabs) and of the label map it opens. */
public class SearchJobsTest extends JobTest {

    /**
     * Set by openSearch and replaced on each call, so a view or list taken from an earlier screen
     * keeps pointing at that screen.
     */
    MainSearchActivity_ search;

    /**
     * Starts the search screen from host the way the app does, then takes the started activity,
     * expecting a MainSearchActivity_.
     */
    void openSearch() {
        ENavigate.startMainSearchActivity(host);
        search = next(host, MainSearchActivity_.class);
    }

    @Test
    public void keywordSearchListsPlacesAndSpotsAndAPickIsRecordedAndOpensTheLabelMap() throws Exception {
        openSearch();
        ((EditText) search.findViewById(R.id.searchEdit)).setText("nowhere");
        // A keyword with no results only raises a toast naming the keyword; waiting here lets it
        // appear before the box is overwritten.
        await(() -> "没有找到“nowhere”".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) search.findViewById(R.id.searchEdit)).setText("paris");
        ListView found = list(search, SearchFragment.class);
        // Places and scenic spots share one adapter, so this count covers both kinds of row.
        await(() -> found.getAdapter().getCount() == 4);   // Paris, Rue de Rivoli, Eiffel Tower, Louvre Museum
        // A scenic pick hands the whole Scenic to LabelActivity_ under "extraAddressBase", checked
        // by its id.
        pick(found, "Eiffel Tower");
        Intent label = started(search);
        assertEquals(LabelActivity_.class.getName(), label.getComponent().getClassName());
        assertEquals("sc-eiffel", ((Scenic) label.getSerializableExtra("extraAddressBase")).id);
        HistoryLocationDBManager history = HistoryLocationDBManager.getInstance(search);
        // The pick is saved to local history in the background, so the count is polled until it
        // reaches one.
        await(() -> history.query(App.IMEI).size() == 1);

        pick(found, "Paris,France");
        label = started(search);
        // A place is not passed as an object: the label screen gets an isCity flag and a JSON
        // string in "param" that must carry the place_id, and that string is the assert message so
        // a failure shows it.
        assertTrue(label.getBooleanExtra("isCity", false));
        assertTrue(label.getStringExtra("param"), label.getStringExtra("param").contains("\"place_id\":\"pl-paris\""));
        await(() -> history.query(App.IMEI).size() == 2);
        // Both picks also reached the server, so its HistoryList matches the two local rows.
        assertEquals(2, ((List<?>) serverLists().get("HistoryList")).size());

        search.findViewById(R.id.back).performClick();   // back to the one map, which clears the screens above it
        Intent map = shadowOf(search).getNextStartedActivity();
        // The started map is checked by its launch mode, read from the manifest through the
        // package manager, not by class name.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, search.getPackageManager().getActivityInfo(map.getComponent(), 0).launchMode);
    }

    @Test
    public void labelShowsTheCityPopupAndItsCollectNearbyRouteAndDetailsActions() throws Exception {
        // A user must be set before the collect clicks, or collect opens login instead.
        OneHomeGlobals.userBean = new BeanUser();
        openSearch();
        ((EditText) search.findViewById(R.id.searchEdit)).setText("paris");
        await(() -> list(search, SearchFragment.class).getAdapter().getCount() == 4);
        pick(list(search, SearchFragment.class), "Paris,France");
        Intent opened = started(search);
        // The label screen is built from the exact intent the search screen started, and setup
        // runs it through create, start and resume.
        LabelActivity_ label = Robolectric.buildActivity(LabelActivity_.class, opened).setup().get();
        WebView page = label.findViewById(R.id.mainWv);
        // The page URL must be the base, the page path and the param string unchanged; everything
        // from "&systemParam=" on is cut off and not compared.
        assertEquals(EAPIConsts.WEB_BASE_URL + "map2.1.4/p_searchPlaceToMap?param=" + opened.getStringExtra("param"), url(page).split("&systemParam=")[0]);
        assertEquals("Paris,France", ((EditText) label.findViewById(R.id.search_edit)).getText().toString());

        CollectLocationDBManager db = CollectLocationDBManager.getInstance(label);
        page(page, "callBack", "{\"type\":\"clickPosition\",\"data\":{\"type\":\"place\",\"zoneLevel\":0,\"place_id\":\"pl-rivoli\","
                + "\"name\":\"Rue de Rivoli\",\"latitude\":48.8606,\"longitude\":2.3376}}");
        clickPopup(label, R.id.collect);
        await(() -> db.queryAddressNode(App.IMEI, "pl-rivoli") != null);
        // This callback's name differs from the popup title asserted next; the route button below
        // carries this name, while the popup shows "Paris".
        String city = "{\"type\":\"clickPosition\",\"data\":{\"type\":\"place\",\"zoneLevel\":1,\"place_id\":\"pl-paris\","
                + "\"name\":\"巴黎\",\"latitude\":48.8566,\"longitude\":2.3522}}";
        page(page, "callBack", city);
        assertEquals("Paris", popupTitle(label));   // the city popup, after collecting a plain place too
        clickPopup(label, R.id.collect);
        await(() -> db.queryAddressNode(App.IMEI, "pl-paris") != null);
        assertEquals(1, db.queryAddressNode(App.IMEI, "pl-paris").zoneLevel);
        assertEquals(2, ((List<?>) serverLists().get("CollectList")).size());

        clickPopup(label, R.id.details);
        Intent details = started(label);
        assertEquals(ScenicDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("isCity", false));
        clickPopup(label, R.id.circum);
        assertEquals("pl-paris", ((AddressNode) started(label).getSerializableExtra("addressBase")).place_id);
        clickPopup(label, R.id.route);
        assertEquals("巴黎", ((AddressBase) started(label).getSerializableExtra("goalAddressBase")).getTitle());
        OneHomeGlobals.userBean = null;
        clickPopup(label, R.id.collect);
        assertEquals(UserLoginActivity_.class.getName(), started(label).getComponent().getClassName());
    }

    @Test
    public void historyAndCollectTabsListTheLocalPlacesOpenThemClearAndUnfavourite() {
        Scenic louvre = new Scenic();
        louvre.id = "sc-louvre";
        louvre.name = "Louvre Museum";
        AddressNode paris = new AddressNode();
        paris.place_id = "pl-paris";
        paris.name = "Paris";
        paris.level = "10";
        paris.latitude = 48.8566;
        paris.longitude = 2.3522;
        // Null handlers mean these posts report to nobody, so their arrival is checked on the
        // server lists instead.
        ReqUtil.addViewScenicCollect(louvre, null);
        ReqUtil.addMapCollect(paris, "0", null, null, null);
        ReqUtil.addMapHistory(null, 0, 0, 0, 0, louvre, null);
        ReqUtil.addMapHistory(null, 0, 0, 0, 0, paris, null);
        await(() -> ((List<?>) serverLists().get("CollectList")).size() == 2 && ((List<?>) serverLists().get("HistoryList")).size() == 2);
        // Runs one start command of the sync service by hand, which copies the server's collects
        // and history into the local tables.
        Robolectric.buildService(GetMapCollectAndHistoryService_.class).create().startCommand(0, 1);
        HistoryLocationDBManager history = HistoryLocationDBManager.getInstance(host);
        CollectLocationDBManager collects = CollectLocationDBManager.getInstance(host);
        await(() -> history.query(App.IMEI).size() == 2 && collects.query(App.IMEI).size() == 2);

        openSearch();
        ListView records = list(search, RecordFragment.class);
        assertEquals(2, records.getAdapter().getCount());
        pick(records, "Louvre Museum");
        assertEquals("sc-louvre", ((Scenic) started(search).getSerializableExtra("extraAddressBase")).id);
        pick(records, "Paris");
        assertEquals("pl-paris", ((AddressNode) started(search).getSerializableExtra("extraAddressBase")).place_id);

        assertEquals(View.VISIBLE, search.findViewById(R.id.loginView).getVisibility());   // not logged in
        search.findViewById(R.id.login).performClick();
        assertEquals(UserLoginActivity_.class.getName(), started(search).getComponent().getClassName());
        // The search screen is opened again after the user is set, so the new screen is built with
        // one.
        OneHomeGlobals.userBean = new BeanUser();
        openSearch();
        search.findViewById(R.id.collect).performClick();
        ListView favourites = list(search, CollectFragment.class);
        assertEquals(2, favourites.getAdapter().getCount());
        pick(favourites, "Paris");
        assertEquals(LabelActivity_.class.getName(), started(search).getComponent().getClassName());
        // Rows are built straight from the adapter with getView, and the Louvre row is found by
        // its title rather than by position.
        for (int i = 0; i < 2; i++) {
            View row = favourites.getAdapter().getView(i, null, favourites);
            if ("Louvre Museum".equals(((TextView) row.findViewById(R.id.addressTitleTv)).getText().toString()))
                row.findViewById(R.id.collectIv).performClick();
        }
        // Unfavouriting removes the row from the local table, the adapter and the server.
        await(() -> collects.queryScenicById(App.IMEI, "sc-louvre") == null);
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals(1, ((List<?>) serverLists().get("CollectList")).size());

        // Taken again from the second search screen, since the earlier list belongs to the first.
        records = list(search, RecordFragment.class);
        // Nothing listens on port 1 of localhost, so the clear request fails to connect.
        EAPIConsts.setServer("http://127.0.0.1:1/");   // no network: the loading view goes again
        ((View) records.getParent()).findViewById(R.id.clear).performClick();
        await(() -> "网络连接异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the child fragment at R.id.relativeLayout inside each RecordFragment
        // must be hidden.
        for (Fragment f : search.getSupportFragmentManager().getFragments())
            if (f instanceof RecordFragment) assertTrue(f.getChildFragmentManager().findFragmentById(R.id.relativeLayout).isHidden());
        EAPIConsts.setServer("http://127.0.0.1:" + server.port() + "/");
        ((View) records.getParent()).findViewById(R.id.clear).performClick();
        // A clear that reaches the server empties the local history, the adapter and the server's
        // HistoryList.
        await(() -> history.query(App.IMEI).isEmpty());
        assertEquals(0, records.getAdapter().getCount());
        assertTrue(((List<?>) serverLists().get("HistoryList")).isEmpty());
    }
}
