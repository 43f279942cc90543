/*
 * Lets a user sign in with a phone number, country code and password, and on success stores the
 * returned user in OneHomeGlobals and closes. AndroidAnnotations injects the views, and init wires
 * the focus, text and checkbox listeners. For each field, losing focus hides its clear button,
 * while gaining focus or a text change shows it when the field is non-empty. Picking a country
 * returns through onActivityResult with request code 100 and updates country_number for the next
 * request. bt_fulfill sends the login with this activity as the IBindData callback, and bindData
 * handles the reply under tag 1019.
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
import me.onehome.map.utils.KeyboardUtils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.PasswordUtil;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_login_activity)
public class UserOneHomeLogin extends BaseActivity implements IBindData {

    @ViewById
    RelativeLayout rl_onehome_login;

    @ViewById
    LinearLayout ll_phone_num;        // 手机号

    @ViewById
    TextView tv_onehome_login;        // 登陆类型 比如 一家民宿登录

    @ViewById
    EditText et_login_number;        // 手机号

    @ViewById
    LinearLayout ll_clear_phone;    // 清除手机号

    @ViewById
    LinearLayout ll_password;

    @ViewById
    EditText et_login_password;

    @ViewById
    ImageView ll_clear_password;

    @ViewById
    CheckBox cb_show_password;        // 查看密码

    @ViewById
    Button bt_fulfill;                // 完成

    /**
     * Sent with the login request; starts as "0086" and is replaced only by a non-empty
     * country_number returned from the country picker.
     */
    String country_number = "0086"; // 国家区号

    @Click
    void backtrack() {
        this.finish();
    }

    @AfterViews
    void init() {
        et_login_password.addTextChangedListener(new PasswordUtil.PasswordEditTextTextChangedListener(et_login_password));
        et_login_number.setOnFocusChangeListener(getPhoneOnFocusChangeListener());
        et_login_password.setOnFocusChangeListener(getPasswordOnFocusChangeListener());
        tv_onehome_login.setText("一家民宿登录");
        rl_onehome_login.setVisibility(View.GONE);
        // Checking shows the password as plain text and unchecking masks it again; unchecking also
        // re-enables the field and gives it focus so typing can continue.
        cb_show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_login_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_login_password.setEnabled(true);
                    et_login_password.requestFocus();
                }

            }
        });
    }

    /**
     * Gaining focus shows the phone clear button only if the field has text; losing focus hides it
     * regardless of content.
     */
    protected View.OnFocusChangeListener getPhoneOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            //其中的View v就是那个输入框
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(et_login_number.getText().toString())) {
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
     * Same rule as the phone listener, applied to the password field and its clear icon.
     */
    protected View.OnFocusChangeListener getPasswordOnFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            //其中的View v就是那个输入框
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(et_login_password.getText().toString())) {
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
     * Runs after every edit of the phone field, so the clear button appears as soon as text is
     * typed and disappears when the field is emptied, including by ll_clear_phone.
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

    @Click
    void tv_select_country() {
        // Request code 100 is the one onActivityResult checks; results for any other code are
        // ignored there.
        startActivityForResult(new Intent(this, ShareSelectCountryActivity_.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with a non-empty code is taken. Leading zeros are stripped for
        // the label only: "0086" shows as "+86", while country_number keeps "0086" for the
        // request.
        if (resultCode == RESULT_OK && requestCode == 100 && !TextUtils.isEmpty(data.getStringExtra("country_number"))) {
            country_number = data.getStringExtra("country_number");
            ((TextView) findViewById(R.id.tv_select_country)).setText("+" + country_number.replaceFirst("^0*", ""));
        }
    }

    @Click
    void ll_clear_phone() {
        et_login_number.setText("");
    }

    @Click
    void ll_clear_password() {
        et_login_password.setText("");
    }

    @Click
    void bt_no_password() {
        Intent intent = new Intent(this, UserResetPasswordActivity_.class);
        intent.putExtra("loginType", 2);
        startActivity(intent);
    }

    /**
     * Checks the phone first, then the password, and shows one toast for the first empty field.
     * Only when both are filled is the login sent, and its result arrives later in bindData. The
     * soft keyboard is hidden in every case.
     */
    @Click
    void bt_fulfill() {
        if (TextUtils.isEmpty(et_login_number.getText().toString())) {
            ToastUtil.showShort("手机号不能为空");
        } else if (TextUtils.isEmpty(et_login_password.getText().toString())) {
            ToastUtil.showShort("密码不能为空");
        } else {
            ReqUtil.userOneHomeLoginCommon(getContext(), this, et_login_number.getText().toString(), et_login_password.getText().toString(), country_number, null);
        }
        KeyboardUtils.hideSoft(bt_fulfill);
    }

    /**
     * Opens registration with the same loginType 2 extra as the reset screen.
     */
    @Click
    void tv_immediately_register() {
        Intent intent = new Intent(this, UserRegisterActivity_.class);
        intent.putExtra("loginType", 2);
        startActivity(intent);
    }

    /**
     * Only tag 1019 is handled; other tags and a null object are ignored.
     */
    @Override
    public void bindData(int tag, Object object) {
        String MSG="bindData() ";
        switch (tag) {
            case 1019:
                if (object != null) {
                    Log.i("BaseActivity", MSG+"一家民宿返回数据返回数据==>" + object);
                    @SuppressWarnings("unchecked")
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    String keyStr = "status_code";
                    int status_code = (Integer) dataHm.get(keyStr);
                    Log.i("BaseActivity", MSG+" status_code = " + status_code);
                    keyStr = "status_reason";
                    String statusReason = (String) dataHm.get(keyStr);
                    Log.i("BaseActivity", MSG+"一家民宿返回数据");
                    // status_code 0 means success; for any other code the server's status_reason
                    // is shown as the toast. If the code is 0 but the map has no User entry,
                    // nothing is shown and the screen stays open.
                    if (status_code == 0) {
                        Log.i("BaseActivity", MSG + "一家民宿返回数据status_code == 0" + object);
                        keyStr = "User";
                        if (dataHm.containsKey(keyStr)) {
                            Log.i("BaseActivity", MSG + "一家民宿返回数据返回数据" + keyStr);
                            BeanUser beanUser = (BeanUser) dataHm.get(keyStr);
                            ToastUtil.showShort("登录成功");
                            Log.i("BaseActivity", MSG + "beanUser = "+beanUser.nickName+"yyoh ==> " + BeanUser.yyoh);
                            // yyoh comes from the static field on BeanUser, not from the returned
                            // instance, while userId and userBean come from the instance; all
                            // three are static fields on OneHomeGlobals, so they outlive this
                            // activity.
                            OneHomeGlobals.yyoh = BeanUser.yyoh;
                            OneHomeGlobals.userId = beanUser._id;
                            OneHomeGlobals.userBean = beanUser;
                            Log.i("BaseActivity", MSG+"一家民宿返回数据"+beanUser.nickName+BeanUser.yyoh);
                            // Closing here returns to whichever screen started the login.
                            finish();
                        }
                    } else {
                        Log.i("BaseActivity", MSG+"一家民宿返加载数据失败!");
                        ToastUtil.showShort(statusReason);
                    }
                }
                break;
        }
    }

}
