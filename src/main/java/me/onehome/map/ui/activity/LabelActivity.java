/*
 * Shows a map page in a WebView with a bottom popup describing one selected place, which may be a
 * house, an address node or a scenic spot, and lets the user collect it, route to it or search
 * around it. The selection comes either from launch extras in init or from the page, which calls
 * callBack on the object registered as Android. Each path stores the bean in houseMini,
 * addressNode or scenicBean and sets clickType, which the actions below branch on. Collect taps
 * send requests through ReqUtil whose replies reach bindData, which mirrors them into the local
 * collect database and updates the icon.
 */
package me.onehome.map.ui.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.business.HomeHouseDialogViewBusiness;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.parser.ParserAddressNode;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.common.SearchActivityManager;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.label_activity)
public class LabelActivity extends BaseActivity implements AMapLocationListener, IBindData {

    public static final String TAG = LabelActivity.class.getSimpleName();

    /**
     * Values of clickType naming which of houseMini, addressNode or scenicBean the popup shows;
     * bindData also passes the house, address and scenic values to the database delete calls as
     * the row category.
     */
    static final int CLICK_TYPE_HOUSEMINI = 1;
    static final int CLICK_TYPE_AddressNode = 2;
    static final int CLICK_TYPE_SCENIC = 3;

    /**
     * Message code for MyHandler that hides the popup; the set-data methods remove any pending one
     * so a queued close cannot hide a popup just shown.
     */
    public static final int HANDLER_MESSAGE_CLOSE_POPUP_VIEW_LL = 100;

    @ViewById
    WebView mainWv;
    @ViewById
    EditText search_edit;

    @ViewById
    RatingBar rb_owner_evaluate;

    @ViewById
    TextView titleTv_scenic;
    @ViewById 
    TextView NightTv_scenic;
    @ViewById
    TextView RankTv_scenic;
    @ViewById
    ImageView imageIv_scenic;
    @ViewById
    TextView gradeTv_scenic;
    @ViewById
    LinearLayout popupViewLl;
    @ViewById
    LinearLayout addressLl;
    @ViewById
    LinearLayout routeLl;
    @ViewById
    TextView addressTitleTv;
    @ViewById
    TextView addressInfoTv;
    @ViewById
    TextView collectTv;

    /**
     * JSON with an index and a places array, read in init only when extraAddressBase is null; it
     * is also URL-encoded into the page address in setWebViewSetting.
     */
    @Extra
    String param;

    /**
     * When set, it decides the first popup in init instead of param, and its runtime class picks
     * the address, house or scenic view.
     */
    @Extra
    AddressBase extraAddressBase;
    /**
     * Text placed in the search box when init finds it non-empty.
     */
    @Extra
    String passName;

    /**
     * Device key that scopes every local collect lookup, insert and delete.
     */
    String IMEI;

    /**
     * Current selection for each kind; replaced by launch extras or page callbacks and read by the
     * click handlers and bindData.
     */
    HouseMini houseMini;
    AddressNode addressNode;
    Scenic scenicBean;
    /**
     * Row last read from the collect database for the matching selection, null when that item is
     * not collected; collectLl sends its serverDatabaseId with the delete request.
     */
    HouseMini dbCollectHouseMini;
    AddressNode dbCollectAddressNode;
    Scenic dbCollectScenic;

    /**
     * Collect icons whose bounds are already set by getCompoundDrawable, so setCompoundDrawables
     * can draw them.
     */
    Drawable ic_collect_default;
    Drawable ic_collect_checked;

    /**
     * Created in init before any set-data method calls removeMessages on it.
     */
    MyHandler mHandler;
    CollectLocationDBManager collectLocationDBManager;

    AddressNode parserAddressNode = new AddressNode();

    View.OnClickListener mOnClickListener;

    /**
     * House popup views, looked up by id in initHouseDialogView rather than injected like the
     * annotated fields.
     */
    ImageView imageIv;
    TextView titleTv;
    TextView pricePerNightTv;
    RelativeLayout houseDetailsRootRl;
    @ViewById
    RelativeLayout scenicDetailsRootRl;

    /**
     * Cleared whenever the address or scenic panel is shown.
     */
    boolean isClosePopupViewLl = true;

    /**
     * Re-reads the collected state of the current selection so the icon matches the database after
     * returning from another screen, such as the login screen that collectLl opens. It runs only
     * for a logged-in user, and while clickType is still 0 no branch matches.
     * collectLocationDBManager and IMEI are set in init, which runs during creation before the
     * first onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(OneHomeGlobals.userBean != null) {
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
            }else if (clickType == CLICK_TYPE_SCENIC) {
                if (scenicBean != null) {
                    dbCollectScenic = collectLocationDBManager.queryScenicById(IMEI, "" + scenicBean.id);
                    setCollectImage(dbCollectScenic);
                }
            }
        }
    }

    /**
     * 0 until the first selection; each set-data method sets it before filling views, and
     * circumLl, goHereLl, collectLl, onResume and bindData branch on it.
     */
    int clickType;

    /**
     * Order matters here: the database manager, IMEI, icons and handler are set before any
     * set-data method runs, because those methods query the database, set the icons and call
     * mHandler. The loading dialog shown here is dismissed in onPageFinished once the map page
     * loads.
     */
    @AfterViews
    void init() {
        SearchActivityManager.getMyActivityManager().addActivity(this);
        collectLocationDBManager = CollectLocationDBManager.getInstance(getContext());
        IMEI = App.getApp().getAppData().IMEI;
        ic_collect_default = getCompoundDrawable(R.drawable.ic_collect_default);
        ic_collect_checked = getCompoundDrawable(R.drawable.ic_collect_checked);
        mHandler = new MyHandler(this);
        showLoadingDialog("", false, null);
        initHouseDialogView();

        // Without an extra, the place at position index of param's places array is shown. Text
        // that is not valid JSON is caught and only logged, leaving the popup hidden.
        if (extraAddressBase == null) {
            try {
                JSONObject dataJo = new JSONObject(param);
                int index = dataJo.optInt("index", 0);
                JSONArray placesJSONArray = dataJo.optJSONArray("places");
                // The length check keeps index in range: index 2 needs at least three places, so
                // with a two-item array no popup is shown.
                if (placesJSONArray != null && placesJSONArray.length() >= index + 1) {
                    JSONObject placeJo = placesJSONArray.optJSONObject(index);
                    String placeJoStr = placeJo.toString();
                    Log.i(TAG, "报错信息===>" + placeJoStr);
                    AddressNode newAddressNode = new AddressNode();
                    // The place's id, address, type, name and coordinates are copied into the node.
                    ParserAddressNode parsedAddressNode = new Gson().fromJson(placeJoStr, ParserAddressNode.class);
                    newAddressNode.place_id = parsedAddressNode.place_id;
                    newAddressNode.formatted_address = parsedAddressNode.formatted_address;
                    newAddressNode.type = parsedAddressNode.type;
                    newAddressNode.name = parsedAddressNode.name;
                    newAddressNode.latitude = parsedAddressNode.latitude;
                    newAddressNode.longitude = parsedAddressNode.longitude;
                    addressNode = newAddressNode;
                    addressDialogViewSetData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // The runtime class picks the popup; an extra of any other AddressBase subtype leaves
            // clickType at 0 and shows nothing.
            if(extraAddressBase instanceof AddressNode) {
                addressNode = (AddressNode) extraAddressBase;
                addressDialogViewSetData();
            } else if(extraAddressBase instanceof HouseMini) {
                houseMini = (HouseMini) extraAddressBase;
                houseDialogViewSetData();
            } else if(extraAddressBase instanceof Scenic) {
                scenicBean = (Scenic) extraAddressBase;
                scenicDialogViewSetData();
            }
        }

        // Kept in a field so callBack can read the last fix and onDestroy can release it.
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // 每隔固定时间发起一次网络定位请求
        mLocationManagerProxy.requestLocationData("lbs", 1000, 1, this);
        mLocationManagerProxy.setGpsEnable(true);

        AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
        // An error code of 0 marks a usable fix.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            String longitude = String.valueOf(aMapLocation.getLongitude());
            String latitude = String.valueOf(aMapLocation.getLatitude());
        }
        // Loads the map page and registers the bridge object, so messages from the page can only
        // arrive after this call.
        setWebViewSetting(mainWv);
        if (!passName.equals("")) {
            search_edit.setText(passName);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates requested in init.
        mLocationManagerProxy.destroy();
        super.onDestroy();
    }
    
    /**
     * Finds the house popup views, wires a tap on the house panel to open house details through
     * onHouseBusinessClickListener, and hides both the house panel and the whole popup until a
     * selection is set.
     */
    private void initHouseDialogView() {
        final String MSG = "initControls()";
        Log.i(TAG, MSG);
        mOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onHouseBusinessClickListener.onClick(houseMini);
            }
        };
        houseDetailsRootRl = (RelativeLayout) context.findViewById(R.id.houseDetailsRootRl);
        imageIv = (ImageView) context.findViewById(R.id.imageIv);
        titleTv = (TextView) context.findViewById(R.id.titleTv);
        pricePerNightTv = (TextView) context.findViewById(R.id.pricePerNightTv);
        houseDetailsRootRl.setOnClickListener(mOnClickListener);
        houseDetailsRootRl.setVisibility(View.GONE);
        popupViewLl.setVisibility(View.GONE);
    }

    /**
     * Shows the scenic panel, hiding the house and address panels, and fills the name, city
     * ranking, grade, image and stars from scenicBean. Both branches fill the same views; only a
     * logged-in user gets the collected state from the database, a logged-out user always sees the
     * default icon, and the ranking caption differs between the two branches.
     */
    public void scenicDialogViewSetData() {
        if (OneHomeGlobals.userBean != null) {
            clickType = CLICK_TYPE_SCENIC;
            titleTv.setText(scenicBean.name);
            houseDetailsRootRl.setVisibility(View.GONE);
            addressLl.setVisibility(View.GONE);
            popupViewLl.setVisibility(View.VISIBLE);
            scenicDetailsRootRl.setVisibility(View.VISIBLE);
            isClosePopupViewLl = false;
            titleTv_scenic.setText(scenicBean.name);
            NightTv_scenic.setText(scenicBean.cityName+"旅游综合排名中排 ");
            RankTv_scenic.setText("第"+scenicBean.rank+"名");
            //收藏状态
            dbCollectScenic = collectLocationDBManager.queryScenicById(IMEI, "" + scenicBean.id);
            setCollectImage(dbCollectScenic);
            if(dbCollectScenic != null) {
                Log.i(TAG, "打印景点数据库参数 ==>" +
                        "serverDatabaseId:" + dbCollectScenic.serverDatabaseId +
                        "isCollect :" + dbCollectScenic.isCollect);
            }
            String lastMark = StringUtils.relBigDecimal("" + scenicBean.mark);
            gradeTv_scenic.setText(lastMark + "分");
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHousePictureUrlNew(scenicBean.newUrl, "large"), imageIv_scenic);
            //进入景点详情
            scenicDetailsRootRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ENavigate.startScenicDetailsActivity(getContext(), scenicBean);
                }
            });
            //得分与星级评分一致
            thinkRating((float)scenicBean.mark);
        } else {
            clickType = CLICK_TYPE_SCENIC;
            titleTv.setText(scenicBean.name);
            houseDetailsRootRl.setVisibility(View.GONE);
            addressLl.setVisibility(View.GONE);
            popupViewLl.setVisibility(View.VISIBLE);
            scenicDetailsRootRl.setVisibility(View.VISIBLE);
            isClosePopupViewLl = false;
            titleTv_scenic.setText(scenicBean.name);
            NightTv_scenic.setText(scenicBean.cityName+"全部景点中排 ");
            RankTv_scenic.setText("第"+scenicBean.rank+"名");
            collectTv.setCompoundDrawables(ic_collect_default, null, null, null);
            if(dbCollectScenic != null) {
                Log.i(TAG, "打印景点数据库参数 ==>" +
                        "serverDatabaseId:" + dbCollectScenic.serverDatabaseId +
                        "isCollect :" + dbCollectScenic.isCollect);
            }
            String lastMark = StringUtils.relBigDecimal("" + scenicBean.mark);
            gradeTv_scenic.setText(lastMark + "分");
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHousePictureUrlNew(scenicBean.newUrl, "large"), imageIv_scenic);
            //进入景点详情
            scenicDetailsRootRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ENavigate.startScenicDetailsActivity(getContext(), scenicBean);
                }
            });
            //得分与星级评分一致
            thinkRating((float)scenicBean.mark);
        }
    }

    @UiThread
    void thinkRating(float mark) {
        final String MSG = "thinkRating";
        rb_owner_evaluate.setRating(mark/2);
        Log.i(TAG, MSG+"dismiss==>"+ mark +"   "+rb_owner_evaluate.getRating());
    }

    /**
     * Shows the house panel in place of the address and scenic panels and fills the title, price
     * and picture from houseMini. The price goes through Float.valueOf and the int cast truncates
     * it, so 399.9 shows as 399. Only a logged-in user gets the collected state from the database,
     * and any pending close message is removed so it cannot hide the panel just shown.
     */
    public void houseDialogViewSetData() {
        final String MSG = "houseDialogViewSetData()";
        if(OneHomeGlobals.userBean != null) {
            clickType = CLICK_TYPE_HOUSEMINI;
            titleTv.setText(houseMini.title);
            pricePerNightTv.setText("¥ " + ((int) Float.valueOf(houseMini.pricePerNight).floatValue()) + "/晚");
            String url = ImageLoaderUtil.getHousePictureUrlNew(houseMini.newUrl, "xlarge");
            url = "http://img.example/" + url;
            Log.i(TAG, MSG + "url = " + url);
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHousePictureUrl(houseMini.newUrl, "large"), imageIv);

            dbCollectHouseMini = collectLocationDBManager.queryHouseMini(IMEI, houseMini.id);
            setCollectImage(dbCollectHouseMini);
            houseDetailsRootRl.setVisibility(View.VISIBLE);
            addressLl.setVisibility(View.GONE);
            popupViewLl.setVisibility(View.VISIBLE);
            scenicDetailsRootRl.setVisibility(View.GONE);
            mHandler.removeMessages(HANDLER_MESSAGE_CLOSE_POPUP_VIEW_LL);
        } else {
            clickType = CLICK_TYPE_HOUSEMINI;
            titleTv.setText(houseMini.title);
            pricePerNightTv.setText("¥ " + ((int) Float.valueOf(houseMini.pricePerNight).floatValue()) + "/晚");
            String url = ImageLoaderUtil.getHousePictureUrl(houseMini.newUrl, "xlarge");
            url = "http://img.example/" + url;
            Log.i(TAG, MSG + "url = " + url);
            ImageLoaderUtil.displayImage(ImageLoaderUtil.getHousePictureUrl(houseMini.newUrl, "large"), imageIv);

            collectTv.setCompoundDrawables(ic_collect_default, null, null, null);
            houseDetailsRootRl.setVisibility(View.VISIBLE);
            addressLl.setVisibility(View.GONE);
            popupViewLl.setVisibility(View.VISIBLE);
            scenicDetailsRootRl.setVisibility(View.GONE);
            mHandler.removeMessages(HANDLER_MESSAGE_CLOSE_POPUP_VIEW_LL);
        }
    }

    /**
     * Any non-null row counts as collected, so callers pass a database lookup result straight in;
     * null selects the default icon.
     */
    void setCollectImage(Object object) {
        if(object == null) {
            collectTv.setCompoundDrawables(ic_collect_default, null, null, null);
        } else {
            collectTv.setCompoundDrawables(ic_collect_checked, null, null, null);
        }
    }

    /**
     * Shows the address panel with the node's name and formatted address. clickType is set even
     * when addressNode is null, but the views change only when a node is present, and only a
     * logged-in user gets the collected state from the database.
     */
    public void addressDialogViewSetData() {
        if(OneHomeGlobals.userBean != null) {
            clickType = CLICK_TYPE_AddressNode;
            if(addressNode != null) {
                addressTitleTv.setText(addressNode.name);
                addressInfoTv.setText(addressNode.formatted_address);
                dbCollectAddressNode = collectLocationDBManager.queryAddressNode(IMEI, addressNode.place_id);
                setCollectImage(dbCollectAddressNode);
                isClosePopupViewLl = false;
                houseDetailsRootRl.setVisibility(View.GONE);
                addressLl.setVisibility(View.VISIBLE);
                popupViewLl.setVisibility(View.VISIBLE);
                scenicDetailsRootRl.setVisibility(View.GONE);
                mHandler.removeMessages(HANDLER_MESSAGE_CLOSE_POPUP_VIEW_LL);
            }
        } else {
            clickType = CLICK_TYPE_AddressNode;
            if(addressNode != null) {
                addressTitleTv.setText(addressNode.name);
                addressInfoTv.setText(addressNode.formatted_address);
                collectTv.setCompoundDrawables(ic_collect_default, null, null, null);
                isClosePopupViewLl = false;
                houseDetailsRootRl.setVisibility(View.GONE);
                addressLl.setVisibility(View.VISIBLE);
                popupViewLl.setVisibility(View.VISIBLE);
                scenicDetailsRootRl.setVisibility(View.GONE);
                mHandler.removeMessages(HANDLER_MESSAGE_CLOSE_POPUP_VIEW_LL);
            }
        }
    }

    /**
     * Builds the page address from the web base URL, the app version name, the URL-encoded param
     * and the system parameters; Uri.encode keeps JSON characters such as braces and quotes from
     * breaking the query string.
     */
    @JavascriptInterface
    private void setWebViewSetting(WebView webView) {
        final String MSG = "setWebViewSetting()";
        String url = EAPIConsts.WEB_BASE_URL + "map"
                + Eutil.getVersionName(App.getApp())
                + "/p_searchPlaceToMap?param=" + Uri.encode(param)
                + "&systemParam=" + ReqUtil.getSystemParam();
        Log.i(TAG, MSG + " url = " + url);
        webView.loadUrl(url);
        // 启用支持javascript
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to reach the bridge and for the javascript: URLs
        // loaded elsewhere in the activity to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // mWebViewClient dismisses the loading dialog when a page finishes.
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(new WebChromeClient() {

        });
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // Exposes the object from getHtmlObject to page scripts under the name Android, so the
        // page reaches the handler as Android.callBack(json).
        webView.addJavascriptInterface(getHtmlObject(), "Android");
    }

    @Click
    void backtrack() {
        finish();
    }

    @Click
    void routeLl() {
        ENavigate.startRouteActivity(getContext());
    }

    @Click
    void moreIv() {
        ENavigate.startMoreActivity(getContext());
    }

    @Click
    void houseIv() {
        ENavigate.startHouseListActivity(getContext());
    }

    /**
     * Tapping the search box opens the main search screen and finishes this one instead of letting
     * text be edited here.
     */
    @Click
    void search_edit() {
        ENavigate.startMainSearchActivity(getContext());
        finish();
    }

    /**
     * Nearby search around the current selection; while clickType is 0 nothing happens.
     */
    @Click
    void circumLl() {
        if(clickType == CLICK_TYPE_HOUSEMINI) {
            ENavigate.startCircumSearchActivity(getContext(), houseMini);
        } else if(clickType == CLICK_TYPE_AddressNode) {
            ENavigate.startCircumSearchActivity(getContext(), addressNode);
        } else if(clickType == CLICK_TYPE_SCENIC) {
            ENavigate.startCircumSearchActivity(getContext(), scenicBean);
        }
    }

    /**
     * Toggles the collected state of the current selection. The database is queried again instead
     * of trusting the cached row; an add request goes out when no row exists, or a delete request
     * with the row's serverDatabaseId when one does. The reply arrives in bindData, which
     * dismisses the loading dialog. A logged-out user is sent to login and the dialog is dismissed
     * right here, since no request will reach bindData.
     */
    @Click
    void collectLl() {
        showLoadingDialog("", false, null);
        if(OneHomeGlobals.userBean != null) {
            if (clickType == CLICK_TYPE_HOUSEMINI) {
                dbCollectHouseMini = collectLocationDBManager.queryHouseMini(IMEI, houseMini.id);
                if (dbCollectHouseMini == null) {
                    ReqUtil.addMapCollect(getContext(), this, houseMini, null);
                } else {
                    String collectId = dbCollectHouseMini.serverDatabaseId;
                    ReqUtil.deleteMapCollect(getContext(), this, "" + collectId, null);
                }
            } else if (clickType == CLICK_TYPE_AddressNode) {
                dbCollectAddressNode = collectLocationDBManager.queryAddressNode(IMEI, addressNode.place_id);
                if (dbCollectAddressNode == null) {
                    ReqUtil.addMapCollect(getContext(), this, addressNode, null);
                } else {
                    String collectId = dbCollectAddressNode.serverDatabaseId;
                    ReqUtil.deleteMapCollect(getContext(), this, "" + collectId, null);
                }
            } else if (clickType == CLICK_TYPE_SCENIC) {
                dbCollectScenic = collectLocationDBManager.queryScenicById(IMEI, "" + scenicBean.id);
                if (dbCollectScenic == null) {
                    // Scenic spots use add and delete requests separate from those for houses and
                    // addresses.
                    ReqUtil.addViewScenicCollect(getContext(), this, scenicBean, null);
                } else {
                    String collectId = dbCollectScenic.serverDatabaseId;
                    Log.i(TAG, "景点收藏过" + collectId);
                    ReqUtil.deleteViewPointCollect(getContext(), this, "" + collectId, null);
                }
            }
        } else {
            ENavigate.startUserLoginActivity(this);
            dismissLoadingDialog();
        }
    }

    /**
     * Starts route planning to the current selection, branching on clickType like circumLl.
     */
    @Click
    void goHereLl() {
        if(clickType == CLICK_TYPE_HOUSEMINI) {
            ENavigate.startRouteActivity(getContext(), houseMini);
        } else if(clickType == CLICK_TYPE_AddressNode) {
            ENavigate.startRouteActivity(getContext(), addressNode);
        } else if(clickType == CLICK_TYPE_SCENIC) {
            ENavigate.startRouteActivity(getContext(), scenicBean);
        }
    }

    /**
     * Opens house details for the houseMini field, the house last loaded into the popup.
     */
    HomeHouseDialogViewBusiness.OnDialogClickListener onHouseBusinessClickListener = new HomeHouseDialogViewBusiness.OnDialogClickListener() {

        @Override
        public void onClick(HouseMini clickedHouseMini) {
            final String MSG = "onClick()";
            Log.i(TAG, MSG + "houseMini = " + houseMini);
            ENavigate.startHouseDetailsActivity(getContext(), houseMini);
        }
    };

    /**
     * setCompoundDrawables draws a drawable inside its existing bounds, so the bounds are set here
     * to the drawable's minimum size; with the default empty bounds the icon would not appear.
     */
    Drawable getCompoundDrawable(int id) {
        Drawable drawable = getResources().getDrawable(id);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Builds the object bridged to the page. callBack parses a JSON message and dispatches on its
     * type field. Bridge methods are called on a WebView background thread, so each branch posts
     * its work to mainWv to touch views and the WebView on the UI thread.
     */
    private Object getHtmlObject() {
        Object insertObj = new Object() {
            public String HtmlcallJava() {
                Log.i(TAG, "getHtmlObject()HtmlcallJava");
                return "Html call Java";
            }

            public String HtmlcallJava2(String param) {
                return "Html call Java : " + param;
            }

            // Runs page functions by loading javascript: URLs into mainWv.
            public void JavacallHtml() {
                mainWv.loadUrl("javascript:showFromHtml()");
            }

            public void JavacallHtml2() {
                mainWv.loadUrl("javascript:showFromHtml2('demo-user blog')");
            }

            // Expects text such as {"type":"checkRoom","data":{...}}. A missing or null type, or a
            // type not listed below, does nothing, and text that is not JSON is caught and logged.
            // jsonObject is final so the posted runnables can read its data field later.
            @JavascriptInterface
            public void callBack(final String data) {
                final String MSG = "callBack()";
                Log.i(TAG, MSG + " data = " + data);
                try {
                    final JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                        final String type = jsonObject.optString("type");
                        Log.i(TAG, MSG + " type = " + type);
                        // forPosition answers with the last known fix by calling setMapsByLatlng
                        // in the page, latitude first.
                        if ("forPosition".equals(type)) {
                            mainWv.post(new Runnable() {

                                @Override
                                public void run() {
                                    AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
                                    // 尚无定位结果时不回传坐标
                                    if (aMapLocation == null) {
                                        return;
                                    }
                                    String longitude = String.valueOf(aMapLocation.getLongitude());
                                    String latitude = String.valueOf(aMapLocation.getLatitude());
                                    mainWv.loadUrl("javascript:setMapsByLatlng(" + latitude + "," + longitude + ")");
                                }

                            });
                        } else if ("checkRoom".equals(type)) {
                            // checkRoom turns data into a new houseMini with Gson and shows the
                            // house panel; a missing or null data field leaves the selection
                            // unchanged.
                            mainWv.post(new Runnable() {

                                @Override
                                public void run() {
                                    final String MSG = "checkRoom()";
                                    String strKey = "data";
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        try {
                                            String jsonStr = jsonObject.getJSONObject(strKey).toString();
                                            houseMini = new Gson().fromJson(jsonStr, HouseMini.class);
                                            Log.i(TAG, MSG + "houseMiniBean = " + houseMini);
                                            houseDialogViewSetData();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            });
                        } else if ("clickPosition".equals(type)) {
                            // clickPosition copies type, name, address and place id from data into
                            // addressNode; the coordinates change only in the my-position case
                            // below.
                            mainWv.post(new Runnable() {

                                @Override
                                public void run() {
                                    final String MSG = "clickPosition()";
                                    String strKey = "data";
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        try {
                                            String jsonStr = jsonObject.getJSONObject(strKey).toString();
                                            ParserAddressNode parsedAddressNode = new Gson().fromJson(jsonStr, ParserAddressNode.class);
                                            // The page's fields go into the existing addressNode,
                                            // or a new one when the screen opened on a house or spot.
                                            if (addressNode == null) {
                                                addressNode = new AddressNode();
                                            }
                                            if (addressNode != null) {
                                                addressNode.type = parsedAddressNode.type;
                                                addressNode.name = parsedAddressNode.name;
                                                addressNode.formatted_address = parsedAddressNode.formatted_address;
                                                addressNode.place_id = parsedAddressNode.place_id;
                                            }
                                            // For the my-position type the displayed name is
                                            // replaced and the coordinates come from the last
                                            // known fix; without a fix the node keeps the
                                            // coordinates it already had.
                                            if ("my-position".equals(parsedAddressNode.type)) {
                                                AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
                                                if (addressNode != null) {
                                                    addressNode.name = "我的位置";
                                                    if (aMapLocation != null) {
                                                        addressNode.longitude = aMapLocation.getLongitude();
                                                        addressNode.latitude = aMapLocation.getLatitude();
                                                    }
                                                }
                                            }
                                            Log.i(TAG, MSG + "addressNode = " + addressNode);
                                            addressDialogViewSetData();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            });
                        } else if ("checkScenic".equals(type)) {
                            // checkScenic replaces scenicBean from data and shows the scenic
                            // panel.
                            mainWv.post(new Runnable() {

                                @Override
                                public void run() {
                                    final String MSG = "clickPosition()";
                                    String strKey = "data";
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        try {
                                            String jsonStr = jsonObject.getJSONObject(strKey).toString();
                                            scenicBean = new Gson().fromJson(jsonStr, Scenic.class);
                                            Log.i(TAG, MSG + "scenicBean = " + scenicBean);
                                            scenicDialogViewSetData();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            });
                        } else if ("close".equals(type)) {
                            // close hides every panel and the soft keyboard, but only when the
                            // message carries a non-null data field.
                            mainWv.post(new Runnable() {

                                @Override
                                public void run() {
                                    String strKey = "data";
                                    if (jsonObject.has(strKey) && !jsonObject.isNull(strKey)) {
                                        houseDetailsRootRl.setVisibility(View.GONE);
                                        popupViewLl.setVisibility(View.GONE);
                                        scenicDetailsRootRl.setVisibility(View.GONE);
                                        addressLl.setVisibility(View.GONE);
                                        SoftInputUtils.hideSoft(mainWv);
                                    }
                                }

                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        return insertObj;
    }

    /**
     * Dismisses the loading dialog that init shows once a page load finishes.
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            final String MSG = "onPageFinished()";
            dismissLoadingDialog();
            Log.i(TAG, MSG + " view = " + view + " url = " + url);
            super.onPageFinished(view, url);
        }

    };

    /**
     * Used by setHouseDialog; opens details for the house the dialog passes in.
     */
    HomeHouseDialog.OnDialogClickListener onDialogClickListener = new HomeHouseDialog.OnDialogClickListener() {

        @Override
        public void onClick(HouseMini houseMini) {
            final String MSG = "onClick()";
            Log.i(TAG, MSG + "houseMini = " + houseMini);
            ENavigate.startHouseDetailsActivity(getContext(), houseMini);
        }
    };

    /**
     * Shows a HomeHouseDialog for the given house and widens its window to the display width; the
     * changed attributes are written back with setAttributes so the width takes effect.
     */
    void setHouseDialog(HouseMini houseMiniBean) {
        HomeHouseDialog homeHouseDialog = new HomeHouseDialog(this, houseMiniBean, onDialogClickListener);
        homeHouseDialog.show();

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = homeHouseDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        homeHouseDialog.getWindow().setAttributes(lp);
    }

    /**
     * 此为高德定位SDK的定位入口
     */
    LocationManagerProxy mLocationManagerProxy;

    /**
     * 高德网络定位的监听回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 are forwarded. The coordinates are captured in final locals
        // and the page call is posted to mainWv so loadUrl runs on the UI thread; the page
        // receives changePositionFromClient with latitude first, then longitude.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            final Double geoLat = aMapLocation.getLatitude();
            final Double geoLng = aMapLocation.getLongitude();

            mainWv.post(new Runnable() {

                @Override
                public void run() {
                    String longitude = String.valueOf(geoLng);
                    String latitude = String.valueOf(geoLat);
                    mainWv.loadUrl("javascript:changePositionFromClient(" + latitude + "," + longitude + ")");

                }
            });

        }
    }

    /**
     * These callbacks belong to the implemented listener interface and only log.
     */
    @Override
    public void onLocationChanged(Location location) {
        final String MSG = "onLocationChanged()";
        Log.i(TAG, MSG);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        final String MSG = "onStatusChanged()";
        Log.i(TAG, MSG);
    }

    @Override
    public void onProviderEnabled(String provider) {
        final String MSG = "onProviderEnabled()";
        Log.i(TAG, MSG);
    }

    @Override
    public void onProviderDisabled(String provider) {
        final String MSG = "onProviderDisabled()";
        Log.i(TAG, MSG);
    }

    /**
     * Static with a weak reference, so a queued message holds no reference that keeps a finished
     * activity alive. On the close message it hides the house panel, the popup and the soft
     * keyboard, and it does nothing once the activity has been collected.
     */
    static class MyHandler extends Handler {

        WeakReference<Activity> mActivityWeakReference;

        MyHandler(Activity activity) {
            mActivityWeakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LabelActivity activity = (LabelActivity) mActivityWeakReference.get();
            switch (msg.what) {
                case HANDLER_MESSAGE_CLOSE_POPUP_VIEW_LL:
                    if (activity != null) {
                        activity.houseDetailsRootRl.setVisibility(View.GONE);
                        activity.popupViewLl.setVisibility(View.GONE);
                        SoftInputUtils.hideSoft(activity.mainWv);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives the replies to the collect requests that collectLl starts, keyed by tag, and always
     * dismisses the loading dialog first. Each reply is a map with status_code and status_reason:
     * 0 is handled as success, 80003 and 80005 show the code and reason in a toast, and any other
     * code changes nothing.
     */
    @Override
    public void bindData(int tag, Object object) {
        final String MSG = "bindData() ";
        Log.i(TAG, MSG);
        dismissLoadingDialog();
        switch (tag) {
            // A successful reply carrying collectId stores it as the serverDatabaseId of the
            // current house or address, which is then inserted locally; collectId 42 becomes the
            // string 42 that collectLl later sends to delete. Only then does the icon turn
            // checked.
            case 1005: {
                if (object != null) {
                    Map<String, Object> dataHm = (Map) object;
                    String keyStr = "status_code";
                    int status_code = (Integer) dataHm.get(keyStr);
                    Log.i(TAG, MSG + " status_code = " + status_code);
                    keyStr = "status_reason";
                    String status_reason = (String) dataHm.get(keyStr);
                    if (status_code == 0) {
                        keyStr = "collectId";
                        if (dataHm.containsKey(keyStr)) {
                            long collectId = (Long) dataHm.get(keyStr);
                            Log.i(TAG, MSG + " collectId = " + collectId);
                            if (clickType == CLICK_TYPE_HOUSEMINI) {
                                houseMini.serverDatabaseId = String.valueOf(collectId);
                                collectLocationDBManager.insert(IMEI, houseMini);
                            } else if (clickType == CLICK_TYPE_AddressNode) {
                                addressNode.serverDatabaseId = String.valueOf(collectId);
                                collectLocationDBManager.insert(IMEI, addressNode);
                            }
                            collectTv.setCompoundDrawables(ic_collect_checked, null, null, null);
                        }
                    } else if (status_code == 80003) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    } else if (status_code == 80005) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    }

                }
            }
            break;
            // On success the local row is removed, houses by the cached row's id and addresses by
            // place_id, and the icon is reset; a map without status_code is skipped.
            case 1006: {
                if (object != null) {
                    Map<String, Object> dataHm = (Map) object;
                    String keyStr = "status_code";
                    if (dataHm.containsKey(keyStr)) {
                        int status_code = (Integer) dataHm.get(keyStr);
                        Log.i(TAG, MSG + " status_code = " + status_code);
                        keyStr = "status_reason";
                        String status_reason = (String) dataHm.get(keyStr);
                        if (status_code == 0) {
                            if (clickType == CLICK_TYPE_HOUSEMINI) {
                                collectLocationDBManager.delete(IMEI, CLICK_TYPE_HOUSEMINI, "" + dbCollectHouseMini.id);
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
            }
            break;
            // A successful reply must carry viewPointCollectId, since it is unboxed without a
            // check; it becomes scenicBean's serverDatabaseId before the spot is inserted locally.
            case 1011: {
                if (object != null) {
                    Map<String, Object> dataHm = (Map) object;
                    String keyStr = "status_code";
                    int status_code = (Integer) dataHm.get(keyStr);
                    Log.i(TAG, MSG + " status_code = " + status_code);
                    keyStr = "status_reason";
                    String status_reason = (String) dataHm.get(keyStr);
                    if (status_code == 0) {
                        keyStr = "viewPointCollectId";
                        long viewPointCollectId = (Long) dataHm.get(keyStr);
                        Log.i(TAG, MSG + " viewPointCollectId = " + viewPointCollectId+App.getApp().getAppData().IMEI);
                        scenicBean.serverDatabaseId = String.valueOf(viewPointCollectId);
                        collectLocationDBManager.insert(IMEI,scenicBean);
                        collectTv.setCompoundDrawables(ic_collect_checked, null, null, null);
                    } else if (status_code == 80003) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    } else if (status_code == 80005) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    }

                }
            }
            break;
            // On success the scenic row is deleted by scenicBean.id and the icon is reset.
            case 1012: {
                if (object != null) {
                    Map<String, Object> dataHm = (Map) object;
                    String keyStr = "status_code";
                    int status_code = (Integer) dataHm.get(keyStr);
                    Log.i(TAG, MSG + " status_code = " + status_code);
                    keyStr = "status_reason";
                    String status_reason = (String) dataHm.get(keyStr);
                    if (status_code == 0) {
                        collectLocationDBManager.delete(IMEI, CLICK_TYPE_SCENIC, ""+scenicBean.id);
                        collectTv.setCompoundDrawables(ic_collect_default, null, null, null);
                    } else if (status_code == 80003) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    } else if (status_code == 80005) {
                        ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
                    }

                }
            }
            break;
        }
    }
}
