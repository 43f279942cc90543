/*
 * Exercises the red packet list with ten seeded coupons: redeeming codes through the header
 * dialog, loading the next page on reaching the end, opening a coupon's detail and the rules page,
 * and refreshing. A second test checks that the claim page loads links as given while logged out
 * and, once logged in, loads the share page built from the user's linkId.
 */
package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;

import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.BeanUser;
import me.onehome.map.model.LinkBean;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.view.PageListView;

import org.junit.Test;

/** The red packet list, its code exchange and rules, and the claim page. */
public class CouponsTest extends Screens {

    @Test
    public void redPacketsListPageRefreshRedeemAndOpenLinks() throws Exception {
        logIn("13800000006");
        // Nine codes, TRIP01 to TRIP09, plus WELCOME50 give the ten coupons the list must show.
        for (int i = 1; i <= 9; i++) {
            String code = "TRIP0" + i;
            ok(h -> ReqUtil.getCouponByCode(code, h));
        }
        ok(h -> ReqUtil.getCouponByCode("WELCOME50", h));
        ENavigate.startRedPacketActivity(host);
        RedPacketActivity_ screen = open(started(host, RedPacketActivity_.class));
        PageListView list = screen.lv_red_packet;
        await(() -> screen.beanCouponList.size() == 10);

        // Adapter position 0 is the exchange header; idling the looper lets the dialog show before
        // its views are looked up.
        list.getAdapter().getView(0, null, list).performClick();   // the header: exchange a code
        shadowOf(Looper.getMainLooper()).idle();
        EditText code = (EditText) screen.findViewById(R.id.exchangeCodeEt);
        code.setText("NOSUCH");
        screen.findViewById(R.id.exchangeBtn).performClick();
        toast("no such code");
        // The dialog is opened again before the second code.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.exchangeCodeEt)).setText("share30");
        screen.findViewById(R.id.exchangeBtn).performClick();
        toast("兑换成功");

        // Reports every row as visible from the first one, which the list takes as the end; it
        // loads another page, which brings the eleventh coupon.
        list.onScroll(list, 0, list.getCount(), list.getCount());   // scrolled to the end
        await(() -> screen.beanCouponList.size() == 11);
        assertEquals("Share red packet", screen.beanCouponList.get(10).couponName);
        // Position 11 is coupon index 10, because the header takes position 0.
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
        Intent rules = started(screen, RedPacketRules_.class);
        assertEquals("Share red packet", rules.getStringExtra("title"));
        // %7B is the percent-encoded opening brace of the JSON param.
        assertTrue(rules.getStringExtra("url").startsWith(EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_couponDetail?param=%7B"));

        // The refresh listener is private, so it is read by reflection and called directly instead
        // of a pull gesture; refreshing is set first so that its clearing can be seen.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        screen.swipe_refresh_layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.swipe_refresh_layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !screen.swipe_refresh_layout.isRefreshing());
        // The reload starts again from the first page, giving ten coupons although eleven now
        // exist.
        assertEquals(10, screen.beanCouponList.size());

        screen.findViewById(R.id.tv_menu).performClick();
        rules = started(screen, RedPacketRules_.class);
        assertEquals("红包使用规则", rules.getStringExtra("title"));
        RedPacketRules_ page = open(rules);
        assertEquals(rules.getStringExtra("url"), lastUrl(page.webView));
        assertTrue(lastUrl(page.webView).startsWith(EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_couponRule?systemParam="));
    }

    @Test
    public void claimPageLoadsTheSharePageWithTheUsersLinkOnceItArrived() throws Exception {
        ENavigate.startReceiveRedActivity(host);
        ReceiveRedActivity_ screen = open(started(host, ReceiveRedActivity_.class));
        WebView web = screen.mainWv;
        assertTrue(lastUrl(web).startsWith(EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_goForCoupon?systemParam="));
        page(web, "callBack", "{\"type\":\"phone\",\"phone\":\"13900000001\"}");
        // Logged out, a skipUrl link is loaded as given, relative to the web base URL.
        page(web, "callBack", "{\"type\":\"skipUrl\",\"data\":{\"url\":\"mapBase/coupon/p_couponList\"}}");
        assertEquals(EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_couponList", lastUrl(web));

        BeanUser user = logIn("13800000007");
        // Logged in, the same link leads instead to the share page carrying the user's linkId.
        page(web, "callBack", "{\"type\":\"skipUrl\",\"data\":{\"url\":\"mapBase/coupon/p_couponList\"}}");
        String linkId = ((LinkBean) ok(h -> ReqUtil.getUserLinkId(user._id + "", h))).LinkInfo.linkId;
        String share = EAPIConsts.WEB_BASE_URL + "coupon/p_couponOk?linkId=" + linkId + "&couponType=3&source=onehome";
        await(() -> lastUrl(web).startsWith(share));
    }
}
