/*
 * Screen where the user finishes signing up by entering an SMS verification code and a password
 * for a phone number passed in as an extra. The resend button starts a 60-second countdown that
 * locks the button, then calls ReqUtil.userSendVerifyCode_v2. The finish button checks the inputs
 * and calls ReqUtil.register_v2. Both replies come back to bindData, with tag 1014 for the send
 * result and 1015 for the register result. A successful send replaces vsid with
 * OneHomeGlobals.vsid, and register_v2 reads vsid later.
 */
package me.onehome.map.ui.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 验证+注册页面
 *
 */
@SuppressWarnings("deprecation")
@EActivity(R.layout.user_verify_register_activity)
public class UserVerifyReqisterActivity extends BaseActivity implements IBindData {

    /**
     * Injected by AndroidAnnotations from matching view ids; et_verify_password is read as the SMS
     * verification code, not as a repeated password.
     */
    @ViewById
    EditText et_password, et_verify_password;
    @ViewById
    Button bt_retrieve_verify_code;

    /**
     * Filled from the launching intent; if phoneNum is null, neither resend nor register sends a
     * request, and vsid may be replaced by a later successful resend.
     */
    @Extra
    String phoneNum, vsid,prefixPhoneNum;

    String country_number = "0086";
    /**
     * Created on the first resend and then reused for every later countdown.
     */
    MyCountDownTimer mCountDownTimer;


    @AfterViews
    void init() {
    }

    @Click
    void backtrack() {
        finish();
    }

    /**
     * 重新获取验证码
     */

    @Click
    void bt_retrieve_verify_code() {
        // The countdown starts before the request and whatever its outcome, so the button stays
        // locked for the full minute.
        startTimer();
        if(phoneNum!=null){
            // The reply is delivered to this activity's bindData, since this is passed as the
            // IBindData.
            ReqUtil.userSendVerifyCode_v2(getContext(), this, phoneNum, 1,prefixPhoneNum, null);
        }
    }

    /**
     * The timer runs 60000 ms with a tick each 1000 ms; calling start() again begins a fresh
     * 60-second countdown.
     */
    public void startTimer() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new MyCountDownTimer(60000, 1000);
        }
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks from touching the button after the activity is gone.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 倒计时
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each tick keeps the button unclickable and grey and shows whole seconds left by integer
         * division, e.g. 59999 ms shows 重新获取59.
         */
        @Override//计时过程
        public void onTick(long millisUntilFinished) {
            //防止计时过程中重复点击
            bt_retrieve_verify_code.setClickable(false);
            bt_retrieve_verify_code.setBackgroundResource(R.drawable.shape_round_stroke_black_solid_gray);
            bt_retrieve_verify_code.setTextColor(getResources().getColor(R.color.text_grey_color));
            bt_retrieve_verify_code.setText("重新获取" + millisUntilFinished / 1000);

        }

        /**
         * Restores the clickable, green button once the minute has passed.
         */
        @Override//计时完毕的方法
        public void onFinish() {
            //重新给Button设置文字
            bt_retrieve_verify_code.setClickable(true);
            bt_retrieve_verify_code.setText("重新获取");
            bt_retrieve_verify_code.setBackgroundResource(R.drawable.shape_round_stroke_green_);
            bt_retrieve_verify_code.setTextColor(getResources().getColor(
                    R.color.bt_login_51bba8));

        }
    }

    /**
     * 注册绑定 返回
     */
    @Override
    public void bindData(int tag, Object object) {
        // object must be a Map holding status_code as an Integer; if the key is missing, unboxing
        // throws.
        switch (tag) {
            // 发送验证码结果
            case 1014:
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    int status_code = (int) dataHm.get("status_code");
                    if (status_code == 0) {
                        vsid = OneHomeGlobals.vsid;   // the code just sent belongs to the new vsid
                        // Reached only with status_code 0, so the toast here is always the sent
                        // message.
                        showToast(status_code);


                    } else if (status_code == 20002) {
                        ToastUtil.showShort("手机号已经注册过");
                    } else {
                        ToastUtil.showShort("验证码发送失败");
                    }
                }
                break;

            // 注册结果
            case 1015:
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    int status_code = (int) dataHm.get("status_code");
                    if (status_code == 0) {
                        ToastUtil.showShort("注册成功");
                        finish();
                    } else {
                        ToastUtil.showShort("注册失败");
                    }

                }
                break;
        }
    }

    /**
     * Toast提示
     */
    @UiThread
    public void showToast(int status_code) {
        // @UiThread makes the generated subclass post this call to the main thread, so bindData
        // may call it from any thread.
        if (status_code == 0) {
            ToastUtil.showShort("短信已发送请注意查收");
        } else {
            ToastUtil.showShort("短信发送失败");
        }
    }

    /**
     * 注册
     */

    @Click
    void bt_finish() {
        // The code is checked before the password, so only the first empty field is reported.
        if (TextUtils.isEmpty(et_verify_password.getText().toString())) {
            ToastUtil.showShort("您输入的验证码不能为空");
        } else if (TextUtils.isEmpty(et_password.getText().toString())) {
            ToastUtil.showShort("您输入的密码不能为空");
        } else {
            if (phoneNum != null) {
                Log.i("BaseActivity", "vsid = " + vsid);
                // Derives the nickname sent with the request from the phone number.
                String nickName =  StringUtils.splitString(phoneNum);
                // vsid is the value from the intent, or the newer one stored after a successful
                // resend.
                ReqUtil.register_v2(getContext(), this, vsid, phoneNum, et_password.getText().toString(), et_verify_password.getText().toString(),prefixPhoneNum, nickName, null);
            }
        }
    }
}
