/*
 * Gives dialog fragments one loading overlay and a load-failure view, both added as child
 * fragments into a container the caller names by id. The loading fragment is created and added on
 * the first show call, then only shown or hidden in place, and it is dismissed when this fragment
 * is destroyed. Every transaction commits allowing state loss, and any exception is swallowed.
 */
package me.onehome.map.fragment;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    private LoadingFragment loadFragment;

    @Override
    public void onDestroy() {
        if (loadFragment != null)
            loadFragment.dismissAllowingStateLoss();
        super.onDestroy();
    }

    /**
     * resId must name a container inside this fragment's view. It is used only on the first call;
     * later calls show the existing overlay wherever it was first added.
     */
    public void LoadingFragmentShow(int resId) {
        try {
            if (loadFragment == null) {
                loadFragment = new LoadingFragment();
                getChildFragmentManager().beginTransaction().add(resId, loadFragment).commitAllowingStateLoss();
            } else
                getChildFragmentManager().beginTransaction().show(loadFragment).commitAllowingStateLoss();
        } catch (Exception ignored) { }
    }

    public void LoadingFragmentHide() {
        try {
            if (loadFragment != null)
                getChildFragmentManager().beginTransaction().hide(loadFragment).commitAllowingStateLoss();
        }catch (Exception ignored){}
    }

    public void showErrViews(int resId, LoadFailFragment.OnReLoadListener Listener) {
        try {
            LoadFailFragment fragment = new LoadFailFragment();
            fragment.setOnReloadListener(Listener);
            getChildFragmentManager().beginTransaction().add(resId, fragment).commitAllowingStateLoss();
        }catch (Exception ignored){}
    }
}
