/*
 * Screen built by AndroidAnnotations from about_activity that shows the app name with its version
 * and closes when backtrack is clicked.
 */
package me.onehome.map.activity;

import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.utils.common.Eutil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.about_activity)
public class AboutActivity extends BaseActivity {

    @ViewById
    TextView appNameTv;

    @AfterViews
    void init() {
        // Joins the app_name string, two spaces and the text from Eutil.getVersionName, so the
        // label reads as name then version.
        appNameTv.setText(getResources().getString(R.string.app_name) + "  " + Eutil.getVersionName(getBaseContext()));
    }

    @Click
    void backtrack() {
        finish();
    }

}
