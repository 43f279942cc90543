/*
 * Shared set-up for the screen job tests. setUp starts a BackendServer on a free port, points
 * EAPIConsts at it and writes one device id to both App.IMEI and the app data. It also grants
 * location permissions, builds a plain host Activity and clears that device's collect table. The
 * helpers simulate a location update, drain the main looper, poll until a condition holds, open a
 * screen from a caller's intent, call the page's "Android" bridge, and read views or the next
 * started intent. tearDown stops the server, restores the default server and clears the global
 * user that tests set.
 */
package me.onehome.map.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.utils.http.EAPIConsts;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Set-up and helpers of the ui screens' job tests: the backend stand-in, a device id, location fixes, the page's side. */
abstract class UiJobs {

    /**
     * JSON card data handed to the page callbacks. Their ids (pl-paris, 101, sc-eiffel) are the
     * keys the tests look up in the collect table.
     */
    static final String PARIS = "{\"place_id\":\"pl-paris\",\"name\":\"Paris\",\"type\":\"place\",\"latitude\":48.8566,"
            + "\"longitude\":2.3522,\"formatted_address\":\"Paris, France\"}";
    static final String HOUSE = "{\"id\":101,\"title\":\"西湖边的小院\",\"pricePerNight\":\"320.5\",\"newUrl\":\"house101_1.jpg\","
            + "\"latitude\":30.2592,\"longitude\":120.1306}";
    static final String EIFFEL = "{\"id\":\"sc-eiffel\",\"name\":\"Eiffel Tower\",\"cityName\":\"Paris\",\"mark\":9.2,\"rank\":1,"
            + "\"latitude\":48.8584,\"longitude\":2.2945}";

    BackendServer server;
    Activity host;
    CollectLocationDBManager db;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        EAPIConsts.setServer("http://127.0.0.1:" + server.port() + "/");
        // The chained assignment gives App.IMEI and the app data the same id, so code reading
        // either one sees it.
        App.IMEI = App.getApp().getAppData().IMEI = "ui-device";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        db = CollectLocationDBManager.getInstance(host);
        // Clears rows this device collected in earlier tests, so counts such as query(...).size()
        // start at zero.
        db.clearTable(App.IMEI);
    }

    @After
    public void tearDown() {
        server.stop();
        EAPIConsts.setServer(EAPIConsts.DEFAULT_SERVER);
        OneHomeGlobals.userBean = null;
    }

    /** A network fix of the device, past the screens' one-second update interval. */
    static void fix(double lat, double lng) {
        // Moving the clock forward two seconds first keeps each update more than the one-second
        // interval after the last.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The time and elapsed time are taken after advancing the clock, so the location carries
        // the moved clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow hands the location to registered listeners; idle() then runs whatever they
        // posted to the main looper.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (server replies arrive from a background thread). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // There is a 20-second wall-clock limit. Sleeping 5 ms between idles gives the background
        // reply thread time to post its result.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no reply");
            idle();
            Thread.sleep(5);
        }
    }

    /** Opens the ui screen cls with the extras of the intent that a caller built. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent callers, Class<? extends T> cls) {
        // new Intent(callers) copies the caller's extras; setClass then swaps the component to cls
        // while keeping them.
        T activity = (T) Robolectric.buildActivity(cls, new Intent(callers).setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        idle();
        return activity;
    }

    /** The page calls method(arg) on the screen's "Android" object. */
    static void page(WebView webView, String method, String arg) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        // The bridge method is looked up by name with one String parameter. setAccessible lets the
        // reflective call through even when the bridge's class is not public.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
        idle();
    }

    static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The intent that clicking view id on from started. */
    static Intent click(Activity from, int id) {
        // performClick runs the listener right away; idle() then runs anything it posted before
        // the started intent is read.
        from.findViewById(id).performClick();
        idle();
        return started(from);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen. A null result fails with "nothing started".
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }
}
