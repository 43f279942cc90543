package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.DBHelper;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.fragment.PopupFragment;
import me.onehome.map.reactnative.location.LocationService;
import me.onehome.map.service.ObserverLocation;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Set-up shared by the job tests: the backend stand-in, this device's id, and the Android host's steps. */
public abstract class JobTest extends Screens {

    @Override
    @Before
    public void startServer() throws Exception {
        // the app's singletons hold the databases and listeners of earlier tests' applications
        for (Class<?> c : new Class<?>[]{DBHelper.class, CollectLocationDBManager.class, HistoryLocationDBManager.class, ObserverLocation.class})
            for (Field f : c.getDeclaredFields())
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        for (String anchor : new String[]{"latitude", "longitude"}) {
            Field f = LocationService.class.getDeclaredField(anchor);
            f.setAccessible(true);
            f.setDouble(null, 0);
        }
        super.startServer();
    }

    /** Runs the main looper until done holds (requests answer on their own threads); idles before each check. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("timed out");
    }

    /** The screen that from started next (of class cls), opened as Android opens it. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Runs the service of class cls that the app started, as Android runs it. */
    static <T extends Service> T runStarted(Class<T> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(cls.getName()))
                return Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** The label popup the screen shows now (null when none). */
    static PopupFragment popup(FragmentActivity screen) {
        PopupFragment shown = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof PopupFragment && f.isVisible()) shown = (PopupFragment) f;
        return shown;
    }

    static String popupTitle(FragmentActivity screen) {
        return ((TextView) popup(screen).getView().findViewById(R.id.title)).getText().toString();
    }

    static void clickPopup(FragmentActivity screen, int id) {
        popup(screen).getView().findViewById(id).performClick();
    }

    /** This device's collects ("CollectList") and history ("HistoryList") on the server, read as the app reads them. */
    @SuppressWarnings("unchecked")
    Map<String, Object> serverLists() {
        Object[] got = new Object[1];
        ReqUtil.getMapCollectAndHistory(host, (tag, reply) -> got[0] = reply, App.IMEI);
        await(() -> got[0] != null);
        return (Map<String, Object>) got[0];
    }

    static String url(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The location service that the map starts gets its first fix. */
    static void locate(double lat, double lng) {
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        fix(lat, lng);
    }

    /** The next screen that from starts, once it has started. */
    static Intent started(Activity from) {
        Intent[] got = new Intent[1];
        await(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        return got[0];
    }

    /** The list of the screen's page (fragment) of class cls. */
    static ListView list(FragmentActivity screen, Class<? extends Fragment> cls) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return f.getView().findViewById(R.id.listView);
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** Taps the row titled title, as the list hands a tap on it on. */
    static void pick(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(row.findViewById(R.id.title) != null ? R.id.title : R.id.addressTitleTv);
            if (text.getText().toString().equals(title)) {
                if (!list.performItemClick(row, i, i)) row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    /** A device fix as the location service gets it (network provider). */
    static void fix(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));   // the service asks every 5 s
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
