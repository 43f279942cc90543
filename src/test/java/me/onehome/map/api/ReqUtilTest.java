/*
 * Runs ReqUtil's two request paths against a BackendServer started on a free port before each
 * test. Pooled requests report through AsyTaskHandler callbacks, recorded by Handler. Numbered
 * requests report through IBindData.bindData with a tag, recorded by Bind. Both recorders assert
 * that each reply arrives on the main thread, and their next methods wait through await, which
 * runs the main looper while polling. Other tests parse raw replies with ApiRespFactory and
 * HttpAsyTaskPool without the network, point the client at a port with no listener, or run the
 * server as a separate process.
 */
package me.onehome.map.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import me.onehome.map.App;
import me.onehome.map.httputils.AsyTaskConstant;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both request paths of ReqUtil against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReqUtilTest {

    /**
     * Stopped in tearDown; serverStartedAsItsOwnProcessAnswers stops and nulls it early, which the
     * null check there allows.
     */
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    /** What a pooled request handed to its AsyTaskHandler, and whether on the UI thread. */
    static class Handler extends AsyTaskHandler {
        /**
         * One entry per callback: its kind ("ok", "error", "abnormal" or "normal"), then the
         * method name or type, then the payload, reason or code.
         */
        final List<Object[]> calls = new ArrayList<>();

        /**
         * The assertion runs inside the callback, so a reply delivered off the main thread fails
         * there.
         */
        private void got(Object... call) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            calls.add(call);
        }

        @Override public void NtstatusSuccessful(String method, Object object) { got("ok", method, object); }
        @Override public void NtstatusReturnError(String method, String reason) { got("error", method, reason); }
        @Override public void NtstatusAbnormalError(String method, int code) { got("abnormal", method, code); }
        @Override public void NtstatusNormalOperate(int type, Object object) { got("normal", type, object); }

        /**
         * Counts entries before waiting and returns the first one added after that, so it must be
         * called before the expected callback is recorded, and each call takes one reply.
         */
        Object[] next() {
            int n = calls.size();
            await(() -> calls.size() > n);
            return calls.get(n);
        }
    }

    /** What numbered requests handed to IBindData, and whether on the UI thread. */
    static class Bind implements IBindData {
        /**
         * Flat pairs: a tag at an even index followed by its object.
         */
        final List<Object> replies = new ArrayList<>();

        @Override public void bindData(int tag, Object object) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            replies.add(tag);
            replies.add(object);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> next(int tag) {
            int n = replies.size();
            await(() -> replies.size() > n);
            assertEquals(tag, replies.get(n));
            return (Map<String, Object>) replies.get(n + 1);
        }
    }

    /**
     * Polls for up to 20 seconds, running the main looper's queued tasks on each pass so callbacks
     * posted there can run, with a 5 ms pause between checks.
     */
    static void await(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no reply");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and server.port() reports which one.
        server = BackendServer.start(0);
        EAPIConsts.setServer("http://127.0.0.1:" + server.port() + "/");
        App.IMEI = "device-1";
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // Restores the default server and clears the static BeanUser.yyoh that
        // registerWithTheSentCodeThenLogIn sets.
        EAPIConsts.setServer(EAPIConsts.DEFAULT_SERVER);
        me.onehome.map.model.BeanUser.yyoh = null;
    }

    /**
     * The region "1" is checked again on the stored collect.
     */
    private static AddressNode paris() {
        AddressNode node = new AddressNode();
        node.place_id = "pl-paris";
        node.name = "Paris";
        node.formatted_address = "Paris, France";
        node.latitude = 48.8566;
        node.longitude = 2.3522;
        node.region = "1";
        return node;
    }

    @Test
    public void pooledCollectThenDeleteReachesTheHandler() {
        Handler handler = new Handler();
        ReqUtil.addMapCollect(paris(), "1", "Capital of France", null, handler);
        Object[] added = handler.next();
        assertEquals("ok", added[0]);
        assertEquals("onehome/collect/addMapCollect", added[1]);
        // The payload is a JSONObject carrying the new collectId, which must be non-empty to be
        // used below.
        String collectId = ((JSONObject) added[2]).optString("collectId");
        assertTrue(collectId.length() > 0);

        Bind bind = new Bind();
        // Reads the collect back through the numbered path with tag 1008 and matches it by the
        // server's id.
        ReqUtil.getMapCollectAndHistory(context, bind, App.IMEI);
        List<?> collects = (List<?>) bind.next(1008).get("CollectList");
        AddressNode stored = (AddressNode) collects.get(0);
        assertEquals(collectId, stored.serverDatabaseId);
        assertEquals(1, stored.zoneLevel);
        assertEquals("1", stored.region);

        ReqUtil.deleteMapCollect(collectId, handler);
        assertEquals("ok", handler.next()[0]);
        // deleting it again: the server's error and reason reach NtstatusReturnError
        ReqUtil.deleteMapCollect(collectId, handler);
        Object[] again = handler.next();
        assertEquals("error", again[0]);
        // The server's reason sits in the third entry.
        assertEquals("no collect " + collectId, again[2]);
    }

    @Test
    public void aPercentSignInAFieldIsSent() {
        Handler handler = new Handler();
        ReqUtil.submitFeedBack("100% slower since 2.1", "a@b.example", handler);
        assertEquals("ok", handler.next()[0]);
        // The '%' must arrive unchanged, read from the first record the server kept for
        // addFeedback.
        assertEquals("100% slower since 2.1",
                server.records("addFeedback").get(0).getAsJsonObject().get("userFeedback").getAsString());
    }

    @Test
    public void unreachableServerTakesTheAbnormalPaths() throws Exception {
        int port;
        // Binding port 0 and closing the socket leaves a port with nothing listening, so both
        // requests fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        EAPIConsts.setServer("http://127.0.0.1:" + port + "/");
        Handler handler = new Handler();
        ReqUtil.deleteMapCollect("1", handler);
        Object[] call = handler.next();
        assertEquals("abnormal", call[0]);
        // The pooled path reports AsyTaskConstant.AbnormalError as the code; the numbered path
        // below still calls bindData with tag 1003, but with a null object.
        assertEquals(AsyTaskConstant.AbnormalError, call[2]);

        Bind bind = new Bind();
        ReqUtil.getLevelByKeywords(context, bind, "paris", null);
        assertNull(bind.next(1003));
    }

    @Test
    public void keywordSearchReachesBindData() {
        Bind bind = new Bind();
        ReqUtil.getLevelByKeywords(context, bind, "paris", null);
        // One reply lists places and scenic spots together; titles are gathered so a failed check
        // prints all of them.
        Map<String, Object> map = bind.next(1003);
        assertEquals(0, map.get("status_code"));
        List<String> titles = new ArrayList<>();
        for (Object o : (List<?>) map.get("AddressList")) titles.add(((AddressBase) o).getTitle());
        assertTrue(titles.toString(), titles.contains("Paris,France"));
        assertTrue(titles.toString(), titles.contains("Eiffel Tower"));
    }

    @Test
    public void registerWithTheSentCodeThenLogIn() {
        Bind bind = new Bind();
        ReqUtil.userSendVerifyCode_v2(context, bind, "13812345678", 1, "0086");
        // The vsid from the code request, tag 1014, ties the later register call to it.
        String vsid = (String) bind.next(1014).get("vsid");
        assertNotNull(vsid);
        // The code is read from the server with lastCode, and the last argument is the nickname
        // checked after login.
        ReqUtil.register_v2(context, bind, vsid, "13812345678", "secret", server.lastCode("13812345678"), "0086", "138****5678");
        assertEquals(0, bind.next(1015).get("status_code"));

        ReqUtil.userLoginCommon(context, bind, "13812345678", "wrong", "0086");
        // A wrong password gets status 10002 on the same tag 1013 that a successful login uses.
        assertEquals(10002, bind.next(1013).get("status_code"));
        ReqUtil.userLoginCommon(context, bind, "13812345678", "secret", "0086");
        Map<String, Object> map = bind.next(1013);
        assertEquals(0, map.get("status_code"));
        assertEquals("138****5678", ((me.onehome.map.model.BeanUser) map.get("User")).nickName);
        // A successful login also sets the static token BeanUser.yyoh.
        assertTrue(me.onehome.map.model.BeanUser.yyoh.length() > 0);
    }

    @Test
    public void collectListOf1007KeepsPlacesAndHouseCoordinates() throws Exception {
        String reply = "{\"status\":{\"status_code\":0},\"result\":{\"CollectList\":["
                + "{\"type\":0,\"collectId\":\"5\",\"placeId\":\"pl-paris\",\"placeName\":\"Paris\",\"latitude\":48.85,\"longitude\":2.35},"
                + "{\"type\":1,\"collectId\":\"6\",\"placeId\":\"77\",\"latitude\":48.86,\"longitude\":2.33}]}}";
        // The two CollectList rows, type 0 and type 1, are read back under "addressBaseList", not
        // under the reply's key.
        List<?> list = (List<?>) ((Map<?, ?>) ApiRespFactory.createMsgObject(1007, reply)).get("addressBaseList");
        // Type 0 becomes an AddressNode titled by placeName; type 1 becomes a HouseMini that keeps
        // its latitude.
        assertEquals("Paris", ((AddressNode) list.get(0)).getTitle());
        assertEquals(48.86, ((HouseMini) list.get(1)).latitude, 1e-9);
    }

    @Test
    public void houseListOf1001ReadsPastANullNumber() throws Exception {
        // The null numeric field comes before the fields that are checked, so those checks show
        // parsing went on past it.
        String reply = "{\"status\":{\"status_code\":0},\"result\":{\"houseList\":[{\"id\":101,\"levelId1\":null,"
                + "\"latitude\":30.25,\"pictureList\":[{\"url\":\"house101_1.jpg\"}]}]}}";
        List<?> list = (List<?>) ((Map<?, ?>) ApiRespFactory.createMsgObject(1001, reply)).get("beanHouseList");
        me.onehome.map.model.BeanHouseItem house = (me.onehome.map.model.BeanHouseItem) list.get(0);
        assertEquals(30.25, house.latitude, 1e-9);
        assertEquals("house101_1.jpg", house.pictureList.get(0).url);
    }

    @Test
    public void pooledListReplyHoldsTheRequestedClass() {
        // ParseJsonArray is given the class to build, and the nested city object must be filled
        // too.
        List<me.onehome.map.model.PlaceInfo> list = me.onehome.map.httputils.HttpAsyTaskPool.ParseJsonArray(
                me.onehome.map.model.PlaceInfo.class, "[{\"city\":{\"id\":\"c1\"}}]");
        assertEquals("c1", list.get(0).city.id);
    }

    @Test
    public void serverStartedAsItsOwnProcessAnswers() throws Exception {
        // Nulled after stopping, so tearDown does not stop it again.
        server.stop();
        server = null;
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs BackendServer's main in a new JVM from the same Java home and the test classpath,
        // on the chosen port.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "backend.BackendServer", String.valueOf(port)).redirectErrorStream(true).start();
        try {
            // The first output line, with stderr merged in, must say it is listening before the
            // client is pointed at that port.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            assertTrue(line, line.contains("listening"));
            EAPIConsts.setServer("http://127.0.0.1:" + port + "/");
            Handler handler = new Handler();
            Scenic eiffel = new Scenic();
            eiffel.id = "sc-eiffel";
            ReqUtil.addViewScenicCollect(eiffel, handler);
            Object[] call = handler.next();
            assertEquals("ok", call[0]);
            // A non-empty viewPointCollectId shows the separate process stored the collect.
            assertTrue(((JSONObject) call[2]).optString("viewPointCollectId").length() > 0);
        } finally {
            // The child process is destroyed even when an assertion fails.
            process.destroy();
        }
    }
}
