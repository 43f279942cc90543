package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;
import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.BeanUser;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the screen tests share: the backend stand-in, a host screen to start from, waiting, a login and the page's side. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    protected BackendServer server;
    protected Activity host;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        EAPIConsts.setServer("http://127.0.0.1:" + server.port() + "/");
        OneHomeGlobals.userBean = null;
        App.IMEI = "device-1";   // the emulated phone reports no device id
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        EAPIConsts.setServer(EAPIConsts.DEFAULT_SERVER);
        OneHomeGlobals.userBean = null;
    }

    /** Runs the main looper until done holds: replies come from request threads. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with this text. */
    static void toast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The map a numbered request handed back. */
    static Map<?, ?> reply(Consumer<IBindData> request) {
        Object[] got = new Object[1];
        request.accept((tag, o) -> got[0] = o);
        await(() -> got[0] != null);
        return (Map<?, ?>) got[0];
    }

    /** What a pooled request handed to its handler on success. */
    static Object ok(Consumer<AsyTaskHandler> request) {
        Object[] got = new Object[2];
        request.accept(new AsyTaskHandler() {
            @Override public void NtstatusSuccessful(String method, Object o) { got[0] = o; }
            @Override public void NtstatusReturnError(String method, String reason) { got[1] = reason; }
            @Override public void NtstatusAbnormalError(String method, int code) { got[1] = code; }
            @Override public void NtstatusNormalOperate(int type, Object o) { }
        });
        await(() -> got[0] != null || got[1] != null);
        assertNull(got[1]);
        return got[0];
    }

    /** Registers the phone with the code the server sent and logs in, leaving the user as the login screen does. */
    BeanUser logIn(String phone) {
        String vsid = (String) reply(b -> ReqUtil.userSendVerifyCode_v2(host, b, phone, 1, "0086")).get("vsid");
        reply(b -> ReqUtil.register_v2(host, b, vsid, phone, "secret", server.lastCode(phone), "0086", phone));
        return OneHomeGlobals.userBean = (BeanUser) reply(b -> ReqUtil.userLoginCommon(host, b, phone, "secret", "0086")).get("User");
    }

    /** Opens the screen the intent names as the system does, and runs what it posted. */
    static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen that from started next, which must be of class cls. */
    static Intent started(Activity from, Class<?> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (cls != null) assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Calls the page's bridge "Android" as the page's script would. */
    static Object page(WebView webView, String method, String json) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("Android");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        Object result = m.invoke(bridge, json);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Clicks a button of the prompt the screen shows. */
    static void prompt(FragmentActivity screen, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        screen.getSupportFragmentManager().findFragmentByTag("PromptFragment").getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
