/*
 * Hosts the main map screen, where a web page in a WebView draws the map and this Activity
 * supplies the device location and the native bottom panels. init shows a loading dialog, starts
 * AMap network location updates and loads the page, with the last known coordinates or zeros. The
 * page reports marker taps and other events as JSON through the "Android" bridge; each event is
 * posted to the UI thread, parsed with Gson into houseMini, addressNode, scenicBean or coupon, and
 * shown by a set-data method that also sets clickType. The bottom-bar click handlers act on the
 * object chosen by clickType, and collect requests finish in bindData, which updates the local
 * CollectLocationDBManager table and the collect icon.
 */
package me.onehome.map.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.google.gson.Gson;

import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.business.HomeHouseDialogViewBusiness;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.Coupon;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.parser.ParserAddressNode;
import me.onehome.map.ui.view.RedPacketPopupWindow;
import me.onehome.map.utils.AppUtil;
import me.onehome.map.utils.DigitUtil;
import me.onehome.map.utils.GpsUtil;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.common.SoftInputUtils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.image.ImageLoaderUtil;
import me.onehome.map.utils.string.StringUtils;
import me.onehome.map.view.HomeHouseDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.world_map_activity)
public class WorldMapActivity extends BaseActivity implements AMapLocationListener, IBindData {
    public static final String TAG = WorldMapActivity.class.getSimpleName();
    /**
     * Hosts the map page; it is also the view that page callbacks post to, because its post()
     * queues work on the UI thread.
     */
    @ViewById
    WebView mainWv;

    @ViewById
    LinearLayout popupViewLl;

    @ViewById
    RelativeLayout scenicDetailsRootRl;

    @ViewById
    TextView collectTv;
    /**
     * Set to this at the start of init; initHouseDialogView looks up the house panel views through
     * it, so that assignment must come first.
     */
    Activity context;
    RelativeLayout houseDetailsRootRl;
    ImageView imageIv;
    TextView titleTv;
    TextView pricePerNightTv;

    @ViewById
    LinearLayout ln_world_bootom;


    @ViewById
    LinearLayout addressLl;
    @ViewById
    @SuppressWarnings("all")
    RatingBar rb_owner_evaluate;
    @ViewById
    TextView addressTitleTv;
    @ViewById
    TextView addressInfoTv;
    @ViewById
    LinearLayout routeLl;

    @ViewById
    TextView RankTv_scenic;

    @ViewById
    TextView gradeTv_scenic;

    @ViewById
    ImageView imageIv_scenic;

    @ViewById
    TextView NightTv_scenic;

    @ViewById
    TextView titleTv_scenic;

    //屏幕距离上方高度
    int roundTop;
    //屏幕距离右方宽度
    int roundRight;
    //屏幕是否跳转至下方弹窗
    boolean isClosePopupViewLl = true;
    //第一次定位
    boolean isFirstLocation = true;

    /**
     * Built in initHouseDialogView and called by mOnClickListener when the house panel is tapped;
     * it opens details for the activity's current houseMini field.
     */
    HomeHouseDialogViewBusiness.OnDialogClickListener onHouseBusinessClickListener;

    /**
     * Passed to the HomeHouseDialog built in setHouseDialog; it opens house details for whichever
     * house the dialog reports.
     */
    HomeHouseDialog.OnDialogClickListener onDialogClickListener = new HomeHouseDialog.OnDialogClickListener() {
        @Override
        public void onClick(HouseMini clickedHouseMini) {
            String MSG = "onClick()";
            Log.i(TAG, MSG + "houseMini = " + clickedHouseMini);
            ENavigate.startHouseDetailsActivity(getContext(), clickedHouseMini);
        }
    };
    /**
     * Checked and unchecked collect icons with bounds already set by getCompoundDrawable, as
     * collectTv.setCompoundDrawables needs.
     */
    Drawable ic_collect_default;
    Drawable ic_collect_checked;

    /**
     * Runs once, after AndroidAnnotations has bound the views; the order below matters, since the
     * DB manager and IMEI must exist before any panel set-data method queries collections.
     */
    @AfterViews
    void init() {
        context = this;
        // Every collection query and insert below is keyed by this device IMEI together with an
        // item id.
        collectLocationDBManager = CollectLocationDBManager.getInstance(getContext());
        IMEI = App.getApp().getAppData().IMEI;

        // Drawables are prepared once here and reused by setCollectImage, bindData and the
        // set-data methods.
        ic_collect_default = getCompoundDrawable(R.drawable.ic_collect_default);
        ic_collect_checked = getCompoundDrawable(R.drawable.ic_collect_checked);

        // Hides the house and popup panels and shows the bottom bar, so the screen starts with no
        // marker selected.
        initHouseDialogView();

        scenicDetailsRootRl.setVisibility(View.GONE);
        // Dismissed by onPageFinished once the page loads, or by a checkCoupon event from the
        // page.
        showLoadingDialog("", false, null);
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // 设置true表示混合定位中包含gps定位，false表示纯网络定位
        mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 1000, 1, this);
        mLocationManagerProxy.setGpsEnable(true);
        // gpsIsOpen is only logged here; intentGPSOn is the method that can send the user to the
        // location settings.
        gpsIsOpen = GpsUtil.gPSIsOPen(context);
        if (gpsIsOpen){
            Log.i(TAG,"GPS已开启");
        }else {
            Log.i(TAG,"GPS已关闭");
        }
        // A cached fix lets the page open centred on the user at once, before any fresh callback
        // arrives.
        AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation(LocationProviderProxy.AMapNetwork);
        // An error code of 0 marks a usable fix; any other code, or no cached fix at all, falls
        // through to the zero-coordinate load.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            String longitude = String.valueOf(aMapLocation.getLongitude());
            String latitude = String.valueOf(aMapLocation.getLatitude());
            Log.i(TAG, "首页经度==>" + longitude + "首页维度==>" + latitude);

            setWebViewSetting(mainWv, longitude, latitude);
            // Keeps the coupon popup hidden until onLocationChanged sets redPackBol to true.
            redPackBol = false;
        } else {
            // With null coordinates setWebViewSetting sends longitude 0 and latitude 0; the first
            // successful location callback reloads the page with real values.
            setWebViewSetting(mainWv, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates requested in init.
        mLocationManagerProxy.destroy();
        super.onDestroy();
    }

    /**
     * 弹出popup
     */
    RedPacketPopupWindow menuWindow;
    /**
     * 获取地图首页红包变量
     */
    Coupon coupon;
    /**
     * 当前经纬度是否拿到解析标记
     */
    boolean redPackBol = false;

    /**
     * Prepares the house panel: builds the click listeners, looks up its views and sets the
     * starting visibility of the panels and the bottom bar.
     */
    @SuppressWarnings("all")
    private void initHouseDialogView() {
        String MSG = "initControls()";
        Log.i(TAG, MSG);
        // Navigates with the houseMini field, which the checkRoom event sets just before the panel
        // is shown.
        onHouseBusinessClickListener = new HomeHouseDialogViewBusiness.OnDialogClickListener() {
            @Override
            public void onClick(HouseMini clickedHouseMini) {
                String MSG = "onClick()";
                Log.i(TAG, MSG + "houseMini = " + houseMini);
                ENavigate.startHouseDetailsActivity(getContext(), houseMini);
            }
        };
        // Tapping anywhere on houseDetailsRootRl forwards the current houseMini to the listener
        // above.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHouseBusinessClickListener.onClick(houseMini);
            }
        };
        // These lookups go through context, which init has already set to this Activity.
        houseDetailsRootRl = (RelativeLayout) context.findViewById(R.id.houseDetailsRootRl);
        imageIv = (ImageView) context.findViewById(R.id.imageIv);
        titleTv = (TextView) context.findViewById(R.id.titleTv);
        pricePerNightTv = (TextView) context.findViewById(R.id.pricePerNightTv);

        houseDetailsRootRl.setOnClickListener(mOnClickListener);

        //房屋信息页面隐藏
        houseDetailsRootRl.setVisibility(View.GONE);
        //地址信息界面隐藏
        popupViewLl.setVisibility(View.GONE);
        //首页地图加载页面显示
        ln_world_bootom.setVisibility(View.VISIBLE);
    }

    HouseMini houseMini;
    LocationManagerProxy mLocationManagerProxy;
    View.OnClickListener mOnClickListener;
    /**
     * sqlite db business
     */
    CollectLocationDBManager collectLocationDBManager;
    /**
     * Holds 0 until the first marker is shown; then it is one of the three constants below, and
     * circumLl, collectLl, goHereLl, onResume and bindData use it to pick which object to act on.
     */
    int clickType;
    /**
     * 1 selects houseMini, 2 selects addressNode and 3 selects scenicBean; bindData also passes 1
     * and 3 to the DB delete as the kind of record.
     */
    static final int CLICK_TYPE_HOUSEMINI = 1;
    static final int CLICK_TYPE_AddressNode = 2;
    static final int CLICK_TYPE_SCENIC = 3;

    /**
     * Last local collection rows found for the current house or address; null means the item is
     * not collected on this device.
     */
    AddressNode dbCollectAddressNode;
    HouseMini dbCollectHouseMini;
    /**
     * 解析地点传递参数 添加地点解析对象 是否展示我的位置
     */
    AddressNode parserAddressNode = new AddressNode();
    /**
     * Built fresh for every clickPosition event from the page's parsed data.
     */
    AddressNode addressNode;

    //定义手机设备IMEI号码
    String IMEI;

    //首页URL跳转加载完毕后调用
    WebViewClient mWebViewClient = new WebViewClient() {
        // Closes the loading dialog opened in init; this runs after every page load, including the
        // reload done on the first location fix.
        @Override
        public void onPageFinished(WebView view, String url) {
            String MSG = "onPageFinished()";
            dismissLoadingDialog();
            Log.i(TAG, MSG + " view = " + view + " url = " + url);
            super.onPageFinished(view, url);
        }
    };

    /**
     * Fills and shows the house panel for houseMini; both branches render the same text and panel
     * visibility, and they differ only in how the collect icon is chosen.
     */
    public void houseDialogViewSetData() {
        if (OneHomeGlobals.userBean != null) {
            clickType = CLICK_TYPE_HOUSEMINI;
            titleTv.setText(houseMini.title);
            // The price is cast to int, which drops the fraction: a pricePerNight of 299.9 shows
            // as "¥ 299/晚".
            pricePerNightTv.setText("¥ " + (int) Float.valueOf(houseMini.pricePerNight).floatValue() + "/晚");
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHousePictureUrlNew(houseMini.newUrl, "large"), imageIv);
            // Logged-in users see the checked icon only when a local row exists for this IMEI and
            // house id.
            dbCollectHouseMini = collectLocationDBManager.queryHouseMini(IMEI, houseMini.id);
            setCollectImage(dbCollectHouseMini);

            // Shows popupViewLl with only the house panel inside it, and hides the address and
            // scenic panels and the bottom bar.
            isClosePopupViewLl = false;
            houseDetailsRootRl.setVisibility(View.VISIBLE);
            addressLl.setVisibility(View.GONE);
            popupViewLl.setVisibility(View.VISIBLE);
            ln_world_bootom.setVisibility(View.GONE);
            scenicDetailsRootRl.setVisibility(View.GONE);
        } else {
            clickType = CLICK_TYPE_HOUSEMINI;
            titleTv.setText(houseMini.title);
            pricePerNightTv.setText("¥ " + (int) Float.valueOf(houseMini.pricePerNight).floatValue() + "/晚");
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHousePictureUrlNew(houseMini.newUrl, "large"), imageIv);
            // A logged-out user has no collections, so the icon is reset to unchecked without a DB
            // query.
            collectTv.setCompoundDrawables(ic_collect_default, null, null, null);

            isClosePopupViewLl = false;
            houseDetailsRootRl.setVisibility(View.VISIBLE);
            addressLl.setVisibility(View.GONE);
            popupViewLl.setVisibility(View.VISIBLE);
            ln_world_bootom.setVisibility(View.GONE);
            scenicDetailsRootRl.setVisibility(View.GONE);
        }


    }

    /**
     * Sets the collect icon from a DB lookup result: null gives unchecked, and any non-null row
     * gives checked.
     */
    void setCollectImage(Object object){
        if(object==null) {
            collectTv.setCompoundDrawables(ic_collect_default, null, null, null);
        }else {
            collectTv.setCompoundDrawables(ic_collect_checked, null, null, null);
        }
    }

    /**注入景点*/
    Scenic scenicBean;

    /**
     * Fills and shows the scenic panel for scenicBean; as with houses, only the logged-in branch
     * consults the local DB for the collect icon.
     */
    public void scenicBeanDialogViewSetData() {
        if (OneHomeGlobals.userBean != null) {
            clickType = CLICK_TYPE_SCENIC;
            houseDetailsRootRl.setVisibility(View.GONE);
            isClosePopupViewLl = false;
            addressLl.setVisibility(View.GONE);
            popupViewLl.setVisibility(View.VISIBLE);
            ln_world_bootom.setVisibility(View.GONE);
            scenicDetailsRootRl.setVisibility(View.VISIBLE);
            titleTv_scenic.setText(scenicBean.name);
            NightTv_scenic.setText(scenicBean.cityName + "旅游综合排名中排 ");
            RankTv_scenic.setText("第" + scenicBean.rank + "名");
            // The mark is turned into a String and handed to StringUtils.relBigDecimal; its result
            // is shown with the 分 suffix.
            String lastMark = StringUtils.relBigDecimal("" + scenicBean.mark);
            gradeTv_scenic.setText(lastMark + "分");
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHousePictureUrlNew(scenicBean.newUrl, "medium"), imageIv_scenic);
            // Scenic rows are looked up by the id turned into a String, matching the form used by
            // collectLl and bindData.
            dbCollectScenic = collectLocationDBManager.queryScenicById(IMEI, scenicBean.id + "");
            setCollectImage(dbCollectScenic);
            if (dbCollectScenic != null) {
                Log.i(TAG, "打印景点数据库参数 ==>serverDatabaseId:" + dbCollectScenic.serverDatabaseId + "isCollect :" + dbCollectScenic.isCollect);
            }

            // A new listener replaces the old one on each call, so tapping the panel opens the
            // scenic item shown last.
            scenicDetailsRootRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ENavigate.startScenicDetailsActivity(getContext(), scenicBean);
                }
            });
            // The mark is also shown as stars; thinkRating halves it to fit the RatingBar.
            thinkRating((float) scenicBean.mark);
        } else {
            // The logged-out branch uses a different rank caption and sets the unchecked icon
            // directly.
            clickType = CLICK_TYPE_SCENIC;
            houseDetailsRootRl.setVisibility(View.GONE);
            isClosePopupViewLl = false;
            addressLl.setVisibility(View.GONE);
            popupViewLl.setVisibility(View.VISIBLE);
            ln_world_bootom.setVisibility(View.GONE);
            scenicDetailsRootRl.setVisibility(View.VISIBLE);
            titleTv_scenic.setText(scenicBean.name);
            NightTv_scenic.setText(scenicBean.cityName + "全部景点中排 ");
            RankTv_scenic.setText("第" + scenicBean.rank + "名");
            String lastMark = StringUtils.relBigDecimal("" + scenicBean.mark);
            gradeTv_scenic.setText(lastMark + "分");
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHousePictureUrlNew(scenicBean.newUrl, "medium"), imageIv_scenic);
            collectTv.setCompoundDrawables(ic_collect_default, null, null, null);

            if (dbCollectScenic != null) {
                Log.i(TAG, "打印景点数据库参数 ==>serverDatabaseId:" + dbCollectScenic.serverDatabaseId + "isCollect :" + dbCollectScenic.isCollect);
            }

            scenicDetailsRootRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ENavigate.startScenicDetailsActivity(getContext(), scenicBean);
                }
            });

            thinkRating((float) scenicBean.mark);
        }
    }

    @UiThread
    void thinkRating(float mark){
        String MSG = "thinkRating";
        // Halves the mark for the star bar; a mark of 8.6 gives a rating of 4.3.
        rb_owner_evaluate.setRating(mark / 2);
        Log.i(TAG, MSG  + "dismiss==>" + mark +"   "+ rb_owner_evaluate.getRating());
    }


    /**
     * 数据库中已收藏的景点对象
     */
    Scenic dbCollectScenic;


    /**
     * Fills and shows the address panel for addressNode, hiding the house and scenic panels and
     * the bottom bar.
     */
    public void addressDialogViewSetData() {
        if (OneHomeGlobals.userBean != null) {
            clickType = CLICK_TYPE_AddressNode;
            addressTitleTv.setText(addressNode.name);
            addressInfoTv.setText(addressNode.formatted_address);
            // Address rows are looked up by place_id instead of a numeric id.
            dbCollectAddressNode = collectLocationDBManager.queryAddressNode(IMEI, addressNode.place_id);
            setCollectImage(dbCollectAddressNode);

            isClosePopupViewLl = false;
            houseDetailsRootRl.setVisibility(View.GONE);
            addressLl.setVisibility(View.VISIBLE);
            popupViewLl.setVisibility(View.VISIBLE);
            ln_world_bootom.setVisibility(View.GONE);
            scenicDetailsRootRl.setVisibility(View.GONE);
        } else {
            clickType = CLICK_TYPE_AddressNode;
            addressTitleTv.setText(addressNode.name);
            addressInfoTv.setText(addressNode.formatted_address);
            // The logged-out branch still refreshes dbCollectAddressNode but always shows the
            // unchecked icon.
            dbCollectAddressNode = collectLocationDBManager.queryAddressNode(IMEI, addressNode.place_id);
            collectTv.setCompoundDrawables(ic_collect_default, null, null, null);

            isClosePopupViewLl = false;
            houseDetailsRootRl.setVisibility(View.GONE);
            addressLl.setVisibility(View.VISIBLE);
            popupViewLl.setVisibility(View.VISIBLE);
            ln_world_bootom.setVisibility(View.GONE);
            scenicDetailsRootRl.setVisibility(View.GONE);
        }

    }



    /**
     * Builds the page URL from the coordinates, enables the WebView features the page needs,
     * registers the bridge object and starts loading; a later call reloads the whole page.
     */
    @JavascriptInterface
    @SuppressWarnings("all")
    private void setWebViewSetting(WebView webView,String longitude ,String latitude) {
        String MSG = "setWebViewSetting()";
        String url;
        // Both coordinates must be non-empty to be used; if either is missing the page gets zeros
        // instead.
        if (!StringUtils.isEmpty(longitude) && !StringUtils.isEmpty(latitude)) {
            JSONObject paramJo = new JSONObject();
            try {
                paramJo.put("longitude",longitude);
                paramJo.put("latitude",latitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With version name 1.2 the URL has the form WEB_BASE_URL +
            // "map1.2/p_index?param={"longitude":"116.4","latitude":"39.9"}&systemParam=..."; the
            // coordinates go in as JSON strings.
            url= EAPIConsts.WEB_BASE_URL+"map"+ Eutil.getVersionName(App.getApp())+"/p_index?param="+paramJo.toString()+"&systemParam="+ ReqUtil.getSystemParam();
        } else {
            JSONObject paramJo = new JSONObject();
            try {
                // The fallback puts numeric zeros, so the param becomes
                // {"longitude":0,"latitude":0}.
                paramJo.put("longitude",0);
                paramJo.put("latitude",0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url= EAPIConsts.WEB_BASE_URL+"map"+ Eutil.getVersionName(App.getApp()) + "/p_index?param=" + paramJo.toString() + "&systemParam=" + ReqUtil.getSystemParam();
        }
        Log.i(TAG,MSG+" url = "+url);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on both for the map page and for its calls into the "Android" bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式
        //缓存数据库API
        webSettings.setDomStorageEnabled(true);
        // mWebViewClient dismisses the loading dialog when the page finishes loading.
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient() {});
         //强制webView获取焦点然后加起载键盘
        webView.requestFocus();
        // Focus is requested so that inputs on the page can bring up the soft keyboard.
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // Page scripts reach the object from getHtmlObject as window.Android; each page event in
        // callBack arrives through it.
        webView.addJavascriptInterface(getHtmlObject(), "Android");
        webView.loadUrl(url);
        Log.i(TAG,"地址==>"+url);
    }

   /**
     * 点击搜索框 进入搜索页面
     */
    @Click
    void searchFl() {
        ENavigate.startMainSearchActivity(getContext());
    }



    /**
     * Opens the nearby search for the item currently shown; while clickType is still 0 nothing
     * happens.
     */
    @Click
    void circumLl() {
        if(clickType==CLICK_TYPE_HOUSEMINI) {
            ENavigate.startCircumSearchActivity(getContext(), houseMini);
        }else if(clickType==CLICK_TYPE_AddressNode){
            ENavigate.startCircumSearchActivity(getContext(), addressNode);
        }else if(clickType==CLICK_TYPE_SCENIC){
            ENavigate.startCircumSearchActivity(getContext(), scenicBean);
        }

    }


    /**
     * Toggles the collection state of the item currently shown by sending an add or delete
     * request; bindData closes the loading dialog and records the result.
     */
    @Click
    void collectLl() {
        // The dialog stays up until bindData runs, or until the logged-out branch below closes it.
        showLoadingDialog("", false, null);
        if (OneHomeGlobals.userBean != null) {
            if (clickType == CLICK_TYPE_HOUSEMINI) {
                // The local row is re-read at tap time so the request matches the current DB
                // state: no row sends an add, an existing row sends a delete with its
                // serverDatabaseId.
                dbCollectHouseMini = collectLocationDBManager.queryHouseMini(IMEI, houseMini.id);
                if (dbCollectHouseMini == null) {//数据库是否存在当前房源
                    ReqUtil.addMapCollect(getContext(), this, houseMini, null);

                } else {
                    // serverDatabaseId is the server's collect id, which bindData stored when the
                    // add succeeded.
                    String collectId = dbCollectHouseMini.serverDatabaseId;
                    ReqUtil.deleteMapCollect(getContext(), this, collectId + "", null);
                }
            } else if (clickType == CLICK_TYPE_AddressNode) {
                dbCollectAddressNode = collectLocationDBManager.queryAddressNode(IMEI, addressNode.place_id);
                if (dbCollectAddressNode == null) {//数据库是否存在当前地址
                    ReqUtil.addMapCollect(getContext(), this, addressNode, null);

                } else {
                    String collectId = dbCollectAddressNode.serverDatabaseId;
                    ReqUtil.deleteMapCollect(getContext(), this, collectId + "", null);
                }

            } else if (clickType == CLICK_TYPE_SCENIC) {//景点被点击时
                // Scenic items use their own add and delete requests, whose responses arrive in
                // bindData under their own tags.
                dbCollectScenic = collectLocationDBManager.queryScenicById(IMEI, scenicBean.id + "");
                if (dbCollectScenic == null) {//数据库是否存在当前景点
                    ReqUtil.addViewScenicCollect(getContext(), this, scenicBean, null);
                } else {
                    String collectId = dbCollectScenic.serverDatabaseId;
                    Log.i(TAG, "景点收藏过"+collectId);
                    ReqUtil.deleteViewPointCollect(getContext(), this, collectId + "", null);
                }
            }


        } else {
            // Without a logged-in user collecting is not possible, so the login screen opens and
            // the dialog shown above is closed.
            ENavigate.startUserLoginActivity(this);
            dismissLoadingDialog();
        }
    }

    /**
     * Opens the route screen with the current item as destination; while clickType is still 0
     * nothing happens.
     */
    @Click
    void goHereLl() {
        if(clickType==CLICK_TYPE_HOUSEMINI) {
            ENavigate.startRouteActivity(getContext(), houseMini);
        }else if(clickType==CLICK_TYPE_AddressNode){
            ENavigate.startRouteActivity(getContext(),addressNode);
        }else if(clickType==CLICK_TYPE_SCENIC){
            ENavigate.startRouteActivity(getContext(),scenicBean);
        }
    }



    /**
     * Opens the route screen with no preset destination.
     */
    @Click
    void routeLl() {
        ENavigate.startRouteActivity(getContext());
    }

    @Click
    void moreIv() {
        ENavigate.startHomeMeActivity(getContext());
    }

    @Click
    void houseIv() {
        ENavigate.startHouseListActivity(getContext());
    }


    /**
     * Refreshes the collect icon when the screen returns, for example after login or after a
     * collection change on another screen; the refresh happens only when a user is logged in and
     * an item is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //收藏处理
        if (OneHomeGlobals.userBean != null) {
            //先判断  User是否在系统中
            if (clickType == CLICK_TYPE_HOUSEMINI) {
                if (houseMini != null) {
                    dbCollectHouseMini = collectLocationDBManager.queryHouseMini(IMEI, houseMini.id);
                    setCollectImage(dbCollectHouseMini);
                }
            } else if (clickType == CLICK_TYPE_AddressNode) {
                if (addressNode != null) {
                    dbCollectAddressNode = collectLocationDBManager.queryAddressNode(IMEI, addressNode.place_id);
                    setCollectImage(dbCollectAddressNode);
                }

            } else if (clickType == CLICK_TYPE_SCENIC) {//景点被点击时
                if (scenicBean != null) {
                    dbCollectScenic = collectLocationDBManager.queryScenicById(IMEI, scenicBean.id + "");
                    setCollectImage(dbCollectScenic);
                }
            }
        }

    }



    /**
     * Loads a drawable and sets its bounds to its minimum size; setCompoundDrawables draws nothing
     * unless bounds are set.
     */
    Drawable getCompoundDrawable(int id){
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * JAVA call H5 HTML方法接口
     */
    private Object getHtmlObject(){
        // Only callBack carries @JavascriptInterface, so on Android 4.2 and later it is the only
        // method of this object that page scripts can call.
        Object insertObj = new Object(){
            public String HtmlcallJava(){
                Log.i(TAG,"getHtmlObject()HtmlcallJava");
                return "Html call Java";
            }
            public String HtmlcallJava2(String param){
                return "Html call Java : " + param;
            }
            // Loading a "javascript:" URL runs that script in the page loaded in mainWv.
            public void JavacallHtml(){
                mainWv.loadUrl("javascript:showFromHtml()");
            }
            public void JavacallHtml2(){
                mainWv.loadUrl("javascript:showFromHtml2('IT-homer blog')");
            }

            // Page events arrive here as JSON text with a "type" field and, for most types, a
            // "data" object, for example {"type":"checkRoom","data":{...}}; an unknown type or a
            // JSON error is logged and ignored.
            @JavascriptInterface
            public void callBack(String data) {
                String MSG = "callBack()";
                Log.i(TAG, MSG + " data = " + data);
                JSONObject jsonObject;
                try {
                    // Bridge calls run on a WebView background thread, so each branch below hands
                    // its UI work to mainWv.post.
                    jsonObject = new JSONObject(data);
                    if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                        String type = jsonObject.optString("type");
                        Log.i(TAG, MSG + " type = " + type);
                        // The page asks for the user's position; the reply is the last cached AMap
                        // fix, or nothing if there is none yet.
                        if ("forPosition".equals(type)) {
                            mainWv.post(new Runnable(){
                                @Override
                                public void run() {
                                    AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation(LocationProviderProxy.AMapNetwork);
                                    if (aMapLocation == null) {
                                        return;
                                    }
                                    String longitude = String.valueOf(aMapLocation.getLongitude());
                                    String latitude = String.valueOf(aMapLocation.getLatitude());

                                    // Latitude comes first: a fix at 39.9, 116.4 runs
                                    // setMapsByLatlng(39.9,116.4) in the page.
                                    mainWv.loadUrl("javascript:setMapsByLatlng(" + latitude + "," + longitude + ")");

                                }
                            });
                        } else if ("checkRoom".equals(type)) {
                            // A house marker was tapped; its data is parsed with Gson into
                            // houseMini and the house panel is shown.
                            mainWv.post(new Runnable(){
                                @Override
                                public void run() {
                                    String MSG = "checkRoom()";
                                    String strKey = "data";
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        JSONObject obj;
                                        try {
                                            obj = jsonObject.getJSONObject(strKey);
                                            String jsonStr =obj.toString();
                                            // houseMini is replaced before the panel is filled, so
                                            // the later taps on circumLl, collectLl and goHereLl
                                            // use this house.
                                            houseMini = new Gson().fromJson(jsonStr, HouseMini.class);
                                            Log.i(TAG, MSG + "houseMiniBean = " + houseMini);
                                            houseDialogViewSetData();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }else if ("clickPosition".equals(type)) {
                            // A place on the map was tapped; the data must carry a non-null type,
                            // because type.equals is called on it.
                            mainWv.post(new Runnable(){
                                @Override
                                public void run() {
                                    String MSG = "clickPosition()";
                                    String strKey = "data";
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        JSONObject obj;
                                        try {
                                            obj = jsonObject.getJSONObject(strKey);
                                            String jsonStr =obj.toString();
                                            Log.i(TAG,"我的位置解析==>"+jsonStr);
                                            addressNode = new AddressNode();
                                            ParserAddressNode parserAddressNode = new Gson().fromJson(jsonStr, ParserAddressNode.class);
                                            // A "my-position" node is given the fixed label for
                                            // the user's own location in place of the name sent by
                                            // the page.
                                            if (parserAddressNode.type.equals("my-position")) {
                                                parserAddressNode.name = "我的位置";
                                            }
                                            // Fields are copied into a new AddressNode; its
                                            // serverDatabaseId is left unset until a collect add
                                            // succeeds in bindData.
                                            addressNode.place_id = parserAddressNode.place_id;
                                            addressNode.name = parserAddressNode.name;
                                            addressNode.type = parserAddressNode.type;
                                            addressNode.longitude = parserAddressNode.longitude;
                                            addressNode.latitude = parserAddressNode.latitude;
                                            addressNode.formatted_address = parserAddressNode.formatted_address;
                                            Log.i(TAG, MSG + "parserAddressNode = " + parserAddressNode);

                                            addressDialogViewSetData();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }else if ("checkScenic".equals(type)){
                            // A scenic marker was tapped; the data becomes scenicBean and the
                            // scenic panel is shown.
                            mainWv.post(new Runnable(){
                                @Override
                                public void run() {
                                    String MSG = "checkScenic()";
                                    String strKey = "data";
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        JSONObject obj;
                                        try {
                                            obj = jsonObject.getJSONObject(strKey);
                                            String jsonStr =obj.toString();
                                            scenicBean = new Gson().fromJson(jsonStr, Scenic.class);
                                            Log.i(TAG, MSG + "scenicBean = " + scenicBean);
                                            scenicBeanDialogViewSetData();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });


                        } else if ("close".equals(type)){
                            // Hides every panel and brings back the bottom bar, but only when the
                            // event carries a non-null data field; the soft keyboard is closed as
                            // well.
                            mainWv.post(new Runnable(){
                                @Override
                                public void run() {
                                    String strKey = "data";
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        houseDetailsRootRl.setVisibility(View.GONE);
                                        popupViewLl.setVisibility(View.GONE);
                                        scenicDetailsRootRl.setVisibility(View.GONE);
                                        addressLl.setVisibility(View.GONE);
                                        ln_world_bootom.setVisibility(View.VISIBLE);
                                        SoftInputUtils.hideSoft(mainWv);//关闭软键盘
                                    }
                                }
                            });
                        }else if ("checkCoupon".equals(type)){
                            // The page reports where the coupon box sits; the values are kept in
                            // coupon.
                            mainWv.post(new Runnable(){
                                @Override
                                public void run(){
                                    String MSG = "checkCoupon()";
                                    String strKey = "data";
                                    Log.i(TAG, MSG + "checkCoupon()" + jsonObject.toString());
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        JSONObject obj;
                                        try {
                                            obj = jsonObject.getJSONObject(strKey);
                                            String jsonStr =obj.toString();
                                            coupon = new Gson().fromJson(jsonStr, Coupon.class);

                                            // Also closes the loading dialog from init, in case
                                            // this event comes before onPageFinished.
                                            dismissLoadingDialog();
                                            Log.i(TAG, MSG + "checkCoupon coupon.top = " + coupon.top + " coupon.width = " + coupon.width + " coupon.height = " + coupon.height);
                                            // The popup opens only after a location callback has
                                            // set redPackBol to true; until then the coupon is
                                            // stored but not shown.
                                            if (redPackBol){
                                                showAtLocationPop((int) coupon.top, (int) coupon.right, coupon.width, coupon.height);
                                            }
                                            Log.i(TAG, "红包redPackBol==>" + redPackBol);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON from the page ends the call here with nothing changed.
                    e.printStackTrace();
                }
            }
        };
        return insertObj;
    }


    /**
     * Shows a house in a HomeHouseDialog and widens its window to the full display width.
     */
    void setHouseDialog(HouseMini houseMiniBean) {
        HomeHouseDialog homeHouseDialog = new HomeHouseDialog(this, houseMiniBean, onDialogClickListener);
        homeHouseDialog.show();
        /**
         * 由于dialog没有占满屏幕，强制设置占满屏幕
         *
         */
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = homeHouseDialog.getWindow().getAttributes();
        // The attributes are changed after show(), once the dialog's window has been created, and
        // then applied back to that window.
        lp.width = display.getWidth(); //设置宽度
        homeHouseDialog.getWindow().setAttributes(lp);
    }


    /**
     * Set in init from GpsUtil and only logged.
     */
    @SuppressWarnings("all")
    boolean gpsIsOpen;

    /**
     * 首页定位
     */
    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        // Set on every callback, even one with an error code, which allows later checkCoupon
        // events to open the popup.
        redPackBol = true;
        // Only fixes with error code 0 are passed on to the page.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            final Double geoLat = aMapLocation.getLatitude();
            final Double geoLng = aMapLocation.getLongitude();

            // The callback thread is not assumed to be the UI thread, so WebView work is posted to
            // mainWv.
            mainWv.post(new Runnable(){
                @Override
                public void run() {
                    String longitude = String.valueOf(geoLng);
                    String latitude = String.valueOf(geoLat);
                    // The first good fix reloads the page with real coordinates in place of those
                    // used in init; each later fix only moves the map with
                    // changePositionFromClient(latitude, longitude), e.g.
                    // changePositionFromClient(39.9,116.4).
                    if (isFirstLocation) {
                        setWebViewSetting(mainWv, longitude, latitude);
                        isFirstLocation = false;
                    } else {
                        mainWv.loadUrl("javascript:changePositionFromClient(" + latitude + "," + longitude + ")");
                    }
                }
            });
        }
    }

    /**
     * These four platform LocationListener methods belong to the listener interface; here they
     * only log.
     */
    @Override
    public void onLocationChanged(Location location) {
        String MSG = "onLocationChanged()";
        Log.i(TAG, MSG);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        String MSG = "onStatusChanged()";
        Log.i(TAG, MSG);
    }

    @Override
    public void onProviderEnabled(String provider) {
        String MSG = "onProviderEnabled()";
        Log.i(TAG, MSG);
    }

    @Override
    public void onProviderDisabled(String provider) {
        String MSG = "onProviderDisabled()";
        Log.i(TAG, MSG);
    }

    /**
     * Receives results of the collect requests sent from collectLl: tags 1005 and 1006 are for
     * houses and addresses, and 1011 and 1012 are for scenic items.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void bindData(int tag, final Object object) {
        String MSG = "bindData() ";
        Log.i(TAG, MSG);
        // Closes the dialog opened in collectLl before any branch runs, so it closes whatever the
        // result.
        dismissLoadingDialog();
        String strKey;
        switch (tag) {
            /***收藏地点******/
            case 1005:
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    strKey = "status_code";
                    // Casting Object to int unboxes, so status_code must be present and stored as
                    // an Integer; the collect ids further down must be Longs.
                    int status_code = (int) dataHm.get(strKey);
                    Log.i(TAG,MSG+" status_code = "+status_code);
                    strKey = "status_reason";
                    String status_reason = (String) dataHm.get(strKey);
                    if (status_code == 0) {
                        strKey = "collectId";
                        if (dataHm.containsKey(strKey)) {
                            // A successful add returns the server's collect id, which is kept on
                            // the item so a later delete in collectLl can send it.
                            long collectId = (long) dataHm.get(strKey);
                            Log.i(TAG,MSG+" collectId = "+collectId);
                            //数据库已收藏房源或者地点需设置服务器收藏引用
                            if (clickType == CLICK_TYPE_HOUSEMINI) {
                                // The item is written to the local table with its server id; from
                                // then on queries for this IMEI and id return a row and the icon
                                // shows as checked.
                                houseMini.serverDatabaseId = String.valueOf(collectId);
                                collectLocationDBManager.insert(IMEI, houseMini);
                            } else if (clickType == CLICK_TYPE_AddressNode) {
                                addressNode.serverDatabaseId = String.valueOf(collectId);
                                collectLocationDBManager.insert(IMEI, addressNode);
                            }
                            collectTv.setCompoundDrawables(ic_collect_checked, null, null, null);
                        }
                    } else if (status_code == 80003) {
                        // Codes 80003 and 80005 show the raw code and reason in a toast; any other
                        // non-zero code is ignored.
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    } else if (status_code == 80005) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    }
                }
                break;

            /***取消收藏地点******/
            case 1006:
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    strKey = "status_code";
                    // Unlike the other tags, this branch reads status_code only when the key is
                    // present.
                    if (dataHm.containsKey(strKey)) {
                        int status_code = (int) dataHm.get(strKey);
                        Log.i(TAG,MSG+" status_code = "+status_code);
                        strKey = "status_reason";
                        String status_reason = (String) dataHm.get(strKey);
                        if (status_code == 0) {
                            //数据库已收藏房源或者地点需删除
                            if (clickType == CLICK_TYPE_HOUSEMINI) {
                                // Houses are deleted by the id of the stored row read in
                                // collectLl, addresses by place_id, each with its clickType as the
                                // kind of record.
                                collectLocationDBManager.delete(IMEI, CLICK_TYPE_HOUSEMINI, dbCollectHouseMini.id + "");
                            } else if (clickType == CLICK_TYPE_AddressNode) {
                                collectLocationDBManager.delete(IMEI, CLICK_TYPE_AddressNode, addressNode.place_id);
                            }
                            collectTv.setCompoundDrawables(ic_collect_default, null, null, null);
                        } else if (status_code == 80003) {
                            ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                        } else if (status_code == 80005) {
                            ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                        }
                    }
                }
                break;


            /***收藏景区浏览点******/
            case 1011:
                // Scenic adds return their id under viewPointCollectId instead of collectId.
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    strKey = "status_code";
                    int status_code = (int) dataHm.get(strKey);
                    Log.i(TAG,MSG+" status_code = "+status_code);
                    strKey = "status_reason";
                    String status_reason = (String) dataHm.get(strKey);
                    if (status_code == 0) {
                        strKey = "viewPointCollectId";
                        long viewPointCollectId = (long) dataHm.get(strKey);
                        Log.i(TAG,MSG+" viewPointCollectId = "+viewPointCollectId+App.getApp().getAppData().IMEI);
                        //数据库已收藏景点需设置服务器收藏引用
                        scenicBean.serverDatabaseId = String.valueOf(viewPointCollectId);
                        // The scenic item is stored with its server id so collectLl can later send
                        // a delete for it.
                        collectLocationDBManager.insert(IMEI, scenicBean);
                        collectTv.setCompoundDrawables(ic_collect_checked, null, null, null);
                    } else if (status_code == 80003) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    } else if (status_code == 80005) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    }
                }
                break;
            /***取消收藏旅行点******/
            case 1012:
                if (object != null) {
                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    strKey = "status_code";
                    int status_code = (int) dataHm.get(strKey);
                    Log.i(TAG, MSG + " status_code = " + status_code);
                    strKey = "status_reason";
                    String status_reason = (String) dataHm.get(strKey);
                    if (status_code == 0) {
                        //本地存储景点数据 需要从数据库删除本地存储的景点
                        collectLocationDBManager.delete(IMEI, CLICK_TYPE_SCENIC, scenicBean.id + "");
                        // Scenic rows are deleted by scenicBean.id as a String, the same key used
                        // by queryScenicById.
                        collectTv.setCompoundDrawables(ic_collect_default, null, null, null);
                    } else if (status_code == 80003) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    } else if (status_code == 80005) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    }
                }
                break;
            default:
                break;
        }
    }

    /***关闭红包动画*******/
    public void SetAnimation(View view){
        // 第一个参数fromXScale为动画起始时 X坐标上的伸缩尺寸
        // 第二个参数toXScale为动画结束时 X坐标上的伸缩尺寸
        // 第三个参数fromYScale为动画起始时Y坐标上的伸缩尺寸
        // 第四个参数toYScale为动画结束时Y坐标上的伸缩尺寸
        // 第五个参数pivotXType为动画在X轴相对于物件位置类型
        // 第六个参数pivotXValue为动画相对于物件的X坐标的开始位置
        // 第七个参数pivotXType为动画在Y轴相对于物件位置类型
        // 第八个参数pivotYValue为动画相对于物件的Y坐标的开始位置
        ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.2f);
        // The view shrinks toward its right edge at 20% of its height while fading out; both
        // animations last 800 ms.
        sa.setDuration(800);
        // 第一个参数fromAlpha为开始时的透明度
        // 第二个参数toAlpha为结束时的透明度
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(800);
        // false lets each animation keep its own interpolator instead of one shared by the set.
        AnimationSet as = new AnimationSet(false);
        //添加一组动画
        as.addAnimation(sa);
        as.addAnimation(aa);
        view.startAnimation(as);
        // The line view is hidden right away; only the main view is animated.
        menuWindow.getLineView().setVisibility(View.GONE);
        //动画结束后关闭弹窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 799 ms falls just inside the 800 ms animation, so the window is dismissed before
                // the animation ends and the view returns to full size.
                menuWindow.dismiss();
            }
        }, 799);
    }

    /**
     * 弹出PopupWindow 显示红包分享
     * @param top:距离上方高度
     * @param right:距离右边宽度
     * @param width:box宽度
     * @param height box高度
     */
    public void showAtLocationPop(int top,int right,int width,int height){
        // Opens the coupon popup over the map, centred on mainWv; the geometry is passed to
        // RedPacketPopupWindow.
        final String MSG = "showAtLocationPop()";
        // right is already an int, since the caller casts coupon.right, so rounding leaves it
        // unchanged.
        roundRight = DigitUtil.doubleRoundHalfUpInt(right);
        Log.i(TAG,MSG+"roundTop => "+top+"roundRight => "+roundRight);
        // Only top goes through dip2px; right, width and height are passed in the units the page
        // sent.
        int pxTop = AppUtil.dip2px(top,this);
        menuWindow = new RedPacketPopupWindow(this,itemsOnClick,pxTop,roundRight,width,height);
        //设置layout在PopupWindow中显示的位置
        menuWindow.showAtLocation((View) findViewById(R.id.mainWv), Gravity.CENTER, 0, 0);
    }

    /**
     * Popup界面点击回调
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Both buttons first play the closing animation, which dismisses the popup after about 800
        // ms.
        public void onClick(View v) {
            View mainView = menuWindow.getMainView();
            switch (v.getId()) {
                case R.id.btn_close_red_pop:
                    SetAnimation(mainView);
                    break;
                case R.id.tv_to_receive:
                    // The receive button then opens the coupon screen for a logged-in user, or the
                    // login screen otherwise.
                    SetAnimation(mainView);
                    //判断是否已登录
                    if(OneHomeGlobals.userBean!=null){
                        ToastUtil.showShort("已登录 立即领取");
                        ENavigate.startReceiveRedActivity(getContext());
                    }else{
                        ENavigate.startUserLoginActivity(getContext());
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Opens the system location settings so the user can turn on location sources.
     */
    public void intentGPSOn() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets startActivity work whatever kind of context getContext returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // The location settings activity may not be found.
            // In that case show the general settings.
            intent.setAction(Settings.ACTION_SETTINGS);
            // If the general settings screen cannot be opened either, the error is dropped and
            // nothing opens.
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }


}
