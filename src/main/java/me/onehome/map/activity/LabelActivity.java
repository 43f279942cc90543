/*
 * Shows a web map page inside a WebView and turns the page's JavaScript callbacks into a native
 * popup for the tapped address, city, scenic spot or house. The page URL is built from the `param`
 * extra, and the page talks back through a bridge object registered as "Android"; every callback
 * posts its work onto the WebView's thread. `clickType` and the current model fields record which
 * popup is showing, so the collect toggle, `onResume` and the network handler each act on the
 * right object. A collect tap checks the local collect table to choose between an add request and
 * a delete request; the handler then writes the server result into the local table and flips the
 * popup's collect icon through `stateChangeListener`. Location updates from `ObserverLocation` are
 * pushed into the page as javascript: URLs between `init` and `onDestroy`.
 */
package me.onehome.map.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.google.gson.Gson;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.fragment.PopupFragment;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.ParserAddressNode;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.service.ObserverLocation;
import me.onehome.map.utils.Constants;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.common.SoftInputUtils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//标识
@EActivity(R.layout.label_activity)
public class LabelActivity extends BaseActivity {

    /**
     * Map page host; `setWebViewSetting` loads it, and `mWebViewClient` hides it while a page is
     * loading.
     */
    @ViewById
    WebView mainWv;
    @ViewById
    EditText search_edit;

    /**
     * When true, `extraAddressBase` is cast straight to AddressNode, and a tap on a zoneLevel 1
     * place opens the city popup instead of the address popup.
     */
    @Extra
    boolean isCity;
    /**
     * JSON text read in `init` for "index" and "places", and also appended to the page URL as the
     * `param` query value.
     */
    @Extra
    String param;
    @Extra
    String passName; //游览过程查询内容
    /**
     * Supplies the name, introduction and picture for the city popup, and the introduce and
     * picture values sent when a city is collected.
     */
    @Extra
    PlaceInfo.City searchCity; //城市详情
    /**
     * When null, `addressNode` is built from `param`; otherwise it is routed by runtime type to
     * `addressNode`, `houseMini` or `scenicBean`.
     */
    @Extra
    AddressBase extraAddressBase;

    /**
     * Current models behind the popup, each replaced whenever the page reports a new tap of that
     * kind.
     */
    private AddressNode addressNode;
    private Scenic scenicBean;
    private HouseMini houseMini;
    /**
     * Latest local collect lookups; a non-null record means "collected", and its
     * `serverDatabaseId` is what a delete request sends.
     */
    private Scenic dbCollectScenic;
    private AddressNode dbCollectAddressNode;
    /**
     * Captured in `onAttachFragment`; it is used both to ask whether the popup is visible and to
     * switch its collect icon.
     */
    private PopupFragment.OnStateChangeListener stateChangeListener;
    private CollectLocationDBManager collectLocationDBManager;
    private static final int CLICK_TYPE_NORMAL = 1; //普通地址
    private static final int CLICK_TYPE_CITY = 2; //城市
    private static final int CLICK_TYPE_SCENIC = 3; //景点
    private static final int CLICK_TYPE_HOUSE = 4; //房源
    /**
     * Set by each *DialogViewSetData method. It stays 0 until the first popup, and 0 matches no
     * constant, so `onResume` does nothing before that.
     */
    private int clickType;

    /**
     * Passed with every popup; each handler switches on the popup's Constants.Type and acts on the
     * model field of that kind.
     */
    public PopupFragment.OnCallBackListener callBackListener = new PopupFragment.OnCallBackListener() {
        @Override
        public void onCircumClick(Constants.Type type) {
            switch (type) {
                case Normal:
                    ENavigate.startCircumSearchActivity(context, addressNode);
                    break;
                case City:
                    ENavigate.startCircumSearchActivity(context, addressNode);
                    break;
                case Scenic:
                    ENavigate.startCircumSearchActivity(context, scenicBean);
                    break;
                case House:
                    ENavigate.startCircumSearchActivity(context, houseMini);
                    break;
            }
        }

        @Override
        public void onCollectClick(boolean isCollect, Constants.Type type) {
            if (OneHomeGlobals.userBean != null) {
                // Both stay null except for a City collect when `searchCity` is present.
                String introduce = null;
                String cityMainPicture = null;
                switch (type) {
                    case Normal:
                        dbCollectAddressNode = collectLocationDBManager.queryAddressNode(App.IMEI, addressNode.place_id);
                        if (dbCollectAddressNode == null) {
                            // A plain address is sent with "0" in this position, while the City
                            // branch sends "1".
                            ReqUtil.addMapCollect(addressNode, "0", introduce, cityMainPicture, handler);
                        } else {
                            // The delete carries the server id from the local record; when it
                            // succeeds, the handler removes the local row by
                            // `addressNode.place_id`.
                            ReqUtil.deleteMapCollect(String.valueOf(dbCollectAddressNode.serverDatabaseId), handler);
                        }
                        break;
                    case City:
                        dbCollectAddressNode = collectLocationDBManager.queryAddressNode(App.IMEI, addressNode.place_id);
                        if (dbCollectAddressNode == null) {
                            if (searchCity != null) {
                                introduce = searchCity.introduce;
                                cityMainPicture = searchCity.picture;
                            }
                            ReqUtil.addMapCollect(addressNode, "1", introduce, cityMainPicture, handler);
                        } else {
                            ReqUtil.deleteMapCollect(String.valueOf(dbCollectAddressNode.serverDatabaseId), handler);
                        }
                        break;
                    case Scenic:
                        // Scenic spots are looked up by `scenicBean.id` instead of a place id.
                        dbCollectScenic = collectLocationDBManager.queryScenicById(App.IMEI, scenicBean.id);
                        if (dbCollectScenic == null) {
                            ReqUtil.addViewScenicCollect(scenicBean, handler);
                        } else {
                            ReqUtil.deleteViewPointCollect(String.valueOf(dbCollectScenic.serverDatabaseId), handler);
                        }
                        break;
                }
            } else {
                ENavigate.startUserLoginActivity(context);
            }
        }

        @Override
        public void onRouteClick(Constants.Type type) {
            switch (type) {
                case Normal:
                    ENavigate.startRouteActivity(context, addressNode);
                    break;
                case City:
                    ENavigate.startRouteActivity(context, addressNode);
                    break;
                case Scenic:
                    ENavigate.startRouteActivity(context, scenicBean);
                    break;
                case House:
                    ENavigate.startRouteActivity(context, houseMini);
                    break;
            }
        }

        @Override
        public void onDetailsClick(Constants.Type type) {
            switch (type) {
                case City:
                    ENavigate.startScenicDetailsActivity(context, scenicBean, addressNode, searchCity, true, searchCity.name, addressNode.place_id);
                    break;
                case Scenic:
                    ENavigate.startScenicDetailsActivity(context, scenicBean, addressNode, searchCity, false, scenicBean.getTitle(), scenicBean.id);
                    break;
                case House:
                    ENavigate.startHouseListActivity(context, String.valueOf(houseMini.id), 2);
                    break;
            }
        }
    };

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof PopupFragment) {
            stateChangeListener = ((PopupFragment) fragment).ChangeListener;
        }
    }

    @AfterViews
    void init() {
        collectLocationDBManager = CollectLocationDBManager.getInstance(this);
        if (extraAddressBase == null) {
            try {
                JSONObject dataJo = new JSONObject(param);
                // The bounds check below requires `length >= index + 1`; for example, index 2
                // needs at least three places, and a shorter array shows no popup.
                int index = dataJo.optInt("index", 0); //获取当期点击位置索引
                JSONArray placesJSONArray = dataJo.optJSONArray("places"); //取出places中的address对象
                if (placesJSONArray != null && placesJSONArray.length() >= index + 1) {
                    JSONObject placeJo = placesJSONArray.optJSONObject(index);
                    String placeJoStr = placeJo.toString();
                    AddressNode newAddressNode = new AddressNode();
                    // Only four fields are copied here; unlike the clickPosition callback,
                    // longitude and latitude are left unset.
                    ParserAddressNode parsedAddressNode = new Gson().fromJson(placeJoStr, ParserAddressNode.class);
                    newAddressNode.place_id = parsedAddressNode.place_id;
                    newAddressNode.formatted_address = parsedAddressNode.formatted_address;
                    newAddressNode.type = parsedAddressNode.type;
                    newAddressNode.name = parsedAddressNode.name;
                    addressNode = newAddressNode;
                    // Opens the address popup at once for the preselected place.
                    addressDialogViewSetData(true);
                }
            } catch (JSONException e) {
            }
        } else {
            // City mode casts without a type check, so it relies on the caller passing an
            // AddressNode.
            if (isCity) {
                addressNode = (AddressNode) extraAddressBase;
            } else {
                if (extraAddressBase instanceof AddressNode) {
                    addressNode = (AddressNode) extraAddressBase;
                } else if (extraAddressBase instanceof HouseMini) {
                    houseMini = (HouseMini) extraAddressBase;
                } else if (extraAddressBase instanceof Scenic) {
                    scenicBean = (Scenic) extraAddressBase;
                }
            }
        }
        // Called after the model fields are set; the page's callbacks then start arriving
        // asynchronously.
        setWebViewSetting(mainWv);

        if (!passName.equals("")) {
            search_edit.setText(passName);
        }
        // Paired with the unregister in `onDestroy`.
        ObserverLocation.getInstance().registerListener(resetLocation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (OneHomeGlobals.userBean != null) {
            if (clickType == CLICK_TYPE_CITY || clickType == CLICK_TYPE_NORMAL) {
                if (addressNode != null) {
                    dbCollectAddressNode = collectLocationDBManager.queryAddressNode(App.IMEI, addressNode.place_id);
                    setCollectImage(dbCollectAddressNode);
                }
            } else if (clickType == CLICK_TYPE_SCENIC) {
                if (scenicBean != null) {
                    dbCollectScenic = collectLocationDBManager.queryScenicById(App.IMEI, scenicBean.id);
                    setCollectImage(dbCollectScenic);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stateChangeListener != null) {
                if (stateChangeListener.isShow()) {
                    PopupFragmentEmpty();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086) {
            mainWv.loadUrl("javascript:changeTagForPageBack()");
        }
    }

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void search_edit() { //关闭此页查询界面
        finish();
    }

    /**
     * The rank text is built as "第" + rank + "名", so rank 3 gives "第3名". Logged-in users see the
     * ranking label and their collect state; logged-out users get a different label and always an
     * uncollected icon.
     */
    public void scenicDialogViewSetData() {
        clickType = CLICK_TYPE_SCENIC;
        String redText = "第" + scenicBean.rank + "名";
        if (OneHomeGlobals.userBean != null) {
            dbCollectScenic = collectLocationDBManager.queryScenicById(App.IMEI, scenicBean.id);
            if (dbCollectScenic != null) { //已收藏
                PopupWindowShow(scenicBean.name, scenicBean.cityName + "旅游综合排名中排 ", redText, scenicBean.newUrl, (float) scenicBean.mark, true, true, Constants.Type.Scenic);
            } else { //未收藏
                PopupWindowShow(scenicBean.name, scenicBean.cityName + "旅游综合排名中排 ", redText, scenicBean.newUrl, (float) scenicBean.mark, true, false, Constants.Type.Scenic);
            }
        } else {
            PopupWindowShow(scenicBean.name, scenicBean.cityName + "全部景点中排 ", redText, scenicBean.newUrl, (float) scenicBean.mark, true, false, Constants.Type.Scenic);
        }
    }

    public void houseDialogViewSetData() {
        clickType = CLICK_TYPE_HOUSE;
        // The nightly price is parsed and rounded, so "298.6" becomes "¥ 299/晚". House popups
        // carry no rating and pass false for both isShow and isCollect.
        String price = "¥ " + Math.round(Double.parseDouble(houseMini.pricePerNight)) + "/晚";
        PopupWindowShow(houseMini.title, null, price, houseMini.newUrl, 0, false, false, Constants.Type.House);
    }

    public void cityDialogViewSetData() {
        clickType = CLICK_TYPE_CITY;
        // The lookup runs even when logged out, but the collected icon is shown only when a user
        // is logged in.
        dbCollectAddressNode = collectLocationDBManager.queryAddressNode(App.IMEI, addressNode.place_id);
        if (OneHomeGlobals.userBean != null && dbCollectAddressNode != null) { //已收藏
            PopupWindowShow(searchCity.name, searchCity.introduce, null, searchCity.picture, 0, true, true, Constants.Type.City);
        } else { //未收藏
            PopupWindowShow(searchCity.name, searchCity.introduce, null, searchCity.picture, 0, true, false, Constants.Type.City);
        }
    }

    /**
     * `isShow` is forwarded as is; the "my-position" tap passes false.
     */
    public void addressDialogViewSetData(boolean isShow) {
        clickType = CLICK_TYPE_NORMAL;
        dbCollectAddressNode = collectLocationDBManager.queryAddressNode(App.IMEI, addressNode.place_id);
        if (OneHomeGlobals.userBean != null && dbCollectAddressNode != null) { //已收藏
            PopupWindowShow(addressNode.name, addressNode.formatted_address, null, null, 0, isShow, true, Constants.Type.Normal);
        } else { //未收藏
            PopupWindowShow(addressNode.name, addressNode.formatted_address, null, null, 0, isShow, false, Constants.Type.Normal);
        }
    }

    @JavascriptInterface
    private void setWebViewSetting(WebView webView) {
        String url = EAPIConsts.WEB_BASE_URL + "map" + Eutil.getVersionName(App.mApp) + "/p_searchPlaceToMap?param=" + param + "&systemParam=" + Utils.getSystemParam();
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient() {});
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        webView.addJavascriptInterface(getHtmlObject(), "Android");
    }

    /**
     * While loading, the WebView is hidden behind a loading fragment in frameLayout. A load error
     * shows the fail view, whose reload reloads the WebView.
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrViews(R.id.frameLayout, reLoadListener);
        }
    };

    private Object getHtmlObject() {
        Object insertObj = new Object() {
            @JavascriptInterface
            public void loadOk(final String data) {
                mainWv.post(new Runnable() {
                    @Override
                    public void run() {
                        LoadingFragmentHide();
                    }
                });
            }

            @JavascriptInterface
            public void callBack(String data) {
                try {
                    final JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                        String type = jsonObject.optString("type");
                        switch (type) {
                            // Reuses or creates `addressNode` and copies six fields into it,
                            // coordinates included. zoneLevel 1 opens the city or address popup
                            // depending on `isCity`; a "my-position" tap is renamed "我的位置" and
                            // shown with isShow false; anything else opens a normal address popup.
                            case "clickPosition":
                                mainWv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String jsonStr = jsonObject.optString("data");
                                        if (!TextUtils.isEmpty(jsonStr)) {
                                            ParserAddressNode parsedAddressNode = new Gson().fromJson(jsonStr, ParserAddressNode.class);
                                            if (addressNode == null) {
                                                addressNode = new AddressNode();
                                            }
                                            addressNode.type = parsedAddressNode.type;
                                            addressNode.name = parsedAddressNode.name;
                                            addressNode.formatted_address = parsedAddressNode.formatted_address;
                                            addressNode.place_id = parsedAddressNode.place_id;
                                            addressNode.longitude = parsedAddressNode.longitude;
                                            addressNode.latitude = parsedAddressNode.latitude;
                                            if (parsedAddressNode.zoneLevel == 1) {
                                                if (isCity) {
                                                    cityDialogViewSetData();
                                                } else {
                                                    addressDialogViewSetData(true);
                                                }
                                            } else if (parsedAddressNode.type.equals("my-position")) {
                                                addressNode.name = "我的位置";
                                                addressDialogViewSetData(false);
                                            } else {
                                                addressDialogViewSetData(true);
                                            }
                                        }
                                    }
                                });
                                break;
                            // Reads the saved latitude and longitude strings and passes them
                            // unquoted to `setMapsByLatlng`, so they must be numeric text.
                            case "forPosition":
                                mainWv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String latitude = SPUtils.getString("latitude");
                                        String longitude = SPUtils.getString("longitude");
                                        mainWv.loadUrl("javascript:setMapsByLatlng(" + latitude + "," + longitude + ")");
                                    }
                                });
                                break;
                            // Replaces `scenicBean` with the parsed spot before opening its popup,
                            // so later collect and route taps act on this spot.
                            case "checkScenic":
                                mainWv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String jsonStr = jsonObject.optString("data");
                                        if (!TextUtils.isEmpty(jsonStr)) {
                                            scenicBean = new Gson().fromJson(jsonStr, Scenic.class);
                                            scenicDialogViewSetData();
                                        }
                                    }
                                });
                                break;
                            // Replaces `houseMini` before opening the house popup.
                            case "checkRoom":
                                mainWv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String jsonStr = jsonObject.optString("data");
                                        if (!TextUtils.isEmpty(jsonStr)) {
                                            houseMini = new Gson().fromJson(jsonStr, HouseMini.class);
                                            houseDialogViewSetData();
                                        }
                                    }
                                });
                                break;
                            // Hides the popup and keyboard only when "data" is present and not
                            // null.
                            case "close":
                                mainWv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                                            PopupWindowHide();
                                            SoftInputUtils.hideSoft(mainWv);
                                        }
                                    }
                                });
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
            }
        };
        return insertObj;
    }

    @Override
    protected void onDestroy() {
        ObserverLocation.getInstance().unRegisterListener(resetLocation);
        super.onDestroy();
    }

    /**
     * Skips a fix when either coordinate is exactly 0; for example, (31.2, 0) is dropped. Accepted
     * fixes are posted to the WebView's thread.
     */
    private ObserverLocation.ResetLocation resetLocation = new ObserverLocation.ResetLocation() {
        @Override
        public void Replacement(final double latitude, final double longitude) {
            if (latitude != 0 && longitude != 0) {
                mainWv.post(new Runnable() {
                    @Override
                    public void run() {
                        mainWv.loadUrl("javascript:changePositionFromClient(" + latitude + "," + longitude + ")");
                    }
                });
            }
        }
    };

    private LoadFailFragment.OnReLoadListener reLoadListener = new LoadFailFragment.OnReLoadListener() {
        @Override
        public void onReload() {
            mainWv.reload();
        }
    };

    /**
     * Dispatches on the request path. Each branch updates the local collect table and then the
     * popup icon for the model that is current when the response arrives.
     */
    private AsyTaskHandler handler = new AsyTaskHandler() {
        @Override
        public void NtstatusSuccessful(String method, Object object) {
            JSONObject json = (JSONObject) object;
            switch (method) {
                case "onehome/collect/addMapCollect": //添加收藏
                    String collectId = json.optString("collectId");
                    // The response is applied to whichever addressNode and popup are current when
                    // it arrives, not when the request was sent.
                    addressNode.serverDatabaseId = collectId;
                    // City collects copy the picture and introduction from `searchCity` and are
                    // stored with zoneLevel 1; plain addresses are stored with zoneLevel 0.
                    if (clickType == CLICK_TYPE_CITY) {
                        addressNode.cityMainPicture = searchCity.picture;
                        addressNode.zoneLevel = 1;
                        addressNode.introduce = searchCity.introduce;
                    } else {
                        addressNode.zoneLevel = 0;
                    }
                    collectLocationDBManager.insert(App.IMEI, addressNode);
                    stateChangeListener.onImageChange(true);
                    break;
                case "onehome/viewPoint/addViewPointCollect": //添加收藏
                    // The server's viewPointCollectId is stored on the spot so a later delete can
                    // send it.
                    String viewPointCollectId = json.optString("viewPointCollectId");
                    scenicBean.serverDatabaseId = viewPointCollectId;
                    collectLocationDBManager.insert(App.IMEI, scenicBean);
                    stateChangeListener.onImageChange(true);
                    break;
                case "onehome/collect/deleteMapCollect":
                    // Local rows are removed by place id with 2 for addresses, and by spot id with
                    // 3 for scenic spots.
                    collectLocationDBManager.delete(App.IMEI, 2, addressNode.place_id);
                    stateChangeListener.onImageChange(false);
                    break;
                case "onehome/viewPoint/deleteViewPointCollect":
                    collectLocationDBManager.delete(App.IMEI, 3, scenicBean.id);
                    stateChangeListener.onImageChange(false);
                    break;
            }
        }

        @Override
        public void NtstatusReturnError(String method, String reason) {
            ToastUtil.showShort(reason);
        }

        @Override
        public void NtstatusAbnormalError(String method, int code) {
            ToastUtil.showShort("网络连接异常");
        }

        @Override
        public void NtstatusNormalOperate(int code, Object object) {

        }
    };

    /**
     * A null lookup result means not collected and selects the plain icon; any record selects the
     * collected icon.
     */
    void setCollectImage(Object object) {
        if (object == null) {
            stateChangeListener.onImageChange(false);
        } else {
            stateChangeListener.onImageChange(true);
        }
    }

    /**
     * Packs the popup fields into a Bundle under fixed keys and passes it to the base-class
     * overload, which shows the popup in parentLayout with `callBackListener`.
     */
    private void PopupWindowShow(String name, String black, String red, String url, float rank, boolean isShow, boolean isCollect, Constants.Type type) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("name", name);
        bundle.putString("red", red);
        bundle.putString("black", black);
        bundle.putFloat("rank", rank);
        bundle.putBoolean("isShow", isShow);
        bundle.putBoolean("isCollect", isCollect);
        PopupWindowShow(R.id.parentLayout, bundle, type, callBackListener);
    }

}
