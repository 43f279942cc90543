/*
 * Tests the PollRequest module, which asks MainActivity to bind ChatMsgService. The service polls
 * the url with the param and turns each reply into a "chatMsgData" event. The test wires the
 * service's binder in by hand, follows the events as the server switches from success to a failing
 * status, and after stopMsgService checks that polling has stopped.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.facebook.react.bridge.ReadableMap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import me.onehome.map.MainActivity;
import me.onehome.map.reactnative.common.PollRequest;
import me.onehome.map.utils.ChatMsgService;

@RunWith(RobolectricTestRunner.class)
public class PollRequestTest {
    @Test
    public void pollsTheUrlWithTheParamUntilStopped() throws Exception {
        try (TestServer server = new TestServer()) {
            RnHost host = new RnHost();
            String url = server.url("/onehome/chat");
            // Android's part: the service that MainActivity binds, created, and bound with its intent.
            Intent bind = new Intent(host.activity, ChatMsgService.class).putExtra("url", url).putExtra("interval", 200);
            ServiceController<ChatMsgService> service = Robolectric.buildService(ChatMsgService.class, bind).create();
            // Routes MainActivity's bindService for ChatMsgService to this service's binder,
            // because Robolectric does not bind services on its own.
            shadowOf(host.activity.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(host.activity, ChatMsgService.class), service.get().new MyBind());

            server.body = "{\"status\":{\"status_code\":0,\"status_reason\":\"\"},\"result\":[\"hi\"]}";
            PollRequest poll = host.module("PollRequest");
            poll.startMsgService(url, "{\"uid\":5}", 200);
            // Waits until the module's bind request is recorded, and only then lets the controller
            // run onBind.
            RnHost.await(() -> !shadowOf(host.activity.getApplication()).getBoundServiceConnections().isEmpty(), () -> null);
            service.bind();
            List<Object> events = host.await("chatMsgData", 1);
            ReadableMap first = (ReadableMap) events.get(0);
            assertEquals("[\"hi\"]", first.getString("data"));
            assertEquals(0, first.getInt("status"));
            // The param is also kept in MainActivity.parameter.
            assertEquals("{\"uid\":5}", MainActivity.parameter);
            assertTrue(server.requests.get(0).startsWith("POST /onehome/chat param={\"uid\":5}&systemParam="));

            server.body = "{\"status\":{\"status_code\":9,\"status_reason\":\"logged out\"}}";
            // Picks the event two places after those already seen, so that a poll answered with
            // the old body in between is skipped.
            ReadableMap failed = (ReadableMap) host.await("chatMsgData", events.size() + 2).get(events.size() + 1);
            assertEquals(9, failed.getInt("status"));
            assertEquals("logged out", failed.getString("data"));

            poll.stopMsgService();
            RnHost.await(() -> !shadowOf(host.activity.getApplication()).getUnboundServiceConnections().isEmpty(), () -> null);
            service.unbind();
            // The first sleep lets a poll in flight finish; over the next 600 ms, three 200 ms
            // intervals, no new request may arrive.
            Thread.sleep(300);
            int polls = server.requests.size();
            Thread.sleep(600);
            assertEquals(polls, server.requests.size());
        }
    }
}
