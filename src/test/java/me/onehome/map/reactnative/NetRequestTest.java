/*
 * Runs the NetRequest module against a local TestServer and records how each JS call settles. post
 * answers through a Callback and get through a Promise. The server's JSON status decides between
 * success and failure, and HTTP errors, bad bodies and refused connections each end in a numeric
 * code. The tests also check that each request carries param followed by systemParam.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.onehome.map.reactnative.common.NetRequest;

@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {
    private TestServer server;
    private NetRequest net;
    /**
     * Holds up to four settled calls; each is stored as a list, and promise results carry
     * "resolve" or "reject" first.
     */
    private final BlockingQueue<List<Object>> answers = new ArrayBlockingQueue<>(4);
    private final Callback callback = args -> answers.add(Arrays.asList(args));
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            answers.add(Arrays.asList("resolve", value));
        }

        @Override
        public void reject(String code, String message) {
            answers.add(Arrays.asList("reject", code, message));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        net = new RnHost().module("NetRequest");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Waits up to 10 s for the next settled call; a timeout fails the test instead of handing back
     * null.
     */
    private List<Object> answer() throws InterruptedException {
        List<Object> answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue("the JS call never settled", answer != null);
        return answer;
    }

    @Test
    public void postSendsParamAndSystemParamAndCallsBackTheResult() throws Exception {
        server.body = "{\"status\":{\"status_code\":0,\"status_reason\":\"ok\"},\"result\":{\"id\":7}}";
        net.post(server.url("/onehome/msg"), "{\"a\":1}", callback);
        // The callback gets status_code 0 and the result object serialized again as a JSON string.
        assertEquals(Arrays.asList(0, "{\"id\":7}"), answer());
        String request = server.requests.get(0);
        // The recorded request reads method, path, then param and systemParam in that order;
        // systemParam's JSON opens with deviceType android.
        assertTrue(request, request.startsWith("POST /onehome/msg param={\"a\":1}&systemParam={\"deviceType\":\"android\""));
        // a plus sign, an ampersand and an equals sign in a value reach the server as sent
        net.post(server.url("/onehome/msg"), "{\"q\":\"+86 a&b=c\"}", callback);
        answer();
        request = server.requests.get(1);
        assertTrue(request, request.startsWith("POST /onehome/msg param={\"q\":\"+86 a&b=c\"}&systemParam={"));
    }

    @Test
    public void getResolvesOrRejectsByServerStatus() throws Exception {
        server.body = "{\"status\":{\"status_code\":0,\"status_reason\":\"ok\"},\"result\":\"fine\"}";
        net.get(server.url("/q"), "x", promise);
        assertEquals(Arrays.asList("resolve", "fine"), answer());
        assertTrue(server.requests.get(0).startsWith("GET /q param=x&systemParam="));

        server.body = "{\"status\":{\"status_code\":3,\"status_reason\":\"no such user\"}}";
        net.get(server.url("/q"), "x", promise);
        // A nonzero status_code rejects, with the code turned into the string "3" and
        // status_reason as the message.
        assertEquals(Arrays.asList("reject", "3", "no such user"), answer());
    }

    @Test
    public void failuresEndInACallback() throws Exception {
        // HTTP 500 answers -1, an unparseable 200 body -2, and a refused connection after the
        // server closes -1 again.
        server.status = 500;
        net.post(server.url("/x"), "p", callback);
        assertEquals(-1, answer().get(0));

        server.status = 200;
        server.body = "not json";
        net.post(server.url("/x"), "p", callback);
        assertEquals(-2, answer().get(0));

        server.close();
        net.post(server.url("/x"), "p", callback);
        assertEquals(-1, answer().get(0));
    }
}
