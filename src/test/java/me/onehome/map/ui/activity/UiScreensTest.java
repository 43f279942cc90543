/*
 * Tests the start-up splash, account screens, country picker, house list, push, notice polling and
 * messages screen against a BackendServer on a free port. Server state is set up in one of two
 * ways. post() sends JSON as another client would and returns the reply's "result" object. The
 * other way edits server.data() while holding the server's monitor. Tests then open screens from
 * started intents, type, click, and await toasts, started intents, stored rows or server records,
 * idling the main looper while they wait. setUp and tearDown reset the static state the screens
 * share: the device id, the global user, the chat service flag and the server address.
 */
package me.onehome.map.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.activity.GuideActivity_;
import me.onehome.map.activity.WorldMapActivity_;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.ChatMessageLocationDBManager;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.model.BeanHouseItem;
import me.onehome.map.model.BeanUser;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.ui.service.ChatMsgService;
import me.onehome.map.ui.view.ContactItemComparator;
import me.onehome.map.ui.view.ContactItemInterface;
import me.onehome.map.ui.view.CountryItem;
import me.onehome.map.utils.DeviceUtil;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.common.PreferencesUtils;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.view.PageListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowToast;

/** The ui generation's start-up, account, country, house list, push, polling and message jobs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UiScreensTest {

    private BackendServer server;
    private Activity host;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        EAPIConsts.setServer("http://127.0.0.1:" + server.port() + "/");
        App.IMEI = App.getApp().getAppData().IMEI = "dev-ui";
        // userBean is static, so it is cleared here and each test starts as a guest.
        OneHomeGlobals.userBean = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        EAPIConsts.setServer(EAPIConsts.DEFAULT_SERVER);
        // A static flag, reset so that a service start in one test does not carry into the next.
        EAPIConsts.isChatServiceLaunch = false;
        OneHomeGlobals.userBean = null;
    }

    /**
     * Same polling as UiJobs.await, but an InterruptedException is wrapped in an AssertionError so
     * callers need not declare it.
     */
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

    /** Posts JSON to the server as another client would; the reply's result. */
    private JsonObject post(String path, String json) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST once the body is written.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        // Returns the "result" member, or null when the reply has none.
        return reply.getAsJsonObject("result");
    }

    private void register(String prefix, String phone, String password) throws Exception {
        // A code request with isNewUser 1 returns a vsid. Registration then sends that vsid with
        // server.lastCode(phone), the code the server issued, and the nickname "nick"+phone that
        // later asserts compare.
        String vsid = post("onehome/veriCode/sendVeriCode", "{phone:'" + phone + "',isNewUser:1,prefixPhoneNum:'" + prefix + "'}").get("vsid").getAsString();
        post("onehome/register/register", "{phone:'" + phone + "',password:'" + password + "',prefixPhoneNum:'" + prefix
                + "',vsid:'" + vsid + "',veriCode:'" + server.lastCode(phone) + "',nickName:'nick" + phone + "'}");
    }

    private static Intent started(Activity from, Runnable action) {
        // The action runs first, then the started intent is taken, so the action must start a
        // screen synchronously.
        action.run();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The class is read from the intent's component, so only explicit intents can be opened
        // this way.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        T activity = (T) Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view and waits for the toast that the reply brings. */
    private static void clickForToast(Activity a, int id, String toast) {
        // Clearing the toasts first keeps an earlier identical toast from ending the wait right
        // away.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the country picker from the screen, taps the country and hands the result back. */
    private static void pickCountry(Activity from, String name) throws Exception {
        Intent intent = started(from, () -> from.findViewById(R.id.tv_select_country).performClick());
        Activity picker = open(intent);
        ListView list = picker.findViewById(R.id.lv_country);
        // The picker's rows come from the server, so the test waits until some exist.
        await(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks each visible row whose cityName matches; the picker is expected to finish
            // with its result.
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.cityName)).getText().toString()))
                list.getChildAt(i).performClick();
        }
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the opening screen, as the system does
        // after a finish.
        shadowOf(from).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Launches the splash as the push receiver does when the app is not running; where it goes on to. */
    private String splashGoesTo() throws Exception {
        // NEW_TASK and fromWhere 1 match how the push receiver starts the splash.
        Intent intent = new Intent(context, SplashActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("fromWhere", 1);
        Activity splash = open(intent);
        // Waits until the splash has both started its next screen and is finishing;
        // getNextStartedActivity then takes that intent.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashSyncsTheDevicesPlacesThenOpensGuideMapOrLogsInAgain() throws Exception {
        post("onehome/collect/addMapCollect", "{deviceId:'dev-ui',type:'0',placeId:'pl-paris',placeName:'Paris',latitude:48.85,longitude:2.35}");
        post("onehome/history/addMapHistory", "{deviceId:'dev-ui',placeId:'pl-tokyo',placeName:'Tokyo',latitude:35.67,longitude:139.65,level:'10'}");
        // Two rows belong to dev-ui and one to another device. The splash stores only dev-ui's, so
        // history holds just Tokyo.
        post("onehome/history/addMapHistory", "{deviceId:'other',placeId:'pl-london',placeName:'London',latitude:51.5,longitude:-0.12,level:'10'}");

        // The first launch goes to the guide and sets first_launch to false, so the next launch
        // goes to the map.
        assertEquals(GuideActivity_.class.getName(), splashGoesTo());
        assertFalse(PreferencesUtils.getBoolean(context, "first_launch", true));
        assertEquals("Paris", CollectLocationDBManager.getInstance(context).query("dev-ui").get(0).getTitle());
        assertEquals("Tokyo", HistoryLocationDBManager.getInstance(context).query("dev-ui").get(0).getTitle());
        assertEquals(1, HistoryLocationDBManager.getInstance(context).query("dev-ui").size());

        assertEquals(WorldMapActivity_.class.getName(), splashGoesTo());
        // Nothing is saved as a login, so the user stays null.
        assertEquals(null, OneHomeGlobals.userBean);

        register("0086", "13900000001", "pw1");
        JsonObject user = post("onehome/login/login", "{phone:'13900000001',password:'pw1',prefixPhoneNum:'0086'}").getAsJsonObject("User");
        // A saved yyoh and userId make the third launch log in again from them, which fills
        // userBean.
        SPUtils.setString(context, "yyoh", user.get("yyoh").getAsString());
        SPUtils.setInt(context, "userId", user.get("id").getAsInt());
        assertEquals(WorldMapActivity_.class.getName(), splashGoesTo());
        assertEquals("nick13900000001", OneHomeGlobals.userBean.nickName);
        // A login from the splash also sends one saveDeviceIdForMap record.
        await(() -> server.records("saveDeviceIdForMap").size() == 1);   // and its push ids go to the server
    }

    @Test
    public void splashGoesOnWhenTheServerCannotBeReached() throws Exception {
        int port;
        // The socket only reserves a free port and closes it, so nothing listens there and every
        // request fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        EAPIConsts.setServer("http://127.0.0.1:" + port + "/");
        PreferencesUtils.putBoolean(context, "first_launch", false);
        SPUtils.setString(context, "yyoh", "stale");
        SPUtils.setInt(context, "userId", 7);
        // Despite the stale saved login and the unreachable server, the splash still moves on to
        // the map with no user.
        assertEquals(WorldMapActivity_.class.getName(), splashGoesTo());
        assertEquals(null, OneHomeGlobals.userBean);
    }

    @Test
    public void loginChecksItsFieldsLogsInThroughTheServerAndIsRemembered() throws Exception {
        register("0033", "612345678", "secret");
        Activity login = open(started(host, () -> ENavigate.startUserLoginActivity(host)));
        // Each click comes before one more field is filled, so the first two toasts come from the
        // screen's own field checks.
        clickForToast(login, R.id.bt_fulfill, "手机号不能为空");
        type(login, R.id.et_login_number, "612345678");
        clickForToast(login, R.id.bt_fulfill, "密码不能为空");
        type(login, R.id.et_login_password, "wrong");
        // The default prefix is used until France is picked, so this number and password get a
        // toast from the server's side.
        clickForToast(login, R.id.bt_fulfill, "请注册账号");          // not registered under +86
        pickCountry(login, "France");
        assertEquals("+33", text(login, R.id.tv_select_country));
        clickForToast(login, R.id.bt_fulfill, "账号或密码错误");
        type(login, R.id.et_login_password, "secret");
        clickForToast(login, R.id.bt_fulfill, "登录成功");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("nick612345678", OneHomeGlobals.userBean.nickName);
        // The logged-in user's id and the picked prefix "0033" are saved through SPUtils.
        assertEquals(OneHomeGlobals.userBean._id, SPUtils.getInt(context, "userId", 0));
        assertEquals("0033", SPUtils.getString(context, "prefixPhoneNum", ""));
        // None of the stored preference values equals the password.
        assertFalse(context.getSharedPreferences(SPUtils.FILE_NAME, 0).getAll().containsValue("secret"));   // no password kept

        Activity again = open(started(host, () -> ENavigate.startUserLoginActivity(host)));
        // Reopening refills the number and prefix from the preferences, but leaves the password
        // empty.
        assertEquals("612345678", text(again, R.id.et_login_number));
        assertEquals("", text(again, R.id.et_login_password));
        assertEquals("+33", text(again, R.id.tv_select_country));
        type(again, R.id.et_login_password, "secret");
        clickForToast(again, R.id.bt_fulfill, "登录成功");
    }

    @Test
    public void secondLoginUsesThePickedCountry() throws Exception {
        register("0044", "7700900123", "pw");
        Activity login = open(started(host, () -> ENavigate.startUserLoginActivity(host)));
        // This click opens the second login screen and finishes the first.
        Activity second = open(started(login, () -> login.findViewById(R.id.rl_onehome_login).performClick()));
        assertTrue(login.isFinishing());
        type(second, R.id.et_login_number, "7700900123");
        type(second, R.id.et_login_password, "pw");
        // Under the default prefix, the server's own message text is shown as the toast.
        clickForToast(second, R.id.bt_fulfill, "phone not registered");   // the server's reason, under +86
        pickCountry(second, "United Kingdom");
        assertEquals("+44", text(second, R.id.tv_select_country));
        clickForToast(second, R.id.bt_fulfill, "登录成功");
        assertTrue(second.isFinishing());
        assertEquals("nick7700900123", OneHomeGlobals.userBean.nickName);
        // The static userId is set to the same id as the bean.
        assertEquals(OneHomeGlobals.userBean._id, OneHomeGlobals.userId);
    }

    @Test
    public void registerAsksForACodeThenRegistersWithItAndAPassword() throws Exception {
        // This number is registered first, so asking for its code gives the already-registered
        // toast.
        register("0086", "13900000002", "old");
        Activity login = open(started(host, () -> ENavigate.startUserLoginActivity(host)));
        Activity register = open(started(login, () -> login.findViewById(R.id.tv_immediately_register).performClick()));
        type(register, R.id.et_phone_number, "13900000002");
        clickForToast(register, R.id.bt_get_verify, "手机号已经注册过");
        type(register, R.id.et_phone_number, "13900000003");
        register.findViewById(R.id.bt_get_verify).performClick();
        // The verify screen starts only once the code reply arrives, so the test waits for it.
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        Activity verify = open(shadowOf(register).getNextStartedActivity());
        String first = server.lastCode("13900000003");
        // Resending issues a new code, so lastCode differs from the first one.
        clickForToast(verify, R.id.bt_retrieve_verify_code, "短信已发送请注意查收");   // a second code, under a new vsid
        assertFalse(first.equals(server.lastCode("13900000003")));
        type(verify, R.id.et_verify_password, server.lastCode("13900000003"));
        type(verify, R.id.et_password, "fresh");
        clickForToast(verify, R.id.bt_finish, "注册成功");
        assertTrue(verify.isFinishing());
        // The account made through the screens has the nickname "139****0003" in the login reply,
        // not the "nick"+phone set by register().
        assertEquals("139****0003", post("onehome/login/login", "{phone:'13900000003',password:'fresh',prefixPhoneNum:'0086'}")
                .getAsJsonObject("User").get("nickName").getAsString());
    }

    @Test
    public void resetPasswordSendsACodeCountsDownAndResets() throws Exception {
        register("0086", "13900000004", "old");
        Activity login = open(started(host, () -> ENavigate.startUserLoginActivity(host)));
        Activity reset = open(started(login, () -> login.findViewById(R.id.bt_no_password).performClick()));
        // Pairs of a field and its clear button. Typing "123" and then clicking the button must
        // empty the field.
        int[][] clears = {{R.id.tv_verify, R.id.ll_clear_phone}, {R.id.et_verify_password, R.id.ll_clear_verify},
                {R.id.et_password, R.id.ll_clear_password}};
        for (int[] c : clears) {
            type(reset, c[0], "123");
            reset.findViewById(c[1]).performClick();
            assertEquals("", text(reset, c[0]));
        }
        type(reset, R.id.tv_verify, "13900000004");
        reset.findViewById(R.id.bt_get_verify).performClick();
        // Waits for both the vsid and the countdown label, digits after the prefix. The button
        // stays unclickable while counting.
        await(() -> ((UserResetPasswordActivity) reset).visdStr != null && text(reset, R.id.bt_get_verify).matches("重新获取\\d+"));
        assertFalse(reset.findViewById(R.id.bt_get_verify).isClickable());
        type(reset, R.id.et_verify_password, server.lastCode("13900000004"));
        type(reset, R.id.et_password, "new");
        clickForToast(reset, R.id.bt_fulfill, "重置密码成功");
        assertTrue(reset.isFinishing());
        // Logging in with the new password returns a result.
        assertNotNull(post("onehome/login/login", "{phone:'13900000004',password:'new',prefixPhoneNum:'0086'}"));
    }

    @Test
    public void countryPickerSortsTheServersListAndReturnsThePickedPrefix() throws Exception {
        synchronized (server) {
            // The new country has a non-Latin name and prefix 0054, and is added while holding the
            // server's lock.
            server.data().getAsJsonArray("countries").add(JsonParser.parseString("{id:9,name:'阿根廷',phonePrefixNum:'0054'}"));
        }
        Activity picker = open(new Intent(host, ShareSelectCountryActivity_.class));
        ListView list = picker.findViewById(R.id.lv_country);
        await(() -> list.getChildCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.append(((me.onehome.map.ui.view.ContactItemInterface) list.getAdapter().getItem(i)).getDisplayInfo()).append(',');
        // Sorting puts the added name first, followed by the English names in alphabetical order.
        assertEquals("阿根廷,China,France,Japan,United Kingdom,United States,", names.toString());
        // The row shows "+54" for the prefix "0054", while the result extra keeps "0054".
        assertEquals("+54", ((TextView) list.getChildAt(0).findViewById(R.id.tv_phonePrefixNum)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("0054", shadowOf(picker).getResultIntent().getStringExtra("country_number"));
    }

    @Test
    public void houseListPagesSearchesAndRefreshes() throws Exception {
        // Nine more houses make twelve in the list, enough for two pages.
        synchronized (server) {
            for (int i = 0; i < 9; i++)
                server.data().getAsJsonArray("houses").add(JsonParser.parseString("{id:" + (200 + i) + ",title:'Flat " + i
                        + "',levelName3:'Paris',pricePerNight:100,currency:1,latitude:48.8,longitude:2.3,pictureList:[]}"));
        }
        HouseListActivity houses = open(started(host, () -> ENavigate.startHouseListActivity(host)));
        PageListView list = houses.findViewById(R.id.listView);
        // every row is on the screen, so the list asks for the next page by itself: twelve houses and the footer
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
        // Twelve houses and the footer make 13 rows over two pages, so the first page holds ten.
        assertEquals("2/2", text(houses, R.id.curTextPageTv));

        type(houses, R.id.search_edit, "杭州");
        // The search leaves two rows, and the first is the house titled 西湖边的小院.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("西湖边的小院", ((BeanHouseItem) list.getAdapter().getItem(0)).title);
        type(houses, R.id.search_edit, "");
        await(() -> list.getAdapter().getCount() == 13);

        // The server replies only while this thread waits on its monitor. server.wait(20) gives
        // the lock up for up to 20 ms at a time.
        synchronized (server) {   // the server answers only while this thread waits on it
            server.data().getAsJsonArray("houses").add(JsonParser.parseString("{id:300,title:'New',levelName3:'Paris',pictureList:[]}"));
            houses.swipe_refresh_layout.setRefreshing(true);
            houses.onRefresh();
            // Eleven rows means ten houses and the footer of the first page are in, while the
            // second page request is held.
            while (list.getAdapter().getCount() != 11) {   // the first page is in, the second asked for and held
                server.wait(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Two extra scroll events at the bottom, with first 0, visible 11 and total 11, arrive
            // while the second page is held.
            list.onScroll(list, 0, 11, 11);   // more scroll events at the bottom while the second page is held
            list.onScroll(list, 0, 11, 11);
        }
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        // Thirteen houses and the footer make 14 rows, and 13 distinct ids show that no page was
        // added twice.
        assertEquals(14, list.getAdapter().getCount());
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 13; i++) ids.add(((BeanHouseItem) list.getAdapter().getItem(i))._id);
        assertEquals(13, ids.size());
        assertFalse(houses.swipe_refresh_layout.isRefreshing());
    }

    @Test
    public void houseListWebModeLoadsThePageAndTakesItsLoginOnBack() throws Exception {
        synchronized (server) {
            server.data().addProperty("useH5", 1);
        }
        register("0086", "13900000005", "pw");
        // Registering and logging in through post() gives the yyoh and id that the page hands back
        // below.
        JsonObject user = post("onehome/login/login", "{phone:'13900000005',password:'pw',prefixPhoneNum:'0086'}").getAsJsonObject("User");
        Activity houses = open(started(host, () -> ENavigate.startHouseListActivity(host)));
        WebView web = houses.findViewById(R.id.mapWv);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(EAPIConsts.getHouseUrl() + "?param="));
        houses.findViewById(R.id.backtrack).performClick();
        // Back does not leave the screen at once; it asks the page for its login with
        // getLoginInfor('android').
        assertEquals("javascript:getLoginInfor('android')", shadowOf(web).getLastLoadedUrl());
        Object page = shadowOf(web).getJavascriptInterface("Android");
        java.lang.reflect.Method getLoginInfor = page.getClass().getMethod("getLoginInfor", String.class);
        getLoginInfor.setAccessible(true);
        // The page answers with "yyoh,id". The screen then loads that user and finishes.
        getLoginInfor.invoke(page, user.get("yyoh").getAsString() + "," + user.get("id").getAsInt());
        await(() -> OneHomeGlobals.userBean != null);
        assertEquals("nick13900000005", OneHomeGlobals.userBean.nickName);
        assertTrue(houses.isFinishing());
    }

    private static BeanUser user(int id) {
        BeanUser user = new BeanUser();
        user._id = id;
        user.nickName = "user" + id;
        // Sets the global user and returns it.
        return OneHomeGlobals.userBean = user;
    }

    private static String notice(String key, String content) {
        // A notice with isNotifiFlag '1', sender 3 and a fixed send time; the messages test edits
        // the hour to order two notices.
        return "{msgKey:'" + key + "',isNotifiFlag:'1',chatContent:'" + content + "',chatMsgSendTime:'2026-12-16 10:00:00',chatSendUserId:3}";
    }

    private static void inFront(boolean front) {
        // Makes the app's package the only running process, either foreground or cached, which
        // decides whether a push shows a system notification.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(App.mApp.getPackageName(), 1, null);
        app.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(App.mApp.getSystemService(ActivityManager.class)).setProcesses(List.of(app));
    }

    @Test
    public void pushBindsWithTheServerHandsMessagesOnNotifiesInTheBackgroundAndOpensOnTap() throws Exception {
        register("0086", "13900000006", "pw");
        Activity login = open(started(host, () -> ENavigate.startUserLoginActivity(host)));
        type(login, R.id.et_login_number, "13900000006");
        type(login, R.id.et_login_password, "pw");
        login.findViewById(R.id.bt_fulfill).performClick();
        // Logging in through the screen sends the push channel id to the server.
        await(() -> server.records("saveDeviceIdForMap").size() == 1);
        assertEquals(EAPIConsts.ThirdPartyAppInfo.BaiduPushClientChannelId,
                server.records("saveDeviceIdForMap").get(0).getAsJsonObject().get("channelId").getAsString());

        Activity messages = open(new Intent(host, MessageActivity_.class));
        ListView list = messages.findViewById(R.id.lv_notification);
        NotificationManager notices = context.getSystemService(NotificationManager.class);
        inFront(false);
        PushManager.pushMessage(context, notice("pm-1", "Sale today"), null);
        // In the background the message is listed, stored for the user, and shown as a
        // notification.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, messages.findViewById(R.id.ln_message_bg).getVisibility());
        assertEquals("Sale today", ChatMessageLocationDBManager.getInstance(context)
                .getHistoryNotificationList(0, 30, OneHomeGlobals.userBean._id).get(0).chatContent);
        assertEquals("Sale today", shadowOf(notices).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        inFront(true);
        PushManager.pushMessage(context, notice("pm-2", "Another"), null);
        await(() -> list.getAdapter().getCount() == 2);
        // In the foreground the message is listed, but there is still only one notification.
        assertEquals(1, shadowOf(notices).size());

        // With no app task, tapping the notification starts the splash.
        PushManager.pushNotification(context, "OneHome", notice("pm-3", "Tap me"), null, true);
        await(() -> shadowOf(App.mApp).peekNextStartedActivity() != null);
        assertEquals(SplashActivity_.class.getName(), shadowOf(App.mApp).getNextStartedActivity().getComponent().getClassName());
        // One task with one activity makes the app look running, so the same tap goes to the map
        // instead.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.numActivities = 1;
        shadowOf(task).setTaskInfo(info);
        shadowOf(App.mApp.getSystemService(ActivityManager.class)).setAppTasks(List.of(task));
        PushManager.pushNotification(context, "OneHome", notice("pm-3", "Tap me"), null, true);
        await(() -> shadowOf(App.mApp).peekNextStartedActivity() != null);
        assertEquals(me.onehome.map.ui.activity.WorldMapActivity_.class.getName(),
                shadowOf(App.mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pollerStoresNewNoticesForTheUserMarksThemReportsThemReadAndStopsWhenStopped() throws Exception {
        synchronized (server) {
            // Each notification gets a message_key of "poll-" plus its id, and the keys later go
            // back as read.
            for (JsonElement n : server.data().getAsJsonArray("notifications"))
                n.getAsJsonObject().addProperty("message_key", "poll-" + n.getAsJsonObject().get("id").getAsString());
        }
        user(41);
        // The mark is static, so it is cleared before checking that the poll sets it.
        HomeMeActivity.mIsHasNewMessage = false;   // the mark outlives a test
        open(new Intent(host, MessageActivity_.class));
        Intent started = shadowOf(App.mApp).getNextStartedService();   // run as Android runs a started service
        assertEquals(ChatMsgService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the messages screen started, then created as
        // Android would run it.
        ServiceController<ChatMsgService> poller = Robolectric.buildService(ChatMsgService.class, started).create();
        ChatMessageLocationDBManager store = ChatMessageLocationDBManager.getInstance(context);
        await(() -> store.getHistoryNotificationList(0, 30, 41).size() == 2);
        assertTrue(HomeMeActivity.mIsHasNewMessage);
        // The notices are stored under user 41 only.
        assertEquals(0, store.getHistoryNotificationList(0, 30, 42).size());

        // Four seconds of looper time let the read report go out. The loop then asks the server
        // until the unread list is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the read report
        // The device id decides the request body: it is included when present and left out when
        // null.
        String unread = DeviceUtil.getDeviceID(App.mApp) == null ? "{}" : "{deviceId:'" + DeviceUtil.getDeviceID(App.mApp) + "'}";
        long end = System.currentTimeMillis() + 20000;
        while (post("onehome/mapNotification/fetchUnreadNotificationForMap", unread).getAsJsonArray("NotifyMessageList").size() > 0)
            assertTrue("not reported read", System.currentTimeMillis() < end);

        // Notice 3 is added while polling, and its count of 3 shows it was fetched. After destroy,
        // notice 4 is added and the count stays 3.
        for (String id : new String[]{"3", "4"}) {   // a new notice is fetched on the next poll, none once stopped
            synchronized (server) {
                server.data().getAsJsonArray("notifications").add(JsonParser.parseString("{id:'" + id + "',message_key:'poll-" + id
                        + "',isNotifiFlag:'1',title:'Late',content:'Late news',h5message:'',publishTime:'2026-12-16 09:00:00'}"));
            }
            // Six seconds of looper time cover the next poll, and the 500 ms wait lets its reply
            // arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            long settle = System.currentTimeMillis() + 500;
            await(() -> System.currentTimeMillis() > settle);
            assertEquals(3, store.getHistoryNotificationList(0, 30, 41).size());
            poller.destroy();
        }
    }

    @Test
    public void messagesShowTheUsersStoredNotices() throws Exception {
        ChatMessageLocationDBManager store = ChatMessageLocationDBManager.getInstance(context);
        BeanChatMsg old = new BeanChatMsg(), last = new BeanChatMsg(), other = new BeanChatMsg();
        old.getChatMsgInfoFromStr(notice("n-1", "Older"));
        // Only the hour is changed, so this notice is newer than the first.
        last.getChatMsgInfoFromStr(notice("n-2", "Newer").replace("10:00", "11:00"));
        other.getChatMsgInfoFromStr(notice("n-3", "Not yours"));
        store.insertNotification(old, 51);
        store.insertNotification(last, 51);
        // Two notices go under user 51 and one under 52.
        store.insertNotification(other, 52);

        Activity guest = open(new Intent(host, MessageActivity_.class));
        // A guest sees the empty background.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.ln_message_bg).getVisibility());
        user(51);
        Activity messages = open(new Intent(host, MessageActivity_.class));
        ListView list = messages.findViewById(R.id.lv_notification);
        // User 51 sees only their two notices, newest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Newer", ((TextView) list.getChildAt(0).findViewById(R.id.tv_notification_content)).getText().toString());
        // The time column shows only the date part.
        assertEquals("2026-12-16", ((TextView) list.getChildAt(0).findViewById(R.id.tv_notification_time)).getText().toString());
    }

    @Test
    public void countriesWithoutAKeySortFirstWhicheverWayTheyCome() {
        ContactItemInterface blank = new CountryItem(), france = new CountryItem(33, "France", "0033");
        for (List<ContactItemInterface> rows : List.of(new ArrayList<>(List.of(france, blank)), new ArrayList<>(List.of(blank, france)))) {
            // A CountryItem built with no values sorts before France in either input order.
            rows.sort(new ContactItemComparator());
            assertEquals(List.of(blank, france), rows);
        }
    }
}
