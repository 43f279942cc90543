/*
 * Phone-and-password login screen. init wires password visibility, clear buttons and focus
 * listeners, and prefills the phone and country code saved by the last successful login;
 * tv_select_country opens a picker whose result for request 100 replaces country_number.
 * bt_fulfill checks both fields and sends the login request with this activity as the IBindData
 * callback. bindData handles tag 1013: on success it fills OneHomeGlobals, saves the session in
 * SPUtils, starts push binding in the background, returns RESULT_OK and finishes. The bind
 * listener then reports the push ids to the server once a user bean is set.
 */
package me.onehome.map.ui.activity;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.BeanUser;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.ui.reeceiver.ChatMessageReceiver;
import me.onehome.map.utils.BaiduPushUtil;
import me.onehome.map.utils.KeyboardUtils;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.PasswordUtil;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 用户登录界面
 */
@EActivity(R.layout.user_login_activity)
public class UserLoginActivity extends BaseActivity implements IBindData {

    @ViewById
    Button bt_fulfill;
    @ViewById
    LinearLayout ll_clear_phone;
    @ViewById
    ImageView ll_clear_password;
    @ViewById
    EditText et_login_number;
    @ViewById
    EditText et_login_password;
    @ViewById
    TextView tv_select_country;
    @ViewById
    CheckBox cb_show_password;

    @ViewById
    LinearLayout ll_password;
    @ViewById
    LinearLayout ll_phone_num;
    @ViewById
    RelativeLayout rl_onehome_login;


    /**
     * Dialing code sent with the login request, kept with its leading zeros; it defaults to "0086"
     * and is shown with the zeros stripped, e.g. "+86".
     */
    String country_number = "0086";

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {
        et_login_password.addTextChangedListener(new PasswordUtil.PasswordEditTextTextChangedListener(et_login_password));
        et_login_number.setOnFocusChangeListener(getPhoneOnFocusChangeListener());
        et_login_password.setOnFocusChangeListener(getPasswordOnFocusChangeListener());
        // Changing the input type switches between plain and masked text; the hidden branch also
        // re-enables the field and gives it focus.
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    et_login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //隐藏密码
                    et_login_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    et_login_password.setEnabled(true);
                    et_login_password.requestFocus();

                }
            }
        });


        // phoneAgain and prefixPhoneNum are saved by bindData after a successful login; if no
        // phone was saved, the stored prefix is ignored and the default code stays.
        String userIdAgain = SPUtils.getString(getContext(), "phoneAgain", "");
        Log.i("BaseActivity", "用户名==>" + userIdAgain);
        if (!userIdAgain.isEmpty()) {
            et_login_number.setText(userIdAgain);
            String prefixAgain = SPUtils.getString(getContext(), "prefixPhoneNum", "");
            if (!prefixAgain.isEmpty()) {
                country_number = prefixAgain;
                // replaceFirst with ^0* drops every leading zero, e.g. "0044" becomes "+44".
                tv_select_country.setText("+" + prefixAgain.replaceFirst("^0*", ""));
            }
        }
    }

    /**
     * The phone clear button shows only while the field has focus and holds text; losing focus
     * hides it.
     */
    protected View.OnFocusChangeListener getPhoneOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(et_login_number.getText().toString())) {
                    ll_clear_phone.setVisibility(View.VISIBLE);
                } else {
                    ll_clear_phone.setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * Same rule for the password clear button.
     */
    protected View.OnFocusChangeListener getPasswordOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(et_login_password.getText().toString())) {
                    ll_clear_password.setVisibility(View.VISIBLE);
                } else {
                    ll_clear_password.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * After each edit the clear button follows only emptiness, not focus, so typing shows it and
     * emptying the field hides it.
     */
    @AfterTextChange(R.id.et_login_number)
    void phoneAfterTextChange() {
        if (TextUtils.isEmpty(et_login_number.getText().toString())) {
            ll_clear_phone.setVisibility(View.GONE);
        } else {
            ll_clear_phone.setVisibility(View.VISIBLE);
        }
    }

    @AfterTextChange(R.id.et_login_password)
    void passwordAfterTextChange() {
        if (TextUtils.isEmpty(et_login_password.getText().toString())) {
            ll_clear_password.setVisibility(View.GONE);
        } else {
            ll_clear_password.setVisibility(View.VISIBLE);
        }
    }

    //选择国家
    @Click
    void tv_select_country() {
        // Request code 100 is the one onActivityResult checks to read the chosen country_number.
        startActivityForResult(new Intent(this, ShareSelectCountryActivity_.class), 100);
    }

    //清除手机号
    @Click
    void ll_clear_phone() {
        et_login_number.setText("");
    }

    //清除密码
    @Click
    void ll_clear_password() {
        et_login_password.setText("");
    }

    //重置密码
    @Click
    void bt_no_password() {
        Intent intent = new Intent(this, UserResetPasswordActivity_.class);
        startActivity(intent);
    }

    //切换账号登录
    @Click
    void rl_onehome_login(){
        // Opens the other login screen and finishes this one, so going back does not return here.
        ENavigate.startOneHomeLoginActivity(getContext());
        finish();
    }
    //完成登录
    @Click
    void bt_fulfill() {
        // An empty phone or password stops with a toast and sends no request; the keyboard is
        // hidden in every case.
        if (TextUtils.isEmpty(et_login_number.getText().toString())) {
            ToastUtil.showShort("手机号不能为空");
        } else if (TextUtils.isEmpty(et_login_password.getText().toString())) {
            ToastUtil.showShort("密码不能为空");
        } else {
            // Sends the raw phone, the password and the current country_number; the reply is
            // handled in bindData under tag 1013.
            ReqUtil.userLoginCommon(getContext(), this, et_login_number.getText().toString(), et_login_password.getText().toString(), country_number, null);

        }
        KeyboardUtils.hideSoft(bt_fulfill);
    }

    //立即注册
    @Click
    void tv_immediately_register() {
        Intent intent = new Intent(this, UserRegisterActivity_.class);
        intent.putExtra("loginType", 1);
        startActivity(intent);
    }

    @Override
    public void bindData(int tag, Object data) {
        final String MSG = "bindData() ";
        // Only tag 1013 is handled; any other tag is ignored.
        switch (tag) {
            case 1013:
                if (data != null) {
                    final Map<String, Object> dataHm = (Map<String, Object>) data;
                    String keyStr = "status_code";
                    int status_code = (Integer) dataHm.get(keyStr);
                    Log.i("BaseActivity", MSG + " status_code = " + status_code);
                    keyStr = "status_reason";
                    String statusReason = (String) dataHm.get(keyStr);
                    // 0 is success, 10001 and 10002 get fixed messages, and any other code shows
                    // the server's status_reason.
                    if (status_code == 0) {
                        // 登录成功
                        BeanUser beanUser;
                        keyStr = "User";
                        Log.i("BaseActivity", MSG + "登录返回数据" + keyStr);
                        // If a successful reply has no "User" entry, nothing is saved and the
                        // screen stays open.
                        if (dataHm.containsKey(keyStr)) {
                            Log.i("BaseActivity", MSG + "登录返回数据" + keyStr);
                            beanUser = (BeanUser) dataHm.get(keyStr);
                            ToastUtil.showShort("登录成功");
                            Log.i("BaseActivity", MSG + "beanUser = " + beanUser.nickName + "yyoh ==> " + BeanUser.yyoh);
                            // The token comes from the static BeanUser.yyoh, not from the bean; it
                            // and the user id are copied to OneHomeGlobals and saved, and
                            // SplashActivity reads the saved yyoh and userId to log in
                            // automatically on the next start.
                            OneHomeGlobals.yyoh = BeanUser.yyoh;
                            OneHomeGlobals.userId = beanUser._id;
                            OneHomeGlobals.userBean = beanUser;
                            SPUtils.setString(getContext(), "yyoh", BeanUser.yyoh);
                            SPUtils.setInt(getContext(), "userId", OneHomeGlobals.userBean._id);
                            SPUtils.setString(getContext(), "phone", et_login_number.getText().toString());
                            SPUtils.remove("password");   // the session is kept by yyoh and userId, never by the password
                            SPUtils.setString(getContext(), "prefixPhoneNum", country_number);
                            // phoneAgain feeds the prefill in init; passwordAgain is cleared along
                            // with password.
                            SPUtils.setString(getContext(), "phoneAgain", et_login_number.getText().toString());
                            SPUtils.remove("passwordAgain");

                            // Push binding runs on a background thread, so finishing this activity
                            // does not wait for it.
                            bindDBPush2BackGround();

                            // The caller receives RESULT_OK; the extra "name" carries the literal
                            // string "name".
                            Intent intent = new Intent();
                            //把返回数据存入Intent
                            intent.putExtra("name", "name");
                            //设置返回数据
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else if (status_code == 10001) {
                        // 登录失败，手机号未注册
                        ToastUtil.showShort("请注册账号");
                    } else if (status_code == 10002) {
                        // 登录失败，密码错误
                        ToastUtil.showShort("账号或密码错误");
                    } else {
                        Log.i("BaseActivity", MSG + "加载数据失败!");
                        ToastUtil.showShort(statusReason);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 is read, and data is used without a null check.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // country_number is overwritten even when the extra is missing or empty, but the label
            // changes only for a non-empty code.
            country_number = data.getStringExtra("country_number");
            // 0086中删除0
            if (!TextUtils.isEmpty(country_number)) {
                String tmpCountryNuber = country_number.replaceFirst("^0*", "");
                tv_select_country.setText("+" + tmpCountryNuber);
            }
        }
    }
    //--------------------------------------bindDBPush------------------------------------------

    @Background
    void bindDBPush2BackGround() {
        bindBdPush();
    }

    protected void bindBdPush() {
        // The static listener is replaced before binding starts, so the bind result goes to this
        // activity's listener.
        ChatMessageReceiver.CurrentOnBindListener = getOnBindListener();
        BaiduPushUtil.startBindBdPush(this);


    }

    protected ChatMessageReceiver.OnBindListener getOnBindListener() {
        return new ChatMessageReceiver.OnBindListener() {
            @Override
            public void onBindSuccess(String appId, String userId, String channelId) {
                final String MSG = "onBindSuccess()";
                Log.i("BaseActivity", MSG);
                setBaiduTokenBackground(appId, userId, channelId);

            }

            @Override
            public void onBindFailed() {
                final String MSG = "onBindFailed()";
                Log.i("BaseActivity", MSG);
                // A failed bind is retried straight away, and again on each further failure.
                BaiduPushUtil.startBindBdPush(UserLoginActivity.this);
            }
        };
    }

    /**
     * Skipped while no user bean is set; otherwise it sends the push userId and channelId with the
     * session's yyoh, user _id and faceUrl, and records appId, userId and channelId in
     * EAPIConsts.ThirdPartyAppInfo.
     */
    private void setBaiduTokenBackground(String appId, String userId, String channelId) {
        if (OneHomeGlobals.userBean != null) {
            ReqUtil.setBaiduToken(context, UserLoginActivity.this, BeanUser.yyoh, OneHomeGlobals.userBean._id, OneHomeGlobals.userBean.faceUrl, userId, channelId, null);
            // 记录百度推送的参数！！！

            EAPIConsts.ThirdPartyAppInfo.BaiduPushClientAppId = appId;
            EAPIConsts.ThirdPartyAppInfo.BaiduPushClientUserId = userId;
            EAPIConsts.ThirdPartyAppInfo.BaiduPushClientChannelId = channelId;

            Log.e("tzy-sp", "百度回调 得到的三个参数：" + appId + " , " + userId + " , " + channelId);
        }
    }

}
