/*
 * Second step of registration: it receives a session id, phone number and prefix as extras, starts
 * a 120-second resend countdown as soon as the views are bound, and registers with the entered
 * code and password. A successful resend replaces vsid with OneHomeGlobals.vsid, so the register
 * request carries the newest session id. Both requests report to the shared CallBack, and a
 * successful registration closes the screen.
 */
package me.onehome.map.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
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

@EActivity(R.layout.user_verify_register_activity)
public class UserVerifyReqisterActivity extends BaseActivity {

	/**
	 * vsid comes from the caller and is replaced after each successful resend. prefixPhoneNum is
	 * sent as the country prefix with both requests.
	 */
	@Extra
	String vsid, phoneNum, prefixPhoneNum;
	@ViewById
	EditText et_verify_password, et_password;
	@ViewById
	Button bt_retrieve_verify_code;

	/**
	 * Starting the countdown here locks the resend button from the moment the screen opens.
	 */
	@AfterViews
	void init() {
		startTimer();
	}

	@Click
	void backtrack() {
		finish();
	}

	/**
	 * The countdown restarts even when phoneNum is null and no request is sent.
	 */
	@Click
	void bt_retrieve_verify_code() {
		startTimer();
		if (phoneNum != null) {
			ReqUtil.userSendVerifyCode_v2(this, CallBack, phoneNum, 1,prefixPhoneNum);
		}
	}

	private MyCountDownTimer mCountDownTimer;

	/**
	 * The timer is created once and reused. Each call runs start() on that same instance.
	 */
	public void startTimer() {
		if (mCountDownTimer == null) {
			mCountDownTimer = new MyCountDownTimer(120000, 1000);
		}
		mCountDownTimer.start();
	}

	@Override
	protected void onDestroy() {
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		super.onDestroy();
	}

	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * With 119500 ms of the 120000 ms left, the label shows 119.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			bt_retrieve_verify_code.setClickable(false);
			bt_retrieve_verify_code.setBackgroundResource(R.drawable.shape_round_stroke_black_solid_gray);
			bt_retrieve_verify_code.setTextColor(getResources().getColor(R.color.text_grey_color));
			bt_retrieve_verify_code.setText("重新获取" + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {
			bt_retrieve_verify_code.setClickable(true);
			bt_retrieve_verify_code.setText("重新获取");
			bt_retrieve_verify_code.setBackgroundResource(R.drawable.shape_round_stroke_green_);
			bt_retrieve_verify_code.setTextColor(getResources().getColor(R.color.bt_login_51bba8));
		}
	}

	@UiThread
	public void showToast(int status_code) {
		if (status_code == 0) {
			ToastUtil.showShort("短信已发送请注意查收");
		} else {
			ToastUtil.showShort("短信发送失败");
		}
	}

	/**
	 * The code is checked before the password. If phoneNum is null, nothing is sent and no overlay
	 * appears.
	 */
	@Click
	void bt_finish() {
		if (TextUtils.isEmpty(et_verify_password.getText().toString())) {
			ToastUtil.showShort("您输入的验证码不能为空");
		} else if (TextUtils.isEmpty(et_password.getText().toString())) {
			ToastUtil.showShort("您输入的密码不能为空");
		} else if (phoneNum != null) {
			LoadingFragmentShow(R.id.frameLayout);
			String nickName = StringUtils.splitString(phoneNum);
			ReqUtil.register_v2(context, CallBack, vsid, phoneNum, et_password.getText().toString(), et_verify_password.getText().toString(), prefixPhoneNum, nickName);
		}
	}

	/**
	 * Type 1015 is the registration reply and 1014 is the resend reply. For 1014, status 20002
	 * gets its own toast saying the number is already registered.
	 */
	private IBindData CallBack = new IBindData() {

		@Override
		public void bindData(int type, Object object) {
			if (null != object) {
				Map<Object, Object> data = (Map<Object, Object>) object;
				int status_code = (Integer) data.get("status_code");
				switch (type) {
				case 1015: {
					// Hidden before the status check, so a failed registration leaves the form
					// usable.
					LoadingFragmentHide();
					if (status_code == 0) {
						ToastUtil.showShort("注册成功");
						finish();
					} else {
						ToastUtil.showShort("注册失败");
					}
				}
					break;
				case 1014: {
					if (status_code == 0) {
						vsid = OneHomeGlobals.vsid;
						showToast(status_code);
					} else if (status_code == 20002) {
						ToastUtil.showShort("手机号已经注册过");
					} else {
						ToastUtil.showShort("验证码发送失败");
					}
				}
					break;

				}
			} else {
				// No reply (no network): the register's loading overlay goes, so the user can retry.
				LoadingFragmentHide();
			}

		}

	};
}
