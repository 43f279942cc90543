/*
 * Shows the page at the "url" argument in a WebView with JavaScript and DOM storage on and caching
 * off. While a page loads, the WebView is hidden under a loading overlay. A load error puts an
 * error view in the same frame, and its reload callback reloads the WebView. Listener lets the
 * owner close the dialog if it is showing.
 */
package me.onehome.map.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.onehome.map.R;

public class WebViewFragment extends BaseDialogFragment {

    private WebView webView;
    private String url;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read on attach, so the argument must be set before the fragment is added; loadUrl runs
        // only once the view exists.
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webView);
        initWebView();
    }

    public JudgementListener Listener = new JudgementListener() {
        @Override
        public boolean isShow() {
            // Returns whether the dialog was showing and closes it in that case, so a true result
            // means this call closed it.
            boolean isVisible = isVisible();
            if (isVisible) dismissAllowingStateLoss();
            return isVisible;
        }
    };

    @JavascriptInterface
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);                   //支持js
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);               //缓存
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.loadUrl(url);
    }

    //回调类
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {           //web开始加载
            // Hidden before the overlay appears so a half-drawn page is not seen; onPageFinished
            // shows it again.
            webView.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
            LoadingFragmentShow(R.id.frameLayout);        //显示加载动画
        }

        @Override
        public void onPageFinished(WebView view, String url) {                      //网页加载完成
            webView.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            LoadingFragmentHide();                            //隐藏加载动画
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {          //网页加载失败
            // The error view goes into the same frame as the loading overlay, and reLoadListener
            // below reloads the current page.
            showErrViews(R.id.frameLayout, reLoadListener);                         //显示错误画面
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {         //继续点击页面的链接的时候调用
            // Every link is loaded in this same WebView; returning true keeps the system from
            // handing it elsewhere.
            webView.loadUrl(url);
            return true;
        }
    };

    private LoadFailFragment.OnReLoadListener reLoadListener = new LoadFailFragment.OnReLoadListener() {
        @Override
        public void onReload() {
            webView.reload();
        }
    };
}
