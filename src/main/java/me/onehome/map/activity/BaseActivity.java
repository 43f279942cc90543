/*
 * Base activity for the app's screens. It locks portrait orientation, reports resume and pause to
 * Umeng analytics, and manages three overlay fragments inside containers given by callers: a
 * loading view, a load-failure view and a popup. The loading and popup fragments are created on
 * first use and then reused by show and hide transactions until the activity is destroyed or
 * PopupFragmentEmpty drops the popup. Every fragment transaction uses commitAllowingStateLoss
 * inside a try block that ignores exceptions, so a failed show or hide leaves the screen as it
 * was.
 */
package me.onehome.map.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.fragment.LoadingFragment;
import me.onehome.map.fragment.PopupFragment;
import me.onehome.map.utils.Constants;

public class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate; subclasses pass it wherever an Activity or Context is needed.
     */
    public Activity context;
    private LoadingFragment loadFragment;
    private PopupFragment popupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs, which these two
        // overrides do for every subclass.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the overlays before the activity goes away so they do not outlive it.
        if (loadFragment != null)
            loadFragment.dismissAllowingStateLoss();
        if (popupFragment != null)
            popupFragment.dismissAllowingStateLoss();
        super.onDestroy();
    }

    /**
     * The first call adds a new LoadingFragment to container id. Later calls only show the
     * existing one, so the id passed then is ignored and the overlay stays in its first container.
     */
    public void LoadingFragmentShow(int id) {
        try {
            if (loadFragment == null) {
                loadFragment = new LoadingFragment();
                getSupportFragmentManager().beginTransaction().add(id, loadFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().show(loadFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing before the first LoadingFragmentShow, since no fragment exists yet.
     */
    public void LoadingFragmentHide() {
        try {
            if (loadFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(loadFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each call adds a new LoadFailFragment. None is removed here, so repeated failures add one
     * per call.
     */
    public void showErrViews(int fragmentParent, LoadFailFragment.OnReLoadListener onReLoadListener) {
        try {
            LoadFailFragment fragment = new LoadFailFragment();
            fragment.setOnReloadListener(onReLoadListener);
            getSupportFragmentManager().beginTransaction().add(fragmentParent, fragment).commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * The first call builds the popup with the bundle as its arguments. Later calls reuse it, pass
     * the bundle's name, black, red, url, rank, isShow and isCollect values to showAtLocation, and
     * show it only if it is hidden.
     */
    public void PopupWindowShow(int fragmentParent, Bundle bundle, Constants.Type type, PopupFragment.OnCallBackListener listener) {
        try {
            if (popupFragment == null) {
                popupFragment = new PopupFragment();
                popupFragment.setType(type, listener);
                popupFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(fragmentParent, popupFragment)
                        .commitAllowingStateLoss();
            } else {
                popupFragment.showAtLocation(bundle.getString("name"), bundle.getString("black"),
                        bundle.getString("red"), bundle.getString("url"), bundle.getFloat("rank"),
                        bundle.getBoolean("isShow"), bundle.getBoolean("isCollect"), type);
                if (!popupFragment.isVisible())
                    getSupportFragmentManager().beginTransaction().show(popupFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {

        }
    }

    public void PopupWindowHide() {
        try {
            if (popupFragment != null)
                getSupportFragmentManager().beginTransaction().hide(popupFragment).commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Only clears the reference; the fragment is not removed from the manager, and the next
     * PopupWindowShow creates and adds a new one.
     */
    public void PopupFragmentEmpty() {
        popupFragment = null;
    }

}
