/*
 * Resets a password through a phone verification code. The phone field is prefilled from the
 * mobiles extra. bt_get_verify starts a 60-second resend countdown and requests a code, and a
 * successful reply under tag 1014 or 1021 copies OneHomeGlobals.vsid into visdStr. bt_fulfill then
 * sends that visdStr with the phone, the new password, the code and country_number, and tag 1016
 * reports the outcome, closing the screen on success. Each input has a clear control driven by
 * matching focus and text-change handlers, and onDestroy cancels the countdown.
 */
package me.onehome.map.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.PasswordUtil;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_reset_password_activity)
public class UserResetPasswordActivity extends BaseActivity implements IBindData {

    @ViewById
    LinearLayout ll_phone_num;        // 手机号

    @ViewById
    LinearLayout ll_clear_phone;    // 清除手机号

    @ViewById
    LinearLayout ll_clear_verify;            // 清除验证码

    /**
     * Prefilled from mobiles in init and used as the phone number for both the code request and
     * the reset request.
     */
    @ViewById
    EditText tv_verify;                        // 手机号

    @ViewById
    EditText et_verify_password;   // 验证码

    @ViewById
    ImageView ll_clear_password;    // 清除密码

    @ViewById
    LinearLayout ll_verify_code;    // 验证码

    @ViewById
    LinearLayout ll_new_password;

    @ViewById
    EditText et_password;                // 密码

    @ViewById
    CheckBox cb_show_password;        // 查看密码

    @ViewById
    Button bt_get_verify;                // 获取验证码

    @ViewById
    TextView tv_select_country;

    @Extra
    String mobiles;

    /**
     * Null until a code request succeeds; bindData copies OneHomeGlobals.vsid into it, and
     * bt_fulfill sends it with the reset request.
     */
    String visdStr;

    Dialog mLoadingDialog;

    /**
     * Created anew by each startTimer call and cancelled in onDestroy.
     */
    CountDownTimer mCountDownTimer = null;

    @Extra
    int loginType;

    String country_number = "0086"; // 国家区号

    @Click
    void backtrack() {
        this.finish();
    }

    @AfterViews
    public void init() {

        tv_verify.setText(mobiles);
        tv_verify.requestFocus();

        et_password.addTextChangedListener(new PasswordUtil.PasswordEditTextTextChangedListener(et_password));

        tv_verify.setOnFocusChangeListener(getPhoneOnFocusChangeListener());
        et_password.setOnFocusChangeListener(getPasswordOnFocusChangeListener());
        et_verify_password.setOnFocusChangeListener(getVerifyOnFocusChangeListener());

        // Checking shows the new password as plain text and unchecking masks it again; unlike the
        // login screen, the field's enabled state and focus are left untouched.
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
    }

    /**
     * Clear-button rule for the phone field: shown on focus only if non-empty, hidden on focus
     * loss.
     */
    protected View.OnFocusChangeListener getPhoneOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            //其中的View v就是那个输入框
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(tv_verify.getText().toString())) {
                        ll_clear_phone.setVisibility(View.VISIBLE);
                    } else {
                        ll_clear_phone.setVisibility(View.GONE);
                    }
                } else {
                    ll_clear_phone.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Same rule for the verification-code field and ll_clear_verify.
     */
    protected View.OnFocusChangeListener getVerifyOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            //其中的View v就是那个输入框
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(et_verify_password.getText().toString())) {
                        ll_clear_verify.setVisibility(View.VISIBLE);
                    } else {
                        ll_clear_verify.setVisibility(View.GONE);
                    }
                } else {
                    ll_clear_verify.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Same rule for the new-password field and its clear icon.
     */
    protected View.OnFocusChangeListener getPasswordOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            //其中的View v就是那个输入框
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(et_password.getText().toString())) {
                        ll_clear_password.setVisibility(View.VISIBLE);
                    } else {
                        ll_clear_password.setVisibility(View.GONE);
                    }
                } else {
                    ll_clear_password.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Each of the three after-text-change handlers shows its clear control whenever its field is
     * non-empty and hides it once emptied, so clearing a field also hides its own button.
     */
    @AfterTextChange(R.id.tv_verify)
    void phoneAfterTextChange() {
        if (TextUtils.isEmpty(tv_verify.getText().toString())) {
            ll_clear_phone.setVisibility(View.GONE);
        } else {
            ll_clear_phone.setVisibility(View.VISIBLE);
        }
    }

    @AfterTextChange(R.id.et_password)
    void passwordAfterTextChange() {
        if (TextUtils.isEmpty(et_password.getText().toString())) {
            ll_clear_password.setVisibility(View.GONE);
        } else {
            ll_clear_password.setVisibility(View.VISIBLE);
        }
    }

    @AfterTextChange(R.id.et_verify_password)
    void verifyAfterTextChange() {
        if (TextUtils.isEmpty(et_verify_password.getText().toString())) {
            ll_clear_verify.setVisibility(View.GONE);
        } else {
            ll_clear_verify.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void ll_clear_phone() {
        tv_verify.setText("");
    }

    @Click
    void ll_clear_password() {
        et_password.setText("");
    }

    @Click
    void ll_clear_verify() {
        et_verify_password.setText("");
    }

    /**
     * Does nothing if the phone field is empty. Otherwise the countdown starts before the request
     * is sent, so it runs even if the request later fails. The fourth argument is 0 here, where
     * registration passes 1.
     */
    @Click
    void bt_get_verify() {
        if (!TextUtils.isEmpty(tv_verify.getText().toString())) {
            startTimer();
            ReqUtil.userSendVerifyCode_v2(getContext(), this, tv_verify.getText().toString(), 0, country_number, null);
        }
    }

    /**
     * Each tick makes the button unclickable, greys it and shows the seconds left. With a 60000 ms
     * total and a 1000 ms interval, a tick at 59400 ms left shows 59 because of integer division.
     * onFinish restores clickability, the resend label and the bt_login_51bba8 colour.
     */
    public void startTimer() {
        mCountDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bt_get_verify.setClickable(false);
                bt_get_verify.setTextColor(getResources().getColor(R.color.text_grey_color));
                bt_get_verify.setText("重新获取" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                bt_get_verify.setClickable(true);
                bt_get_verify.setText("重新获取");
                bt_get_verify.setTextColor(getResources().getColor(R.color.bt_login_51bba8));
            }
        };
        if (mCountDownTimer != null)
            mCountDownTimer.start();
    }

    /**
     * Cancelling first stops further ticks from updating the button after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    @Background
    public void getPhone() {

    }

    /**
     * Validates the phone, then the code, then the password, and toasts for the first empty one.
     * The request carries visdStr from an earlier successful code request, and its reply arrives
     * in bindData under tag 1016.
     */
    @Click
    void bt_fulfill() {
        if (TextUtils.isEmpty(tv_verify.getText().toString())) {
            ToastUtil.showShort("手机号不能为空");
        } else if (TextUtils.isEmpty(et_verify_password.getText().toString())) {
            ToastUtil.showShort("你输入的验证码不能为空");
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showShort("你输入的密码不能为空");
        } else {
            Log.i("BaseActivity", "请求数据为Vsid==>" + visdStr);
            ReqUtil.resetPassword_v2(getContext(), this, visdStr,tv_verify.getText().toString(), et_password.getText().toString(), et_verify_password.getText().toString(), country_number, null);
        }
    }

    /**
     * Same handling as registration: the returned code replaces country_number, and a non-empty
     * one is shown without leading zeros, e.g. "0086" as "+86".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            country_number = data.getStringExtra("country_number");
            if (!TextUtils.isEmpty(country_number)) {
                String tmpCountryNuber = country_number.replaceFirst("^0*", "");
                tv_select_country.setText("+" + tmpCountryNuber);
            }
        }
    }

    /**
     * Tags 1014 and 1021 are handled identically: status 0 captures the current
     * OneHomeGlobals.vsid for the later reset request, and any other status shows a failure toast.
     * A null object is ignored for every tag.
     */
    @Override
    public void bindData(int tag, Object object) {
        switch (tag) {
            case 1014:
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    String keyStr = "status_code";
                    int status_code = (Integer) dataHm.get(keyStr);
                    if (status_code == 0) {
                        visdStr=OneHomeGlobals.vsid;
                    } else {
                        ToastUtil.showShort("获取验证码失败");
                    }
                }
                break;
            case 1016:
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    String keyStr = "status_code";
                    int status_code = (Integer) dataHm.get(keyStr);
                    // Status 0 closes the screen with a success toast; any other status keeps it
                    // open so the user can correct the input and retry.
                    if (status_code == 0) {
                        finish();
                        ToastUtil.showShort("重置密码成功");
                    } else {
                        ToastUtil.showShort("重置密码失败");
                    }
                }
                break;
            case 1021:
                if (object != null) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    String keyStr = "status_code";
                    int status_code = (Integer) dataHm.get(keyStr);
                    if (status_code == 0) {
                        visdStr=OneHomeGlobals.vsid;
                    } else {
                        ToastUtil.showShort("获取验证码失败");
                    }
                }
                break;
        }
    }

    /**
     * Request code 100 ties this launch to the check in onActivityResult.
     */
    @Click
    void tv_select_country() {
        startActivityForResult(new Intent(this, ShareSelectCountryActivity_.class), 100);
    }

}
