package me.onehome.map.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.navigate.ENavigate;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的: the map's "me" screen. It leads to the messages (marked while the chat service reports new
 * ones), the red packets, the favourites, and to the login screen or, once signed in, the settings.
 */
@EActivity(R.layout.home_me_activity)
public class HomeMeActivity extends BaseActivity {

    /** Set by the chat service when new messages arrive. */
    public static boolean mIsHasNewMessage;

    @ViewById
    TextView tv_user;
    @ViewById
    ImageView iv_new_message;

    @Override
    protected void onResume() {
        super.onResume();
        tv_user.setText(OneHomeGlobals.userBean == null ? "登录" : OneHomeGlobals.userBean.nickName);
        iv_new_message.setVisibility(mIsHasNewMessage ? View.VISIBLE : View.GONE);
    }

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void ll_user() {
        if (OneHomeGlobals.userBean == null)
            ENavigate.startUserLoginActivity(this);
        else
            ENavigate.startMoreActivity(this);
    }

    @Click
    void ll_message() {
        mIsHasNewMessage = false;
        ENavigate.startMessageActivity(this);
    }

    @Click
    void ll_red_packet() {
        ENavigate.startRedPacketActivity(this);
    }

    @Click
    void ll_collect() {
        ENavigate.startCollectLocationListActivity(this);
    }
}
