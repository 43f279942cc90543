/*
 * Nearby-search screen for the address given in the addressBase extra. A WebView loads a
 * nearby-condition page and exposes a bridge object named Android. When the page reports a chosen
 * search type, the view loads a nearby-search page for that address and type. When the page sends
 * a place result, it opens the label screen with the stored coordinates added. Back steps through
 * the WebView history before closing, and tapping the search field leaves for the main search
 * screen.
 */
package me.onehome.map.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.gson.Gson;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.Near;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.http.EAPIConsts;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.circum_search_activity)
public class CircumSearchActivity extends BaseActivity {

    @ViewById
    EditText search_edit;
    @ViewById
    WebView mainWv;

    /**
     * Required: init and the back handlers call addressBase.getTitle, and goToList reads its
     * coordinates.
     */
    @Extra
    AddressBase addressBase;

    @AfterViews
    void init() {
        // The field only shows a hint with the address title; clicking it opens the main search
        // screen.
        search_edit.setText("在“" + addressBase.getTitle() + "”附近搜索");
        setWebView(mainWv);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first key-down, not on auto-repeat while back is held.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (mainWv.canGoBack()) {
                mainWv.goBack();
                // After stepping back the page is no longer a type-specific search, so the field
                // shows the address hint again instead of the type name set in goToList.
                search_edit.setText("在“" + addressBase.getTitle() + "”附近搜索");
                return true;
            } else {
                // Finishes and then falls through to the default key handling below.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Click
    void search_edit() {
        ENavigate.startMainSearchActivity(this);
        finish();
    }

    @JavascriptInterface
    private void setWebView(WebView webView) {
        // JavaScript and DOM storage are enabled for the pages' scripts and the Android bridge,
        // and caching is turned off so each load is fetched again.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.addJavascriptInterface(getHtmlObject(), "Android");
        // Device type and app version go to the page as JSON; a JSONException is ignored and sends
        // whatever was added before it.
        JSONObject systemParamJo = new JSONObject();
        try {
            systemParamJo.put("deviceType", "android");
            systemParamJo.put("version", Eutil.getVersionName(context));
        } catch (JSONException e) {
        }
        // The app version is part of the path, so with version 1.2 the request goes to
        // WEB_BASE_URL followed by map1.2/p_nearbyCondition?systemParam= and the JSON text.
        String url = EAPIConsts.WEB_BASE_URL + "map" + Eutil.getVersionName(App.mApp) + "/p_nearbyCondition?systemParam="
                + systemParamJo.toString();
        webView.loadUrl(url);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The WebView is hidden and the loading overlay shown in frameLayout until
            // onPageFinished makes it visible again.
            mainWv.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
            LoadingFragmentShow(R.id.frameLayout);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mainWv.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
            LoadingFragmentHide();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error puts the failure view over frameLayout; its reload action reloads the
            // current page.
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrViews(R.id.frameLayout, reLoadListener);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the load on an SSL error, and the failure view is
            // then shown as for other errors.
            super.onReceivedSslError(view, handler, error);
            showErrViews(R.id.frameLayout, reLoadListener);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView, so it joins the history that back steps
            // through.
            mainWv.loadUrl(url);
            return true;
        }
    };

    private LoadFailFragment.OnReLoadListener reLoadListener = new LoadFailFragment.OnReLoadListener() {
        @Override
        public void onReload() {
            mainWv.reload();
        }
    };

    private Object getHtmlObject() {
        // Methods called from page script through the Android name. Bridge calls arrive off the UI
        // thread, so any work that touches views is posted from goToList.
        Object insertObj = new Object() {
            @JavascriptInterface
            public void getNearbySearchTypes(String data) {
                try {
                    // Only the inner data object is mapped to Near with Gson; malformed JSON is
                    // ignored and nothing happens.
                    JSONObject dataJo = new JSONObject(data).getJSONObject("data");
                    Near nearBean = new Gson().fromJson(dataJo.toString(), Near.class);
                    goToList(nearBean);
                } catch (JSONException e) {
                }
            }

            @JavascriptInterface
            public void setPlaceidNearbySearchResults(String dataHtml) {
                setPlace(dataHtml);
            }
        };
        return insertObj;
    }

    @JavascriptInterface
    private void goToList(final Near near) {
        // Builds the query from the address coordinates and the chosen types. A JSONException
        // leaves out the rest of the fields.
        JSONObject param = new JSONObject();
        try {
            param.put("longitude", addressBase.longitude);
            param.put("latitude", addressBase.latitude);
            param.put("types", near.types);
        } catch (JSONException e) {
        }
        final String url = EAPIConsts.WEB_BASE_URL + "map" + Eutil.getVersionName(App.mApp) + "/p_nearbySearch?param="
                + param.toString() + "&systemParam=" + Utils.getSystemParam();
        // Posted to the WebView because this runs on the bridge thread, and loadUrl and setText
        // must run on the UI thread.
        mainWv.post(new Runnable() {
            @Override
            public void run() {
                mainWv.loadUrl(url);
                // The search field now shows the chosen type's name, which back resets to the
                // address hint.
                search_edit.setText(near.name);
            }
        });
    }

    @JavascriptInterface
    private void setPlace(String data) {
        // Uses longitude and latitude stored in SPUtils, not the addressBase coordinates; if
        // either is empty the place result is dropped.
        final String longitude = SPUtils.getString("longitude");
        final String latitude = SPUtils.getString("latitude");
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            try {
                JSONObject dataInJo = new JSONObject(data).getJSONObject("data");
                // The stored coordinates are added into the page's data object before it is passed
                // as text to the label screen.
                dataInJo.put("longitude", longitude);
                dataInJo.put("latitude", latitude);
                ENavigate.startLabelActivity(context, "", dataInJo.toString(), false, null, null);
            } catch (JSONException e) {
            }
        }
    }

    @Click
    void backtrack() {
        if (mainWv.canGoBack()) {
            mainWv.goBack();
            search_edit.setText("在“" + addressBase.getTitle() + "”附近搜索");
        } else {
            finish();
        }
    }

}
