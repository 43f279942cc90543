/*
 * Checks how a tapped notification reaches JS as a "Mapnotification" event. A tap that launches
 * the app is held until JS reports componentDidMount and is then sent exactly once. A tap that
 * arrives through newIntent on a running activity is sent at once, but only when its
 * userInteraction flag is true. Each tap is an intent whose "notification" bundle carries the
 * message and the flag.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.onehome.map.MainActivity;
import me.onehome.map.reactnative.common.ReactEventListener;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static Intent tap(String message, boolean userInteraction) {
        Bundle notification = new Bundle();
        notification.putString("message", message);
        notification.putBoolean("userInteraction", userInteraction);
        return new Intent().putExtra("notification", notification);
    }

    /**
     * Sends the componentDidMount event through the ReactEventListener module, then idles the main
     * looper so any emission it posts has run.
     */
    private static void componentDidMount(RnHost host) {
        WritableMap event = new WritableNativeMap();
        event.putString("eventname", "componentDidMount");
        ((ReactEventListener) host.module("ReactEventListener")).sendNativeEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coldStartTapWaitsForComponentDidMountAndGoesOutOnce() {
        RnHost host = new RnHost(tap("cold", true).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(host.events("Mapnotification").isEmpty());
        componentDidMount(host);
        // A second mount must not send the held notification again.
        componentDidMount(host);
        assertEquals(1, host.events("Mapnotification").size());
        assertEquals("cold", ((ReadableMap) host.events("Mapnotification").get(0)).getString("message"));
    }

    @Test
    public void tapWhileRunningGoesOutAtOnceAndOnlyWithUserInteraction() {
        RnHost host = new RnHost();
        host.controller.newIntent(tap("seen", false));
        host.controller.newIntent(tap("warm", true));
        assertEquals(1, host.events("Mapnotification").size());
        assertEquals("warm", ((ReadableMap) host.events("Mapnotification").get(0)).getString("message"));
        componentDidMount(host);
        assertEquals(1, host.events("Mapnotification").size());
    }
}
