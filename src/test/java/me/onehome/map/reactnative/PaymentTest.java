/*
 * Checks that each payment path ends in a "payresult" event whose type and data the test joins as
 * "type:data". The alipay result arrives asynchronously and is awaited. The wechat path sends a
 * PayReq only when a client is installed. The unionpay path starts PayActivity for a result, and
 * that result is fed back to MainActivity. Static paid and installed switches pick each outcome.
 */
package me.onehome.map.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import me.onehome.map.reactnative.common.Transmission;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host and an empty event
     * list.
     */
    private final RnHost host = new RnHost();
    private final Transmission transmission = host.module("Transmission");

    /**
     * PayTask, PayActivity and WXAPIFactory keep static switches, so they are reset after every
     * test so that one test's state does not reach the next.
     */
    @After
    public void unpaid() {
        PayTask.setPaid(false);
        PayActivity.setPaid(false);
        WXAPIFactory.setInstalledApiLevel(0);
    }

    private List<String> results() {
        List<String> results = new ArrayList<>();
        for (Object e : host.events("payresult")) {
            results.add(((ReadableMap) e).getString("type") + ":" + ((ReadableMap) e).getString("data"));
        }
        return results;
    }

    @Test
    public void alipayReportsUnpaidUnlessPaid() {
        transmission.startAlipay("order=1");
        // Waits for each result before flipping the paid switch, so the first call still sees the
        // unpaid state.
        host.await("payresult", 1);
        PayTask.setPaid(true);
        transmission.startAlipay("order=2");
        host.await("payresult", 2);
        assertEquals(List.of("alipay:-1", "alipay:0"), results());
    }

    @Test
    public void wechatPaySendsTheOrderOnlyToAnInstalledClient() {
        WritableMap order = new WritableNativeMap();
        for (String key : new String[] {"appid", "partnerid", "prepayid", "noncestr", "package", "sign"}) {
            order.putString(key, key + "-v");
        }
        transmission.startWechatpay(order);
        WXAPIFactory.setInstalledApiLevel(0x22000001);
        transmission.startWechatpay(order);
        order.putInt("timestamp", 1500000000);
        transmission.startWechatpay(order);
        // Three calls yield only two results, -1 then -2; the request read back is the last one
        // sent, and its int timestamp arrives as the string "1500000000".
        assertEquals(List.of("wechat:-1", "wechat:-2"), results());
        PayReq sent = (PayReq) WXAPIFactory.getSentRequests().get(WXAPIFactory.getSentRequests().size() - 1);
        assertEquals("prepayid-v", sent.prepayId);
        assertEquals("1500000000", sent.timeStamp);
        assertEquals("package-v", sent.packageValue);
    }

    private String unionpay(String token) {
        transmission.startUnionpay(token);
        // Idles the main looper so that a start posted there has run before the started activity
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity main = shadowOf(host.activity);
        ShadowActivity.IntentForResult started = main.getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(token, started.intent.getStringExtra("tn"));
        // Android's part: run the plug-in's screen and hand its answer back.
        Activity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        // The plug-in screen finishes during setup, leaving a result code and intent to hand back.
        assertTrue(plugin.isFinishing());
        // Handing this result to MainActivity produces the bank payresult that is read next.
        main.receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        List<String> results = results();
        return results.get(results.size() - 1);
    }

    @Test
    public void unionpayReportsPaidOnlyOnSuccess() {
        assertEquals("bank:-1", unionpay("tn-1"));
        PayActivity.setPaid(true);
        assertEquals("bank:0", unionpay("tn-2"));
    }
}
