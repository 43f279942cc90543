/*
 * Points context at the screen once onCreate runs, and manages one ProgressDialog. Showing a new
 * dialog dismisses the old one first, and onDestroy dismisses any still open.
 */
package me.onehome.map.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Base of the ui screens: the screen as a context, and one loading dialog at a time. */
public class BaseActivity extends FragmentActivity {

    /**
     * Null until onCreate has run.
     */
    public Activity context;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    Activity getContext() {
        return this;
    }

    public void showLoadingDialog(String message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        dismissLoadingDialog();
        loadingDialog = ProgressDialog.show(this, null, message, true, cancelable, onCancelListener);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        // The dialog is dismissed before the window goes away, because a dialog still showing when
        // its activity is destroyed is reported as a leaked window.
        super.onDestroy();
    }
}
