/*
 * Starts MainActivity and checks the App singleton, its IMEI copies and the version constants. It
 * then checks that each listed native module is registered under a name that matches its own
 * getName.
 */
package me.onehome.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.onehome.map.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void launcherStartsAppAndReactHostWithTheAppsModules() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App app = (App) activity.getApplication();
        assertSame(app, App.getApp());
        assertEquals(Constants.IMEI, App.IMEI);
        assertEquals(App.IMEI, app.getAppData().IMEI);
        assertEquals("2.1.4", Constants.VERSIONNAME);
        assertEquals(14, Constants.VERSIONCODE);

        // The context must already exist after setup(); if it is null, the next line throws.
        ReactContext context = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertSame(activity, context.getCurrentActivity());
        for (String name : new String[] {"NetRequest", "PollRequest", "AndroidLocation", "Transmission",
                "ReactEventListener", "PhotoPicker", "UmengShare", "UmengAnalytics"}) {
            assertNotNull(name, context.getNativeModule(name));
            // A module registered under one name but reporting another fails here.
            assertEquals(name, context.getNativeModule(name).getName());
        }
    }
}
