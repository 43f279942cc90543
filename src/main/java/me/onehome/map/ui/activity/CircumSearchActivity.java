/*
 * Opens a web page of nearby-search categories around the place passed in as addressBase, and
 * hands the category the page picks to the nearby result list. The page gets the device type and
 * version in its URL and calls back through a JavaScript bridge registered as "Android". Its
 * getNearbySearchTypes turns the chosen JSON into a Near and opens CircumSearchListActivity with
 * the same addressBase. Tapping the search box swaps this screen for the main search.
 */
package me.onehome.map.ui.activity;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.Gson;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.Near;
import me.onehome.map.navigate.ENavigate;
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
    public static final String TAG = "CircumSearchActivity";

    @ViewById WebView mainWv;
    @ViewById EditText search_edit;

    /**
     * Required, because init calls getTitle on it before anything else, so whoever starts this
     * screen must supply it.
     */
    @Extra AddressBase addressBase;

    @AfterViews
    void init() {
        context = this;
        String title = "在“" + addressBase.getTitle() + "”附近搜索";
        search_edit.setText(title);
        setWebView(mainWv);
    }

    @Click
    void search_edit() {
        // Finishing right after starting means going back from the main search does not return to
        // this screen.
        ENavigate.startMainSearchActivity(getContext());
        finish();
    }

    // 下面是WebView与HTML利用js交互实例


    @JavascriptInterface
    private void setWebView(WebView webView) {
        final String MSG = "setWebView()";

        // systemParam is JSON with deviceType and version; a failed put is only printed, and the
        // URL is still built from whatever was added.
        JSONObject systemParamJo = new JSONObject();
        try {
            systemParamJo.put("deviceType", "android");
            systemParamJo.put("version", Eutil.getVersionName(getBaseContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //周边情况
        String url = EAPIConsts.WEB_BASE_URL + "map" + Eutil.getVersionName(App.getApp()) + "/p_nearbyCondition?systemParam="
                + systemParamJo.toString();
        // The logged URL is WEB_BASE_URL, then "map" joined directly to the version name, then the
        // page path; for version 1.0 the tail reads map1.0/p_nearbyCondition?systemParam={...},
        // with the JSON not URL-encoded.
        Log.i(TAG, MSG + " url = " + url);
        webView.loadUrl(url);

        // 启用支持javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {});

        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);

        // 设置JS接口类，即：JS接口回调
        webView.addJavascriptInterface(getHtmlObject(), "Android");
    }

    private Object getHtmlObject(){
        Object insertObj = new Object(){
            @SuppressWarnings("unused")
            public String HtmlcallJava(){
                Log.i(TAG, "getHtmlObject()" + "HtmlcallJava");
                return "Html call Java";
            }

            //获取网页传回来的数据
            @SuppressWarnings("unused")
            public String HtmlcallJava2(String param){
                return "Html call Java : " + param;
            }

            // Runs the page's showFromHtml function by loading a javascript: URL into mainWv.
            public void JavacallHtml(){
                mainWv.loadUrl("javascript:showFromHtml()");
            }
            public void JavacallHtml2(){
                mainWv.loadUrl("javascript:showFromHtml2('sample-writer blog')");
            }

            // Called from the page on the bridge thread with the chosen category as JSON. Gson
            // maps it onto Near, whose name and types the result list reads, and invalid JSON
            // makes Gson throw, so no screen opens.
            @JavascriptInterface
            public void getNearbySearchTypes(String types) {
                final String MSG = "getNearbySearchTypes()";
                Log.i(TAG, MSG + " types = " + types);
                Near nearBean = new Gson().fromJson(types,Near.class);
                Log.i(TAG, MSG + "nearBean = " + nearBean);
                ENavigate.startCircumSearchListActivity(getContext(), addressBase, nearBean);
            }
        };

        return insertObj;
    }


    @Click
    void backtrack() {
        finish();
    }
}
