/*
 * Drives the reset-password screen and the second register step against the test server. Covered
 * are sending codes, the resend countdown, country prefixes, empty-field refusals, an offline
 * attempt and a final log-in with the new password. It also checks that CountryAdapter's sort puts
 * a country without an index key first.
 */
package me.onehome.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.ui.activity.ShareSelectCountryActivity_;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.view.ContactItemInterface;
import me.onehome.map.view.CountryAdapter;
import me.onehome.map.view.CountryItem;

import org.junit.Test;

/** Reset password and the second register step of the activity generation. */
public class AccountTest extends Screens {

    /**
     * Advances the main looper's clock and runs every message due within that span, so countdown
     * ticks happen without real waiting.
     */
    private static void countDown(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Clicks the button with no network: the loading overlay must go again. */
    private void offline(FragmentActivity screen, int button) {
        // Nothing listens on port 1 of the loopback address, so the request fails; the real server
        // is set back afterwards for the steps that follow.
        EAPIConsts.setServer("http://127.0.0.1:1/");
        screen.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.frameLayout).isHidden());
        EAPIConsts.setServer("http://127.0.0.1:" + server.port() + "/");
    }

    @Test
    public void resetPasswordSendsACodeCountsDownAndResetsWithIt() throws Exception {
        String phone = "13800000008";
        logIn(phone);
        UserResetPasswordActivity_ screen = open(UserResetPasswordActivity_.intent(host).mobiles(phone).get());
        screen.tv_verify.performClick();
        assertEquals(phone, screen.tv_verify.getText().toString());

        screen.tv_select_country.performClick();
        Intent pick = started(screen, ShareSelectCountryActivity_.class);
        // The picker's result 0033 is shown as +33: the leading 00 becomes a plus sign.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("country_number", "0033"));
        assertEquals("+33", screen.tv_select_country.getText().toString());
        screen.bt_get_verify.performClick();
        toast("获取验证码失败");   // not registered in France
        assertFalse(screen.bt_get_verify.isClickable());
        // A failed send still starts the countdown, with the button disabled and its label ending
        // in 60; 61 seconds let the last tick pass and re-enable it.
        assertEquals("重新获取60", screen.bt_get_verify.getText().toString());
        countDown(61);
        assertTrue(screen.bt_get_verify.isClickable());

        // Reuses the same picker intent to switch to +86, under which the send succeeds and the
        // screen gets a vsid.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("country_number", "0086"));
        assertEquals("+86", screen.tv_select_country.getText().toString());
        screen.bt_get_verify.performClick();
        await(() -> screen.visdStr != null);
        screen.findViewById(R.id.bt_fulfill).performClick();
        // Clicked before any code is typed, so the screen must refuse.
        toast("你输入的验证码不能为空");
        String code = server.lastCode(phone);
        // Picks a code sure to differ from the one sent: 111111 if the real code is 000000,
        // otherwise 000000.
        screen.et_verify_password.setText(code.equals("000000") ? "111111" : "000000");
        screen.et_password.setText("newsecret");
        offline(screen, R.id.bt_fulfill);
        screen.findViewById(R.id.bt_fulfill).performClick();
        toast("重置密码失败");
        screen.ll_clear_verify.performClick();
        assertEquals("", screen.et_verify_password.getText().toString());
        screen.et_verify_password.setText(code);
        screen.findViewById(R.id.bt_fulfill).performClick();
        toast("重置密码成功");
        assertTrue(screen.isFinishing());
        // Status code 0 from a fresh log-in shows the password changed on the server.
        assertEquals(0, reply(b -> ReqUtil.userLoginCommon(host, b, phone, "newsecret", "0086")).get("status_code"));
        screen.ll_clear_phone.performClick();
        assertEquals("", screen.tv_verify.getText().toString());
    }

    @Test
    public void countryListPutsCountriesWithoutASortKeyFirstWhateverTheirOrder() {
        for (int i = 0; i < 2; i++) {
            List<ContactItemInterface> items = new ArrayList<>(Arrays.asList(new CountryItem(1, "France", "0033"), new CountryItem()));
            // The second pass reverses the input, so the result cannot depend on the starting
            // order.
            if (i == 1) Collections.reverse(items);
            new CountryAdapter(host, R.layout.lv_item_country, items);
            // The constructor sorted the list in place, so items shows the sorted order.
            assertNull(items.get(0).getItemForIndex());
        }
    }

    @Test
    public void registerStepTwoResendsAndRegistersWithTheNewCode() throws Exception {
        String phone = "13800000009";
        // Sends a type-1 code for the +86 number directly and hands its vsid to the screen through
        // the intent.
        String vsid = (String) reply(b -> ReqUtil.userSendVerifyCode_v2(host, b, phone, 1, "0086")).get("vsid");
        Intent intent = UserVerifyReqisterActivity_.intent(host).vsid(vsid).phoneNum(phone).prefixPhoneNum("0086").get();
        UserVerifyReqisterActivity_ screen = open(intent);
        assertFalse(screen.bt_retrieve_verify_code.isClickable());
        // 121 seconds outlast the screen's resend countdown, after which the label must read the
        // resend text.
        countDown(121);
        assertEquals("重新获取", screen.bt_retrieve_verify_code.getText().toString());
        screen.bt_retrieve_verify_code.performClick();
        toast("短信已发送请注意查收");
        screen.et_verify_password.setText(server.lastCode(phone));
        screen.findViewById(R.id.bt_finish).performClick();
        // The code is filled but the password is empty, so finishing must be refused.
        toast("您输入的密码不能为空");
        screen.et_password.setText("secret");
        offline(screen, R.id.bt_finish);
        screen.findViewById(R.id.bt_finish).performClick();
        toast("注册成功");
        assertTrue(screen.isFinishing());
        assertEquals(0, reply(b -> ReqUtil.userLoginCommon(host, b, phone, "secret", "0086")).get("status_code"));

        // Reopens step two for the same number, now registered, so a resend must be refused.
        UserVerifyReqisterActivity_ again = open(intent);
        countDown(121);
        again.bt_retrieve_verify_code.performClick();
        toast("手机号已经注册过");
    }
}
