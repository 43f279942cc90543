/*
 * First step of phone registration: the user enters a phone number and an optional country code,
 * and bt_get_verify asks the server to send a verification code. The reply comes back through
 * bindData under tag 1014. On success the number, the country prefix and OneHomeGlobals.vsid are
 * handed to UserVerifyReqisterActivity_ and this screen finishes. The clear button follows the
 * same focus and text-change rules as on the login screen.
 */
package me.onehome.map.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_register_activity)
public class UserRegisterActivity extends BaseActivity implements IBindData {

    @ViewById
    LinearLayout ll_phone_num;                // 手机号

    @ViewById
    TextView tv_select_country;

    @ViewById
    LinearLayout ll_clear_phone;            // 清除手机号

    @ViewById
    EditText et_phone_number;                // 手机号

    Boolean flag = false;

    Dialog mLoadingDialog;
    @Extra
    int loginType;
    /**
     * Starts as "0086" and is overwritten by the country picker's result in onActivityResult.
     */
    String country_number = "0086"; // 国家区号

    @Click
    void backtrack() {
        this.finish();
    }

    @AfterViews
    public void init() {
        et_phone_number.setOnFocusChangeListener(getPhoneOnFocusChangeListener());
    }

    /**
     * Gaining focus shows the clear button only when the field has text; losing focus hides it
     * regardless.
     */
    protected View.OnFocusChangeListener getPhoneOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            //其中的View v就是那个输入框
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(et_phone_number.getText().toString())) {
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
     * Keeps the clear button in step with the text after every edit, including the one made by
     * ll_clear_phone.
     */
    @AfterTextChange(R.id.et_phone_number)
    void phoneAfterTextChange() {
        if (TextUtils.isEmpty(et_phone_number.getText().toString())) {
            ll_clear_phone.setVisibility(View.GONE);
        } else {
            ll_clear_phone.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void ll_clear_phone() {
        et_phone_number.setText("");
    }

    /**
     * An empty number stops with a toast. Otherwise the request goes out with 1 as its fourth
     * argument and this activity as the callback for tag 1014.
     */
    @Click
    void bt_get_verify() {
        if (TextUtils.isEmpty(et_phone_number.getText().toString())) {
            ToastUtil.showShort("手机号不能为空");
        } else {
            ReqUtil.userSendVerifyCode_v2(getContext(), this, et_phone_number.getText().toString(), 1, country_number, null);
        }
    }

    /**
     * Handles only tag 1014. Status 0 moves on to verification, 20002 means the number is already
     * registered, and any other status is reported as a failed send.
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
                        Log.i("BaseActivity", "OneHomeGlobals.vsid==>" + OneHomeGlobals.vsid);
                        // The phone number is read from the field again here, so the value passed
                        // on is whatever the field holds when the reply arrives; vsid is whatever
                        // OneHomeGlobals.vsid holds at that moment.
                        Intent intent = new Intent(this, UserVerifyReqisterActivity_.class);
                        intent.putExtra("phoneNum", et_phone_number.getText().toString());
                        intent.putExtra("prefixPhoneNum", country_number);
                        intent.putExtra("vsid", OneHomeGlobals.vsid);
                        startActivity(intent);
                        // Finishing removes this step from the back stack, so backing out of
                        // verification does not return here.
                        this.finish();
                    } else if (status_code == 20002) {
                        ToastUtil.showShort("手机号已经注册过");
                    } else {
                        ToastUtil.showShort("验证码发送失败");
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            // The field takes the returned value as is, and only a non-empty value updates the
            // label. Leading zeros are stripped there, so "0086" displays as "+86".
            country_number = data.getStringExtra("country_number");

            if (!TextUtils.isEmpty(country_number)) {
                String tmpCountryNuber = country_number.replaceFirst("^0*", "");
                tv_select_country.setText("+" + tmpCountryNuber);
            }
        }
    }

    /**
     * Uses request code 100, matching the check in onActivityResult.
     */
    @Click
    void tv_select_country() {
        startActivityForResult(new Intent(this, ShareSelectCountryActivity_.class), 100);
    }
}
