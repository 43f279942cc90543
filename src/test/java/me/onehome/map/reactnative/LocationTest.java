/*
 * Drives location tracking under Robolectric, from the AndroidLocation module through to JS. The
 * module starts with a 100 m distance filter, the service it asks for is started by hand, and
 * simulated fixes go through the system LocationManager. The test checks which fixes reach JS as
 * "location" events, and that both the module and Transmission answer getLocation with the last
 * reported fix. It also checks that no further events arrive after stopLocation and the service's
 * destruction.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import me.onehome.map.reactnative.common.LocationModules;
import me.onehome.map.reactnative.common.Transmission;
import me.onehome.map.reactnative.location.LocationService;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /** A fix of the device, one scan span (5 s) after the last one. */
    private static Location fix(String provider, double lat, double lng) {
        // The shadow clock moves forward before each fix is stamped, so every fix carries a later
        // elapsed-realtime and wall time than the one before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Location location = new Location(provider);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void movesBeyondTheDistanceFilterReachJsAndGetLocationAnswersTheLastFix() {
        RnHost host = new RnHost();
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationModules module = host.module("AndroidLocation");
        WritableMap option = new WritableNativeMap();
        option.putString("distanceFilter", "100");
        module.startLocation(option);

        // Android's part: start the service that the module asked for.
        Intent start = shadowOf(host.activity.getApplication()).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        // Creates the service and delivers the start intent with flags 0 and start id 1, as the
        // system would after startService.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);

        LocationManager manager = (LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE);
        // The first fix is reported as it is, with nothing before it to measure against.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.8566, 2.3522));
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.8570, 2.3522)); // about 45 m
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.8700, 2.3522)); // satellite fix: not taken
        // 48.8566 to 48.8590 is 0.0024 degrees of latitude, about 0.0024 × 111 km ≈ 267 m, above
        // the 100 m filter; the 0.0004-degree step before it falls under the filter.
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.8590, 2.3522)); // about 270 m
        // Deliveries posted to the main looper run only when it is idled, so events are read only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> moves = new ArrayList<>();
        for (Object e : host.events("location")) {
            moves.add(((ReadableMap) e).getDouble("latitude") + "," + ((ReadableMap) e).getDouble("longitude"));
        }
        // Double.toString prints 48.8590 as 48.859, hence the shorter string.
        assertEquals(List.of("48.8566,2.3522", "48.859,2.3522"), moves);

        List<Object> answer = new ArrayList<>();
        // Each callback gets the last fix as its first argument: the module's reply lands at index
        // 0 and the Transmission reply at index 1.
        module.getLocation(args -> answer.add(args[0]));
        ((Transmission) host.module("Transmission")).getLocation(args -> answer.add(args[0]));
        assertEquals(48.859, ((ReadableMap) answer.get(0)).getDouble("latitude"), 1e-9);
        assertEquals(2.3522, ((ReadableMap) answer.get(1)).getDouble("longitude"), 1e-9);

        module.stopLocation();
        assertEquals(LocationService.class.getName(),
                shadowOf(host.activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.9, 2.3522));
        shadowOf(Looper.getMainLooper()).idle();
        // The fix sent after stopping adds nothing, so the count stays at the two events seen
        // before.
        assertEquals(2, host.events("location").size());
    }
}
