/*
 * Hosts a coupon-claiming web page and links it to native code through an object exposed to the
 * page's JavaScript as "Android". init configures the WebView, then getData loads the coupon page.
 * The page posts JSON messages to callBack, and its "skipUrl" and "phone" types start a
 * ReqUtil.getUserLinkId request that handler answers. The shareOnLink flag carries intent across
 * that asynchronous call, so only a skipUrl request makes handler open the share page built from
 * the returned link id. isWebViewFailed, set by the WebView client or by CallBack, tells the retry
 * button whether to reload the current page or restart from the coupon page.
 */
package me.onehome.map.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.LinkBean;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.receive_red_activity)
public class ReceiveRedActivity extends BaseActivity {

    public static final String TAG = "ReceiveRedActivity";
    @ViewById
    WebView mainWv;
    /**
     * Set to true after the WebView itself reports an error and to false after a failed
     * coupon-status reply; reLoadListener reads it to choose between reload() and getData().
     */
    private boolean isWebViewFailed = false;

    @Click
    void backtrack() {
        finish();
    }

    @AfterViews
    void init() {
        setWebViewSetting(mainWv);
        getData();
    }

    void getData() {
        // Each call loads the coupon page from the start; both retry and the unReceived branch of
        // CallBack depend on this.
        String url = EAPIConsts.WEB_BASE_URL + "mapBase/coupon/p_goForCoupon?systemParam="
                + Utils.getSystemParam();
        mainWv.loadUrl(url);
    }

    @JavascriptInterface
    void setWebViewSetting(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);// 有些js需要DOM的storage接口，必须设置为true才能有效
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不载入缓存
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());
        webView.requestFocus(); // 获取焦点
        webView.setFocusableInTouchMode(true);// 设置触摸焦点
        webView.setFocusable(true);
        // The object from getHtmlObject is exposed under the name "Android", so the page calls
        // Android.callBack(json); on current Android versions only its @JavascriptInterface
        // methods can be reached.
        webView.addJavascriptInterface(getHtmlObject(), "Android");
    }

    @JavascriptInterface
    private Object getHtmlObject() {
        Object insertObj = new Object() {
            // JavaScript calls this on a WebView background thread, so page loads go through the
            // @UiThread methods loadURL and loadShareUrl.
            @JavascriptInterface
            public String callBack(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String type = jsonObject.optString("type");
                    // Example: {"type":"skipUrl","data":{"url":"x"}} with no signed-in user loads
                    // WEB_BASE_URL + "x"; with a signed-in user it asks for a link id instead and
                    // ignores data.url.
                    if (type.equalsIgnoreCase("skipUrl")) {

                        if (OneHomeGlobals.userBean != null) {
                            gainRedPacket(true);
                        } else {
                            String url = jsonObject.optJSONObject("data").optString("url");
                            loadURL(EAPIConsts.WEB_BASE_URL + url);
                        }
                    } else if (type.equalsIgnoreCase("share")) {
                    } else if (type.equalsIgnoreCase("phone")) {
                        // The phone is kept in the static mPhone so that initShareForBackGround
                        // can use it as the lookup key when nobody is signed in. Because isGain is
                        // false, the page is not reloaded and shareOnLink stays unset, so the link
                        // is stored without opening the share page.
                        String phone = jsonObject.optString("phone");
                        ReceiveRedActivity.mPhone = phone;
                        initShareForBackGround(OneHomeGlobals.userBean == null ? false : true, false);
                    }
                } catch (JSONException e) {
                }
                // Malformed JSON is swallowed, and the page always gets an empty string back.
                return "";
            }

            public void getSymbolOld() {
                int typeNum = OneHomeGlobals.userBean.currency;
                String symbol = OneHomeGlobals.userBean.beanExchangeRate.symbol;
                String parameter = "{\"typeNum\":\"" + typeNum + "\",\"symbol\":\"" + symbol + "\"}";
                loadURL("javascript:getSymbol('" + parameter + "')");
            }
        };
        return insertObj;
    }

    WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The WebView stays hidden under the loading overlay from the start of each load until
            // onPageFinished shows it.
            mainWv.setVisibility(View.GONE);
            super.onPageStarted(view, url, favicon);
            LoadingFragmentShow(R.id.ll_fram_share);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrViews(R.id.ll_fram_share, reLoadListener);
            // Marking the failure as a WebView error makes the retry button call reload() on the
            // failing page instead of starting over.
            isWebViewFailed = true;
            mainWv.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LoadingFragmentHide();
            mainWv.setVisibility(View.VISIBLE);
        }
    };

    private LoadFailFragment.OnReLoadListener reLoadListener = new LoadFailFragment.OnReLoadListener() {

        @Override
        public void onReload() {
            // After onReceivedError the flag is true and the same page is reloaded; after a failed
            // coupon-status reply it is false and getData() starts from the coupon page.
            if (isWebViewFailed) {
                mainWv.reload();
            } else {
                getData();
            }
        }
    };

    private IBindData CallBack = new IBindData() {
        @Override
        public void bindData(int tag, Object object) {
            LoadingFragmentHide();
            // Only tag 1029 is handled; any other tag just hides the overlay.
            switch (tag) {
                case 1029:
                    if (object == null) {
                        showErrViews(R.id.ll_fram_share, reLoadListener);
                        isWebViewFailed = false;
                        return;
                    }

                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    int status_code = (Integer) dataHm.get("status_code");
                    if (status_code == 0) {
                        String couponStatus = (String) dataHm.get("couponStatus");
                        // An empty couponStatus is treated like a failed reply; a non-empty status
                        // other than the two below does nothing beyond hiding the overlay.
                        if (!couponStatus.equals("")) {
                            if (couponStatus.equalsIgnoreCase("unReceived")) {
                                getData();
                            } else if (couponStatus.equalsIgnoreCase("received")) {
                                // When the reply has no mAmount, mAmount and mCurrency keep their
                                // previous values, which start empty; loadShareUrl puts them into
                                // the price and currency parameters.
                                if (dataHm.containsKey("mAmount")) {
                                    mAmount = (String) dataHm.get("mAmount");
                                    mCurrency = (String) dataHm.get("mCurrency");
                                }
                                getLinkIdWithLogin();
                            }
                        } else {
                            showErrViews(R.id.ll_fram_share, reLoadListener);
                            isWebViewFailed = false;
                        }
                    } else {
                        showErrViews(R.id.ll_fram_share, reLoadListener);
                        isWebViewFailed = false;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private LinkBean link;

    void getLinkIdWithLogin() {
        // Passing isGain true reloads the coupon page before the link id is requested by user id.
        initShareForBackGround(true, true);
    }

    private String mAmount = "";
    private String mCurrency = "";

    public static String mPhone;

    void initShareForBackGround(boolean isLogin, boolean isGain) {
        if (isGain) {
            getData();
        }

        LoadingFragmentShow(R.id.ll_fram_share);
        // With isLogin false the lookup key is mPhone, which stays null until the page has sent a
        // phone message.
        if (isLogin) {
            ReqUtil.getUserLinkId(OneHomeGlobals.userBean._id + "", handler);
        } else {
            ReqUtil.getUserLinkId(mPhone, handler);
        }
    }

    /** Set while a link id asked for by skipUrl is awaited: the handler loads the share page with it. */
    private boolean shareOnLink;

    void gainRedPacket(boolean isLogin) {
        // Passing false does nothing; the caller shown here passes true only after checking
        // userBean.
        if (isLogin) {
            shareOnLink = true;
            LoadingFragmentShow(R.id.ll_fram_share);
            ReqUtil.getUserLinkId(OneHomeGlobals.userBean._id + "", handler);
        }
    }

    @UiThread
    void loadShareUrl() {
        LoadingFragmentShow(R.id.ll_fram_share);
        String userNumber = SPUtils.getString("phone", "");
        // Example: linkId "abc", phone "123", no amount yields
        // "...p_couponOk?linkId=abc&couponType=3&source=onehome&phone=123&deviceType=android&price=&currency=".
        String url = EAPIConsts.WEB_BASE_URL + "coupon/p_couponOk?linkId=" + link.LinkInfo.linkId
                + "&couponType=3" + "&source=onehome" + "&phone=" + userNumber + "&deviceType=android" + "&price="
                + mAmount + "&currency=" + mCurrency;
        mainWv.loadUrl(url);
    }

    @UiThread
    void loadURL(String url) {
        mainWv.loadUrl(url);
    }

    private AsyTaskHandler handler = new AsyTaskHandler() {

        @Override
        public void NtstatusSuccessful(String Type, Object object) {
            // link is replaced on every success, including the phone path, so loadShareUrl always
            // reads the most recent reply.
            link = (LinkBean) object;
            LoadingFragmentHide();
            // Clearing the flag first means one skipUrl request opens the share page at most once.
            if (shareOnLink) {
                shareOnLink = false;
                loadShareUrl();
            }
        }

        @Override
        public void NtstatusNormalOperate(int type, Object object) {
        }

        @Override
        public void NtstatusReturnError(String Type, String StrMsg) {

            // Errors only hide the overlay and show a toast; shareOnLink stays as it was, so a
            // later successful lookup still opens the share page.
            LoadingFragmentHide();
            ToastUtil.showShort(StrMsg);
        }

        @Override
        public void NtstatusAbnormalError(String Type, int StatusCode) {

            LoadingFragmentHide();
            ToastUtil.showShort("网络连接异常");
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any soft keyboard each time the screen returns to the foreground.
        closeIn();
    }

    void closeIn() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns the window's decor view without creating it, and
        // hideSoftInputFromWindow needs that view's window token.
        View view = getWindow().peekDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
