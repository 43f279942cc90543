/*
 * Starts MainActivity through Robolectric's setup and takes the current ReactContext from the
 * App's React Native host. A listener records every JS event the native side emits as a name and
 * data pair. Tests fetch native modules by name, filter the recorded events by name, and use await
 * to idle the main looper until a condition holds or 10 s pass.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import me.onehome.map.App;
import me.onehome.map.MainActivity;

/** Test helper: the app started from its launcher, with the JS side's event listener. */
public class RnHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ReactContext context;
    /**
     * Copy-on-write, so events added from other threads while a test iterates cause no
     * ConcurrentModificationException; each entry is {name, data}.
     */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();

    public RnHost(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        context = ((App) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        context.addJSEventListener((name, data) -> events.add(new Object[] {name, data}));
    }

    /**
     * A null intent leaves the launch intent to Robolectric's default.
     */
    public RnHost() {
        this(null);
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        return (T) context.getNativeModule(name);
    }

    /** Data of the events named name so far. */
    public List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        for (Object[] e : events) {
            if (name.equals(e[0])) {
                found.add(e[1]);
            }
        }
        return found;
    }

    /** Runs the main looper until count events named name have come, or fails after 10 s. */
    public List<Object> await(String name, int count) {
        return await(() -> events(name).size() >= count, () -> events(name));
    }

    /**
     * The condition is checked before any idling, so one already met returns at once; otherwise
     * each pass idles the main looper and sleeps 20 ms so other threads can progress, and fail
     * ends the wait after 10 s.
     */
    public static <T> T await(java.util.function.BooleanSupplier done, java.util.function.Supplier<T> result) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return result.get();
    }
}
