/*
 * Shows the about screen. Once the views bind, the text view shows the app_name string, two spaces
 * and the version name from Eutil, and the back control closes the screen.
 */
package me.onehome.map.ui.activity;

import android.widget.TextView;

import me.onehome.map.R;
import me.onehome.map.utils.common.Eutil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.about_activity)
public class AboutActivity extends BaseActivity {

    @ViewById TextView appNameTv;

    @AfterViews
    void init() {
        appNameTv.setText(getResources().getString(R.string.app_name) +
                "  " + Eutil.getVersionName(getBaseContext()));
    }

    @Click
    void backtrack() {
        finish();
    }

}
