/*
 * Loads the nearby-search results page for one category (near) around one place (addressBase), and
 * opens the label screen for the result the page picks. setWebView puts the center coordinates and
 * near.types into the page URL next to ReqUtil's system parameters, then enables JavaScript and
 * registers the "Android" bridge. The page reports its result list through setNearbySearchResults,
 * which only logs it, and a picked place through setPlaceidNearbySearchResults, which may add the
 * device's cached position before opening the label screen.
 */
package me.onehome.map.ui.activity;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.Near;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.log.LogWriter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.circum_search_list_activity)
public class CircumSearchListActivity extends BaseActivity {
    /**
     * Same tag text as CircumSearchActivity, so log lines from both screens share one tag.
     */
    public static final String TAG = "CircumSearchActivity";

    @ViewById WebView mainWv;
    @ViewById EditText search_edit;

    /**
     * Both extras are required: init reads near.name, and setWebView reads near.types and
     * addressBase's coordinates.
     */
    @Extra Near near;
    @Extra AddressBase addressBase;

    @AfterViews
    void init() {
        context = this;
        String title = near.name;
        search_edit.setText(title);
        setWebView(mainWv);
    }

    @Click
    void search_edit() {
        // Finishing here means going back from the main search skips this list.
        ENavigate.startMainSearchActivity(getContext());
        finish();
    }

    // 下面是WebView与HTML利用js交互实例


    @JavascriptInterface
    private void setWebView(WebView webView) {
        final String MSG = "setWebView()";

        // param carries the center point and the category, e.g. longitude 121.47, latitude 31.23
        // and near.types; a failed put is only printed and the URL is built anyway.
        JSONObject param = new JSONObject();
        try {
            param.put("longitude", addressBase.longitude);
            param.put("latitude", addressBase.latitude);
            param.put("types", near.types);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //周边搜索数据
        String url = EAPIConsts.WEB_BASE_URL + "map" + Eutil.getVersionName(App.getApp()) + "/p_nearbySearch?param="
                + param.toString() + "&systemParam=" + ReqUtil.getSystemParam();
        // The logged URL is WEB_BASE_URL, "map" plus the version name, /p_nearbySearch, then
        // param's JSON and ReqUtil.getSystemParam() appended as they are, with no URL encoding.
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

            public void JavacallHtml(){
                mainWv.loadUrl("javascript:showFromHtml()");
            }
            public void JavacallHtml2(){
                mainWv.loadUrl("javascript:showFromHtml2('sample-writer blog')");
            }

            // Receives the result list from the page and only logs it, under the label text held
            // in MSG.
            @JavascriptInterface
            public void setNearbySearchResults(String data) {
                final String MSG = "getNearbySearchTypes()";
                Log.i(TAG, MSG + " data = " + data);
            }

            // This runs on the bridge thread. The device's position is added only if a cached
            // network fix exists with error code 0; the pick opens either way.
            @JavascriptInterface
            public void setPlaceidNearbySearchResults(String data) {
                final String MSG = "setPlaceidNearbySearchResults()";
                Log.i(TAG, MSG + " data = " + data);
                // The raw data reaches LogWriter before parsing, so it is passed on even when it
                // is not valid JSON.
                LogWriter.log2SDcardByGushi(CircumSearchListActivity.class,"setPlaceidNearbySearchResults","null",data);

                // Asks for network updates every 1000 ms or 15 m. The read below only returns the
                // last cached fix, and the updates stop right after it.
                LocationManagerProxy mLocationManagerProxy = LocationManagerProxy.getInstance(getContext());
                // Location API定位采用GPS和网络混合定位方式
                // 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米
                mLocationManagerProxy.requestLocationData(
                        LocationProviderProxy.AMapNetwork, 1000, 15,null);
                mLocationManagerProxy.setGpsEnable(true);
                AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation(LocationProviderProxy.AMapNetwork);//返回一次定位的缓存
                mLocationManagerProxy.destroy();
                try {
                    // data must be a JSON object string; otherwise the JSONException is printed
                    // and the label screen does not open.
                    JSONObject dataJo = new JSONObject(data);
                    // The null check comes first because getAMapException is read on the fix
                    // itself; error code 0 counts as a usable fix.
                    if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                        // Coordinates go in as strings here, e.g. "121.47" rather than a number,
                        // unlike the numeric values CollectLocationListActivity puts.
                        dataJo.put("longitude", String.valueOf(aMapLocation.getLongitude()));
                        dataJo.put("latitude", String.valueOf(aMapLocation.getLatitude()));
                    }

                    // Opens the label screen with an empty title, the picked place's JSON as its
                    // data and no AddressBase.
                    ENavigate.startLabelActivity(getContext(), "", dataJo.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        return insertObj;
    }


    @Click
    void backtrack() {
        finish();
    }
}
