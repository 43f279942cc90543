/*
 * Shows a "more" screen with an about link, a store-rating link and a logout row that is visible
 * only while a user is signed in. Logout runs from the prompt through cancelListener.onCancel to
 * ReqUtil.logout_v2, and the reply arrives in CallBack. Only a zero status_code in that reply
 * clears the global user and the stored login keys and closes the screen. The loading overlay
 * shown before the request is hidden each time CallBack runs.
 */
package me.onehome.map.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.fragment.PromptFragment;
import me.onehome.map.model.BeanUser;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.more_activity)
public class MoreActivity extends BaseActivity {
    @ViewById
    LinearLayout ll_exit_login;

    @AfterViews
    void init() {
        // Visibility is decided once, after the views are bound, from OneHomeGlobals.userBean;
        // CallBack hides the row again after a successful logout.
        if (OneHomeGlobals.userBean != null) {
            ll_exit_login.setVisibility(View.VISIBLE);
        } else {
            ll_exit_login.setVisibility(View.GONE);
        }
    }

    @Click
    void ll_exit_login() {
        Utils.PromptFragmentShow(getSupportFragmentManager(), "确认退出登录？", "取消", "确定", false, cancelListener);
    }

    @Click
    void aboutTv() {
        ENavigate.startAboutActivity(this);
    }

    @Click
    void commentMeTv() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "您手机上未安装应用市场", Toast.LENGTH_SHORT).show();
        }

    }

    private IBindData CallBack = new IBindData() {

        @Override
        public void bindData(int tag, Object object) {
            LoadingFragmentHide();
            // A null reply only removes the overlay; nothing else changes and the screen stays
            // open.
            if (null != object) {
                Map<String, Object> dataHm = (Map<String, Object>) object;
                int status_code = (Integer) dataHm.get("status_code");
                if (status_code == 0) {
                    ll_exit_login.setVisibility(View.GONE);
                    // The global userBean and every SPUtils login entry are cleared together, so
                    // code that reads either one finds no user.
                    OneHomeGlobals.userBean = null;
                    SPUtils.remove("user");
                    SPUtils.remove("yyoh");
                    SPUtils.remove("userId");
                    SPUtils.remove("phone");
                    SPUtils.remove("password");
                    SPUtils.remove("prefixPhoneNum");
                    finish();
                } else {
                    ToastUtil.showShort((String) dataHm.get("status_reason"));
                }
            }
        }

    };

    private PromptFragment.OnCancelListener cancelListener = new PromptFragment.OnCancelListener() {

        @Override
        public void onCancel(DialogFragment dialog) {
            // The overlay goes over R.id.relativeLayout before the request, and CallBack hides it
            // when the reply arrives.
            LoadingFragmentShow(R.id.relativeLayout);
            ReqUtil.logout_v2(context, CallBack, BeanUser.yyoh);
        }

        @Override
        public void onProce(DialogFragment dialog, String path) {
            // This callback only dismisses the dialog; no logout request is made.
            dialog.dismissAllowingStateLoss();
        }
    };

    @Click
    void back() {
        finish();
    }

}
