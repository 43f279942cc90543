/*
 * Calls ReqUtil request methods against a BackendServer on a free port and checks the reply maps
 * that come back through IBindData. The bind lambda appends tag then reply to one list. next(tag)
 * idles the main looper until a new pair appears, then asserts the tag and a status_code of 0. The
 * first test chains place details, autocomplete and history add, list and empty. The second
 * fetches notices, reports keys read and fetches again. setUp points EAPIConsts at the server and
 * sets the device id; tearDown restores the default server.
 */
package me.onehome.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import me.onehome.map.App;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.BeanChatMsg;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request forms the ui screens and poller call, against the backend stand-in, with the reply keys they read. */
@RunWith(RobolectricTestRunner.class)
public class UiRequestsTest {

    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> replies = new ArrayList<>();
    /**
     * Appends tag, then object, so replies alternates between the two: an even index is a tag and
     * the next index is its reply.
     */
    private final IBindData bind = (tag, object) -> {
        replies.add(tag);
        replies.add(object);
    };

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // Requests go to this server until tearDown sets EAPIConsts back to its default.
        EAPIConsts.setServer("http://127.0.0.1:" + server.port() + "/");
        App.IMEI = "device-ui";
    }

    @After
    public void tearDown() {
        server.stop();
        EAPIConsts.setServer(EAPIConsts.DEFAULT_SERVER);
    }

    /** The next reply, which must carry tag and status 0. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> next(int tag) {
        // n is the list size on entry. The loop idles the main looper so posted callbacks run,
        // until a pair lands at index n. It fails after 20 seconds of wall-clock time.
        int n = replies.size();
        long end = System.currentTimeMillis() + 20000;
        while (replies.size() <= n) {
            if (System.currentTimeMillis() > end) fail("no reply to " + tag);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(tag, replies.get(n));
        // The unchecked cast relies on bind having stored the reply object right after its tag.
        Map<String, Object> reply = (Map<String, Object>) replies.get(n + 1);
        assertEquals(0, reply.get("status_code"));
        return reply;
    }

    @Test
    public void placeDetailsAutocompleteAndHistory() {
        ReqUtil.getAddressDetailsByPlaceid(context, bind, "pl-paris", null);
        Map<String, Object> details = next(1004);
        // The coordinates are compared as boxed Doubles with a 1e-9 tolerance.
        assertEquals(48.8566, (Double) details.get("lat"), 1e-9);
        assertEquals(2.3522, (Double) details.get("lng"), 1e-9);
        assertEquals(48.9022, (Double) details.get("northeastLat"), 1e-9);
        assertEquals(2.2242, (Double) details.get("southwestLng"), 1e-9);

        // the search lists places alone, though the keyword also matches spots in the city
        ReqUtil.queryAutoComplete(context, bind, "paris", "48.85", "2.35", null);
        Map<String, Object> found = next(1003);
        List<?> nodes = (List<?>) found.get("addressNodeList");
        // Only two place nodes come back, while AddressList below holds 4 entries, so the two keys
        // carry lists of different lengths.
        assertEquals(2, nodes.size());
        assertEquals("pl-paris", ((AddressNode) nodes.get(0)).place_id);
        assertEquals("pl-rivoli", ((AddressNode) nodes.get(1)).place_id);
        assertEquals(4, ((List<?>) found.get("AddressList")).size());

        AddressNode paris = (AddressNode) nodes.get(0);
        // Search type 1 is passed here and read back from the stored node below, together with the
        // id the add returned.
        ReqUtil.addMapHistory(context, bind, 1, 48.9, 2.47, 48.8, 2.22, paris, null);
        long historyId = (Long) next(1009).get("historyId");
        ReqUtil.getMapCollectAndHistory(context, bind, App.IMEI, null);
        List<?> history = (List<?>) next(1008).get("HistoryList");
        assertEquals(1, history.size());
        AddressBase stored = (AddressBase) history.get(0);
        // The history entry keeps the server's id as a string, so the long historyId is compared
        // through String.valueOf.
        assertEquals(String.valueOf(historyId), stored.serverDatabaseId);
        assertEquals(1, ((AddressNode) stored).searchType);

        ReqUtil.emptyMapHistory(context, bind, App.IMEI, null);
        next(1010);
        ReqUtil.getMapCollectAndHistory(context, bind, App.IMEI, null);
        // After emptying, the same list call answers with an empty HistoryList, not a missing one.
        assertTrue(((List<?>) next(1008).get("HistoryList")).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unreadNoticesCarryTheChatFieldsAndAllThreeKeyListsAreReportedRead() {
        ReqUtil.getMessageList(context, bind);
        // The unread list is typed as BeanChatMsg, and its send time is checked through
        // DateUtil.dateToString2.
        List<BeanChatMsg> notices = (List<BeanChatMsg>) next(1027).get("BeanChatMsgList");
        assertEquals(2, notices.size());
        BeanChatMsg first = notices.get(0);
        assertEquals("mk-1", first.msgKey);
        assertEquals("Welcome to the world map.", first.chatContent);
        assertEquals("2026-12-01 09:00:00", me.onehome.map.utils.string.DateUtil.dateToString2(first.chatMsgSendTime));

        // Three key lists are passed, the middle one empty. After tag 1026 the unread fetch is
        // empty, so both mk-1 and mk-2 counted as read.
        ReqUtil.notifyReadListToServer(context, bind, Arrays.asList("mk-1"), Collections.<String>emptyList(),
                Arrays.asList("mk-2"));
        next(1026);
        ReqUtil.getMessageList(context, bind);
        Map<String, Object> after = next(1027);
        assertTrue(((List<?>) after.get("BeanChatMsgList")).isEmpty());
    }
}
