/*
 * Shows the red packet usage rules web page in a WebView under a fixed title, with the menu hidden
 * and the back button closing the screen. Links followed on the page open inside the same WebView,
 * and opening the screen stores the app version name in OneHomeGlobals.
 */
package me.onehome.map.ui.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.http.Url;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.red_packet_rules)
public class RedPacketRules extends BaseActivity {

    @ViewById
    TextView tv_title;
    @ViewById
    WebView wv_red_packet_use_rule;
    @ViewById
    TextView tv_menu;

    @AfterViews
    void init() {
        tv_title.setText("红包使用规则");
        // The shared title bar has a menu slot that this screen does not use.
        tv_menu.setVisibility(View.GONE);

        setWebViewSetting(wv_red_packet_use_rule);
        wv_red_packet_use_rule.loadUrl(Url.getWebUrl("http://www.packetsite.example/redPacket/p_rule?"));
        wv_red_packet_use_rule.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv_red_packet_use_rule.loadUrl(url);
                return true;
            }
        });

        // Stored on each opening so other code reading OneHomeGlobals.VersionName sees the current
        // version name.
        OneHomeGlobals.VersionName = Eutil.getVersionName(this);
    }

    @Click
    void backtrack(){
        this.finish();
    }

    /**
     * JavaScript must be on for the rules page's scripts to run, and UTF-8 is the fallback when
     * the page does not declare an encoding.
     */
    private void setWebViewSetting(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // 支持js脚本
        webSettings.setJavaScriptEnabled(true);
        // 设置编码
        webSettings.setDefaultTextEncodingName("utf-8");
    }
}
