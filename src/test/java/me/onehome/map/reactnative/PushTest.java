/*
 * Checks that startPush on the AndroidLocation module posts a bind request to the given url. The
 * request's param JSON carries the device id, a userId of word characters and a numeric channelId,
 * and systemParam follows it.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.onehome.map.reactnative.common.LocationModules;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void startPushBindsAndSendsTheChannelWithTheDeviceIdToTheUrl() throws Exception {
        try (TestServer server = new TestServer()) {
            RnHost host = new RnHost();
            WritableMap option = new WritableNativeMap();
            option.putString("url", server.url("/onehome/push/bind"));
            option.putString("deviceId", "device-42");
            ((LocationModules) host.module("AndroidLocation")).startPush(option);

            // The request is sent asynchronously, so the test idles the main looper until the
            // server has recorded one.
            String request = RnHost.await(() -> !server.requests.isEmpty(), () -> server.requests.get(0));
            assertTrue(request, request.matches(
                    "POST /onehome/push/bind param=\\{\"deviceId\":\"device-42\",\"userId\":\"\\w+\",\"channelId\":\"\\d+\"}&systemParam=.*"));
        }
    }
}
