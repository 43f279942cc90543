/*
 * Shows the web page named by the url extra inside a WebView, with the title extra in the header.
 * init runs once the views are injected: it fills the title, configures the WebView and starts the
 * load. The shared webViewClient then keeps every link inside this WebView and hides the view
 * while a page loads. After a load error, reLoadListener reloads the current page. The on-screen
 * back control and the hardware back key both step back through the WebView history before closing
 * the activity.
 */
package me.onehome.map.activity;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.utils.common.Eutil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.red_packet_rules)
public class RedPacketRules extends BaseActivity {
    @ViewById
    WebView webView;
    @ViewById
    TextView titleText;
    @Extra
    String url;
    @Extra
    String title;

    @AfterViews
    void init() {
        titleText.setText(title);
        setWebViewSetting(webView, url);
        // Refreshes the global version name each time this screen opens.
        OneHomeGlobals.VersionName = Eutil.getVersionName(this);
    }

    @Click
    void back() {
        // Walks back through pages opened inside the WebView, and leaves the activity only when
        // there is no history left.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts, so holding the key does not step back several pages.
        // Returning true stops the default behaviour, which would finish at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    //    设置webView属性
    private void setWebViewSetting(WebView webView, String url) {
        // 获得WebSetting
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the loaded page's own scripts and local
        // storage.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        // 设置默认解析编码
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient());
        // Must be set before loadUrl so the first page already goes through the custom client.
        webView.setWebViewClient(webViewClient);
        webView.requestFocus();
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.loadUrl(url);
    }

    /**
     * 链接都在本WebView内打开,加载中显示加载页,出错显示重试页
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this same WebView and returns true, so the system never hands it
            // to an outside browser.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The WebView stays hidden from the start of each load until onPageFinished makes it
            // visible again.
            webView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
            LoadingFragmentShow(R.id.frameLayout);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            LoadingFragmentHide();

        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The retry view goes into the same frameLayout as the loading view.
            showErrViews(R.id.frameLayout, reLoadListener);

        }
    };
    private LoadFailFragment.OnReLoadListener reLoadListener = new LoadFailFragment.OnReLoadListener() {
        @Override
        public void onReload() {
            // reload retries the current page, which may be a later page than the one from the url
            // extra.
            webView.reload();
        }
    };
}
