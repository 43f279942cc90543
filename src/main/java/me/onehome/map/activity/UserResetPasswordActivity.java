/*
 * Resets an account password by SMS code: the user enters a phone number, requests a code (which
 * locks the request button for a 60-second countdown), then submits the code with a new password.
 * Both requests report to the shared CallBack. After a successful code request it copies the
 * session id from OneHomeGlobals.vsid into visdStr, and that value goes out with the reset
 * request. country_number starts at "0086", can be replaced from the country picker, and is sent
 * with both requests. Each field's clear button appears only while the field has text.
 */
package me.onehome.map.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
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
import me.onehome.map.ui.activity.ShareSelectCountryActivity_;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.PasswordUtil;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_reset_password_activity)
public class UserResetPasswordActivity extends BaseActivity {

    @ViewById
    CheckBox cb_show_password;

    @ViewById
    LinearLayout ll_new_password, ll_clear_verify, ll_phone_num, ll_verify_code, ll_clear_phone;
    @ViewById
    ImageView ll_clear_password;
    /**
     * Despite its name, tv_verify holds the phone number: init fills it from mobiles, and
     * bt_fulfill treats it as the phone field. et_verify_password holds the SMS code.
     */
    @ViewById
    EditText et_password, tv_verify, et_verify_password;
    @Extra
    String mobiles;
    @Extra
    int loginType;

    @ViewById
    Button bt_get_verify;
    /**
     * Stays null until a code request succeeds, and is sent as the first value of the reset
     * request.
     */
    String visdStr;
    CountDownTimer mCountDownTimer = null;
    /**
     * Kept with its leading zeros for requests; only the label drops them.
     */
    String country_number = "0086";

    @ViewById
    TextView tv_select_country;

    /**
     * Prefills the phone field from the mobiles extra and focuses it. One focus listener is shared
     * by all three fields and tells them apart by view id.
     */
    @AfterViews
    public void init() {
        tv_verify.setText(mobiles);
        tv_verify.requestFocus();
        et_password.addTextChangedListener(new PasswordUtil.PasswordEditTextTextChangedListener(et_password));
        tv_verify.setOnFocusChangeListener(focusChangeListener);
        et_password.setOnFocusChangeListener(focusChangeListener);
        et_verify_password.setOnFocusChangeListener(focusChangeListener);
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The visible-password variation alone shows plain characters, and text class
                    // plus password variation masks them again.
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }


    @Click
    void backtrack() {
        finish();
    }

    /**
     * Runs after every edit, so the clear button follows the text even when the focus listener has
     * not run.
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
     * Does nothing on an empty phone field. The countdown starts before the request is sent, so
     * the button stays locked for the full minute even if sending fails.
     */
    @Click
    void bt_get_verify() {
        if (!TextUtils.isEmpty(tv_verify.getText().toString())) {
            startTimer();
            ReqUtil.userSendVerifyCode_v2(this, CallBack, tv_verify.getText().toString(), 0, country_number);
        }
    }

    /**
     * A new timer is built on each call: 60000 ms in total, ticking every 1000 ms. The first tick
     * comes right at start, so the button is locked at once. With 59500 ms left, integer division
     * shows 59 after the label.
     */
    public void startTimer() {
        mCountDownTimer = new CountDownTimer(60000, 1000) {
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
        if (mCountDownTimer != null) {
            mCountDownTimer.start();
        }
    }

    /**
     * Cancelling stops later ticks from touching the button after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Checks the phone, then the code, then the password, and toasts about the first empty one.
     * Only when all three are filled does it cover frameLayout with the loading overlay and send
     * the reset. The callback's 1016 branch removes the overlay.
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
            LoadingFragmentShow(R.id.frameLayout);
            ReqUtil.resetPassword_v2(this, CallBack, visdStr, tv_verify.getText().toString(), et_password.getText().toString(), et_verify_password.getText().toString(), country_number);
        }
    }

    /**
     * A clear button shows only while its field is both focused and non-empty, so moving focus
     * away hides it.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.tv_verify:
                    if (hasFocus && !TextUtils.isEmpty(tv_verify.getText().toString())) {
                        ll_clear_phone.setVisibility(View.VISIBLE);
                    } else {
                        ll_clear_phone.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_verify_password:
                    if (hasFocus && !TextUtils.isEmpty(et_verify_password.getText().toString())) {
                        ll_clear_verify.setVisibility(View.VISIBLE);
                    } else {
                        ll_clear_verify.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_password:
                    if (hasFocus && !TextUtils.isEmpty(et_password.getText().toString())) {
                        ll_clear_password.setVisibility(View.VISIBLE);
                    } else {
                        ll_clear_password.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request code 100 matches the one used in tv_select_country. The picker returns
     * "country_number". Leading zeros are stripped only for the label, so "0086" shows as "+86".
     * If the returned value is empty, the label keeps its old text, though country_number still
     * takes that value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                country_number = data.getStringExtra("country_number");
                if (!TextUtils.isEmpty(country_number)) {
                    String tmpCountryNuber = country_number.replaceFirst("^0*", "");
                    tv_select_country.setText("+" + tmpCountryNuber);
                }
            }
        }
    }

    @Click
    void tv_select_country() {
        startActivityForResult(new Intent(this, ShareSelectCountryActivity_.class), 100);
    }

    /**
     * Replies arrive as a map whose "status_code" is an Integer, where 0 means success. Types 1014
     * and 1021 are handled the same way, and 1016 is the reset reply.
     */
    private IBindData CallBack = new IBindData() {
        @Override
        public void bindData(int type, Object object) {
            if (null != object) {
                Map<Object, Object> data = (Map<Object, Object>) object;
                int status_code = (Integer) data.get("status_code");
                switch (type) {
                    case 1014:
                        if (status_code == 0) {
                            visdStr = OneHomeGlobals.vsid;
                        } else {
                            ToastUtil.showShort("获取验证码失败");
                        }
                        break;
                    case 1016:
                        // The overlay is hidden before the status is checked, so it also goes away
                        // when the reset fails.
                        LoadingFragmentHide();
                        if (status_code == 0) {
                            finish();
                            ToastUtil.showShort("重置密码成功");
                        } else {
                            ToastUtil.showShort("重置密码失败");
                        }
                        break;
                    case 1021:
                        if (status_code == 0) {
                            visdStr = OneHomeGlobals.vsid;
                        } else {
                            ToastUtil.showShort("获取验证码失败");
                        }
                        break;
                }
            } else {
                // No reply (no network): the reset's loading overlay goes, so the user can retry.
                LoadingFragmentHide();
            }
        }
    };
}
