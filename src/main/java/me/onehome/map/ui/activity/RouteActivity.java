/*
 * Lets the user pick a start and a goal place, resolves their coordinates, and shows routes
 * between them in a WebView page for the travel mode chosen by three radio buttons. Picks come
 * back from a search screen through the two result handlers; a pick that is an AddressNode starts
 * a place-id lookup whose answer reaches bindData, which writes the coordinates into the side
 * named by clickType and loads the route page. That page gets both coordinate pairs and the mode
 * as JSON, and calls back through the injected "Android" object to open route details for a chosen
 * line. Mode changes and swaps redraw the loaded page with a JavaScript call instead of reloading
 * it.
 */
package me.onehome.map.ui.activity;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.Route;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线规划界面
 */
@EActivity(R.layout.route_activity)
public class RouteActivity extends BaseActivity implements IBindData {
    public static final String TAG = "RouteActivity";

    /**
     * Both request codes also serve as the values of clickType, so one constant names the search
     * request and the side that is waiting for coordinates.
     */
    public static final int REQUEST_CODE_STARTING_POINT = 1001;
    public static final int REQUEST_CODE_GOAL_POINT = 1002;

    /**
     * Travel mode passed to the web page; the radio listener sets it to TRANSIT, DRIVING or
     * WALKING.
     */
    String checkedRouteType = "DRIVING";

    /**
     * Goal handed in by the launching screen; it may be null, in which case the goal field stays
     * empty until the user picks one.
     */
    @Extra
    AddressBase goalAddressBase;
    /**
     * Null until the user picks a start or swaps a goal into this slot.
     */
    AddressBase startingAddressBase;

    /**
     * Holds the route page; findSerchResult loads it and jsDisplayLineNumberRoute redraws it by
     * running checkDirectionsToShow.
     */
    @ViewById
    WebView addressWebViewtLv;

    /**
     * Only the JavacallHtml helpers of the injected objects call into this view.
     */
    @ViewById
    WebView mainWv;

    @ViewById
    RadioGroup mainRg;

    @ViewById
    RadioButton busRb;
    @ViewById
    RadioButton carRb;
    @ViewById
    RadioButton walkRb;

    @ViewById
    EditText startingPointEt;
    @ViewById
    EditText goalPointEt;
    LocationManagerProxy mLocationManagerProxy;

    /**
     * Filled only in init when a last known fix without error exists; otherwise both stay null.
     */
    String longitudeStr;
    String latitudeStr;

    ArrayList<AddressNode> listAddressNode = new ArrayList<AddressNode>();
    /**
     * 0 until the first accepted pick, so a lookup result arriving before any pick changes no
     * address.
     */
    int clickType;

    @AfterViews
    void init() {
        busRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        carRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        walkRb.setOnCheckedChangeListener(mOnCheckedChangeListener);

        if (goalAddressBase != null) {
            // 目的地位置
            goalPointEt.setText(goalAddressBase.getTitle());
        }

        // 位置
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Asks for updates every 1000 ms or 15 m with no listener, so fixes are only read back
        // through getLastKnownLocation, here and in findSerchResult and getMapLineNum.
        mLocationManagerProxy.requestLocationData("lbs",
                1000,
                15,
                null);
        mLocationManagerProxy.setGpsEnable(true);
        AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
        // A fix counts only when its error code is 0; a null or failed fix leaves both coordinate
        // strings null.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            longitudeStr = String.valueOf(aMapLocation.getLongitude());
            latitudeStr = String.valueOf(aMapLocation.getLatitude());
            Log.i(TAG, "longitudeStr == " + longitudeStr + latitudeStr);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates requested in init.
        mLocationManagerProxy.destroy();
        super.onDestroy();
    }

    // 返回按钮
    @Click
    void backtrack() {
        finish();
    }

    // 交换位置
    @Click
    void switchLl() {
        // Swaps the two picks, then shows each title or clears the field when that side is empty.
        AddressBase tempAddressBase = startingAddressBase;
        startingAddressBase = goalAddressBase;
        goalAddressBase = tempAddressBase;

        if (startingAddressBase == null) {
            startingPointEt.setText("");
        } else {
            startingPointEt.setText(startingAddressBase.getTitle());
        }

        if (goalAddressBase == null) {
            goalPointEt.setText("");
        } else {
            goalPointEt.setText(goalAddressBase.getTitle());
        }

        // Redraws the loaded page only when both ends are set, so a swap with one empty side shows
        // no empty-address toast.
        if (startingAddressBase != null && goalAddressBase != null) {
            Log.i(TAG, "switchLl!=>null");
            jsDisplayLineNumberRoute();
        } else {
            Log.i(TAG, "switchLl==>null");
        }
    }

    // 起始位置
    @Click
    void startingPointLl() {
        final String MSG = "startingPointLl";
        Log.i(TAG, MSG);
    }

    @Click
    void startingPointEt() {
        final String MSG = "startingPointEt";
        Log.i(TAG, MSG);

        // Both current texts go to the search screen, and the request code decides which result
        // handler receives the pick.
        String startStr = startingPointEt.getText().toString();
        String endStr = goalPointEt.getText().toString();
        ENavigate.startMainSearchActivityForResult(getContext(), startStr, endStr, REQUEST_CODE_STARTING_POINT);
    }

    //起点返回的数
    @OnActivityResult(REQUEST_CODE_STARTING_POINT)
    protected void onExtraStartingPointResult(int resultCode, @OnActivityResult.Extra AddressBase addressBase) {
        // A cancelled search leaves the previous start and clickType unchanged.
        if (resultCode == RESULT_OK) {
            // Recorded before the lookup so bindData writes the returned coordinates into the
            // start rather than the goal.
            clickType = REQUEST_CODE_STARTING_POINT;
            startingAddressBase = addressBase;
            startingPointEt.setText(startingAddressBase.getTitle());

            if (startingAddressBase instanceof AddressNode) {
                // 网络获取位置
                // "我的位置"则加经纬度
                if (startingAddressBase.getTitle().equals("我的位置")) {
                    // A "我的位置" pick loads the route page at once with the coordinates it already
                    // holds; the place-id lookup below may then overwrite them and load again.
                    findSerchResult();
                }

                String place_id = ((AddressNode) startingAddressBase).place_id;
                // The answer arrives asynchronously in bindData; picks that are not AddressNodes
                // start no lookup and load no route.
                ReqUtil.getAddressDetailsByPlaceid(getContext(), this, place_id, null);
            }
        }
    }

    // 目的地位置
    @Click
    void goalPointEt() {
        final String MSG = "goalPointEt";
        Log.i(TAG, MSG);

        String startStr = startingPointEt.getText().toString();
        String endStr = goalPointEt.getText().toString();
        ENavigate.startMainSearchActivityForResult(getContext(), startStr, endStr, REQUEST_CODE_GOAL_POINT);
    }

    //终点返回的数据
    @OnActivityResult(REQUEST_CODE_GOAL_POINT)
    protected void onExtraGoalPointResult(int resultCode, @OnActivityResult.Extra AddressBase addressBase) {
        // Mirrors the start handler for the goal side, with the same cancel and "我的位置" rules.
        if (resultCode == RESULT_OK) {
            clickType = REQUEST_CODE_GOAL_POINT;
            goalAddressBase = addressBase;
            goalPointEt.setText(goalAddressBase.getTitle());

            if (goalAddressBase instanceof AddressNode) {

                // 网络获取位置
                // "我的位置"则加经纬度
                if (goalAddressBase.getTitle().equals("我的位置")) {
                    findSerchResult();
                }
                String place_id = ((AddressNode) goalAddressBase).place_id;
                ReqUtil.getAddressDetailsByPlaceid(getContext(), this, place_id, null);
            }
        }
    }

    /**
     * 蒙版网络请求或网络请求成功走这个接口
     */
    @Override
    public void bindData(int tag, Object object) {
        final String MSG = "bindData() ";
        Log.i(TAG, MSG);
        switch (tag) {
            // Results tagged 1004 carry the place coordinates; any other tag is ignored.
            case 1004:
                // a pick without a place id (my position) keeps its own position when the lookup fails
                if (object != null && ((Map<String, Object>) object).containsKey("lat")) {
                    // A missing "lng" key leaves longitude at 0 while latitude is still applied,
                    // for example {lat=31.2} gives 31.2, 0.
                    double lat = 0;
                    double lng = 0;

                    Map<String, Object> dataHm = (Map<String, Object>) object;
                    String keyStr = "lat";
                    if (dataHm.containsKey(keyStr)) {
                        lat = (double) dataHm.get(keyStr);
                        Log.i(TAG, MSG + " lat = " + lat);
                    }

                    keyStr = "lng";
                    if (dataHm.containsKey(keyStr)) {
                        lng = (double) dataHm.get(keyStr);
                        Log.i(TAG, MSG + " lng = " + lng);
                    }

                    // A new start loads the route only once a goal exists, while a new goal always
                    // calls findSerchResult, which shows the empty-address toast if the start is
                    // still missing.
                    if (clickType == REQUEST_CODE_STARTING_POINT) {
                        startingAddressBase.latitude = lat;
                        startingAddressBase.longitude = lng;
                        if (goalAddressBase != null) {
                            findSerchResult();
                        }
                    } else if (clickType == REQUEST_CODE_GOAL_POINT) {
                        goalAddressBase.latitude = lat;
                        goalAddressBase.longitude = lng;
                        Log.i(TAG, MSG + " 结束位置经纬度 = " + goalAddressBase.latitude + goalAddressBase.longitude);
                        findSerchResult();
                    }
                }
                break;
        }
    }

    /**
     * 显示web接口到线路轮显示
     */
    public void findSerchResult() {
        final String MSG = "findSerchResult()";

        // Needs both ends; with either missing the user sees the empty-address toast and nothing
        // loads.
        if (startingAddressBase != null && goalAddressBase != null) {
            //存对象

            Route route = new Route();
            //起始位置信息
            route.starting = startingAddressBase.getTitle();
            route.startLat = String.valueOf(startingAddressBase.latitude);
            route.startLng = String.valueOf(startingAddressBase.longitude);

            //目的地信息
            route.destination = goalAddressBase.getTitle();
            route.destinationLat = String.valueOf(goalAddressBase.latitude);
            route.destinationLng = String.valueOf(goalAddressBase.longitude);

            Log.i(TAG, MSG + " getTitle = " + goalAddressBase.getTitle());
            // Own position is added only from a fix with error code 0; otherwise those Route
            // fields are left as they are.
            AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
            if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                //我的位置信息
                route.myLatitude = "" + aMapLocation.getLatitude();
                route.myLongitude = "" + aMapLocation.getLongitude();

                Log.i(TAG, MSG + " route.myLatitude ==>" + route.myLatitude + route.myLongitude);
            }

            // The mode in force at load time; later radio changes reach the page through
            // jsDisplayLineNumberRoute instead.
            route.type = checkedRouteType;

            setSerchResultWebView(addressWebViewtLv, route);
        } else {
            ToastUtil.showShort("地址不能为空");
        }
    }

    // 加载线路页面并注入WebView的接口
    @JavascriptInterface
    private void setSerchResultWebView(WebView webView, Route route) {

        final String MSG = "setSerchResultWebView()";
        //拼接路线类型；
        String travel = checkedRouteType;
        //拼接起点坐标；
        String startLat = String.valueOf(startingAddressBase.latitude);
        String startLng = String.valueOf(startingAddressBase.longitude);

        //拼接终点坐标；
        String destinationLats = String.valueOf(goalAddressBase.latitude);
        String destinationLngs = String.valueOf(goalAddressBase.longitude);
        Log.i(TAG, MSG + " 最终请求数据 = " + destinationLats + destinationLngs);

        // Coordinates go in as strings, for example a start at 31.2, 121.4 gives "startLat":"31.2"
        // and "startLng":"121.4" next to "travel":"DRIVING".
        JSONObject routeJs = new JSONObject();
        try {
            routeJs.put("startLat", startLat);
            routeJs.put("startLng", startLng);
            routeJs.put("destinationLat", destinationLats);
            routeJs.put("destinationLng", destinationLngs);
            routeJs.put("travel", travel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page path combines the base web URL, "map" and the app version name; the JSON is
        // sent as the param query value and ReqUtil's system parameters follow it.
        String url = EAPIConsts.WEB_BASE_URL
                + "map"
                + Eutil.getVersionName(App.getApp())
                + "/p_lineMapSelect?param="
                + routeJs.toString()
                + "&systemParam="
                + ReqUtil.getSystemParam();
        Log.i(TAG, MSG + " url = " + url);
        webView.loadUrl(url);

        //支持javascript（与JS交互）
        WebSettings webSettings = webView.getSettings();
        // The route page needs JavaScript both to draw routes and to reach the "Android" object
        // registered below.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        //取得内容焦点
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        //添加一个对象，让JS可以访问该对象的方法
        webView.addJavascriptInterface(getHtmlItemObject(), "Android");
    }

    // 获取位置点选择数据
    @JavascriptInterface
    private Object getHtmlItemObject() {
        // The object keeps the last parsed line number in lineNum.
        Object insertObj = new Object() {
            int lineNum;

            public String HtmlcallJava() {
                Log.i(TAG, "getHtmlObject()HtmlcallJava");
                return "Html call Java";
            }

            public String HtmlcallJava2(String param) {
                return "Html call Java : " + param;
            }

            public void JavacallHtml() {
                mainWv.loadUrl("javascript:showFromHtml()");
            }

            public void JavacallHtml2() {
                mainWv.loadUrl("javascript:showFromHtml2('demo text')");
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            public void getMapLineNum(String data) {
                // 返回的data数据为JSON对象
                final String MSG = "getLineInforByInput()";
                Log.i(TAG, MSG + " data = " + data);

                try {
                    JSONObject object = new JSONObject(data);
                    lineNum = object.getInt("lineNum");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Route route = new Route();

                //起始位置信息
                route.starting = startingAddressBase.getTitle();
                route.startLat = String.valueOf(startingAddressBase.latitude);
                route.startLng = String.valueOf(startingAddressBase.longitude);

                //目的地信息
                route.destination = goalAddressBase.getTitle();
                route.destinationLat = String.valueOf(goalAddressBase.latitude);
                route.destinationLng = String.valueOf(goalAddressBase.longitude);

                //我的位置信息
                AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
                // Without a usable fix, own position is sent as "0", "0", so the details screen
                // always receives both values.
                if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                    route.myLatitude = "" + aMapLocation.getLatitude();
                    route.myLongitude = "" + aMapLocation.getLongitude();
                    Log.i(TAG, MSG + "if route.myLatitude ==>" + route.myLatitude + route.myLongitude);
                } else {
                    route.myLatitude = "0";
                    route.myLongitude = "0";
                    Log.i(TAG, MSG + " route.myLatitude ==>" + route.myLatitude + route.myLongitude);
                }

                route.type = checkedRouteType;
                Log.i(TAG, MSG + "当前的lineNum ==>" + lineNum);

                //跳转页面
                ENavigate.startRouteDetailsActivity(getContext(), route, lineNum);

            }
        };
        return insertObj;
    }

    /**
     * 显示web接口到线路轮显示
     */
    @JavascriptInterface
    void jsDisplayLineNumberRoute() {
        final String MSG = "jsDisplayLineNumberRoute()";

        // Needs both ends, as in findSerchResult, since the JavaScript call takes four
        // coordinates.
        if (startingAddressBase != null && goalAddressBase != null) {
            Route route = new Route();
            //起始位置信息
            route.starting = startingAddressBase.getTitle();
            route.startLat = String.valueOf(startingAddressBase.latitude);
            route.startLng = String.valueOf(startingAddressBase.longitude);
            //目的地信息
            route.destination = goalAddressBase.getTitle();
            route.destinationLat = String.valueOf(goalAddressBase.latitude);
            route.destinationLng = String.valueOf(goalAddressBase.longitude);

            String travel = checkedRouteType;//路线类型；
            //拼接起点坐标；
            String startLat = route.startLat;
            String startLng = route.startLng;
            //拼接终点坐标；
            String destinationLat = route.destinationLat;
            String destinationLng = route.destinationLng;
            // Coordinates are inserted as bare numbers and only the mode is quoted, for example
            // start 31.2, 121.4, goal 31.3, 121.5 and DRIVING give
            // javascript:checkDirectionsToShow(31.2,121.4,31.3,121.5,"DRIVING").
            String jsStr = "javascript:checkDirectionsToShow(" + startLat + "," + startLng + "," + destinationLat + "," + destinationLng + ",\"" + travel + "\")";
            Log.i(TAG, MSG + " checkDirectionsToShow = " + jsStr);
            // Runs the function inside the page already loaded, so the map redraws without a new
            // page load.
            addressWebViewtLv.loadUrl(jsStr);
        } else {
            ToastUtil.showShort("地址不能为空");
        }
    }

    // 加载线路查询页面并注入WebView的接口
    @JavascriptInterface
    private void setWebView(WebView webView) {
        final String MSG = "setWebView()";
        // The version name appears twice, once in the path after "map" and once as the version
        // query value with deviceType=android.
        String url = EAPIConsts.WEB_BASE_URL
                + "map"
                + Eutil.getVersionName(App.getApp())
                + "/p_lineCheck?deviceType=android&version="
                + Eutil.getVersionName(getBaseContext());
        Log.i(TAG, MSG + " url = " + url);
        webView.loadUrl(url);

        //支持javascript（与JS交互）
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        //取得内容焦点
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        //添加一个对象，让JS可以访问该对象的方法
        webView.addJavascriptInterface(getHtmlObject(), "Android");
    }

    // 获取线路查询结果
    private Object getHtmlObject() {
        Object insertObj = new Object() {

            public String HtmlcallJava() {
                Log.i(TAG, "getHtmlObject()HtmlcallJava");
                return "Html call Java";
            }

            public String HtmlcallJava2(String param) {
                return "Html call Java : " + param;
            }

            public void JavacallHtml() {
                mainWv.loadUrl("javascript:showFromHtml()");
            }

            public void JavacallHtml2() {
                mainWv.loadUrl("javascript:showFromHtml2('demo text')");
            }

            // Receives the line-check result from the page as JSON parsed into a Route.
            @JavascriptInterface
            public void getLineInforByInput(String data) {
                final String MSG = "getLineInforByInput()";
                Log.i(TAG, MSG + " data = " + data);

                // The page's type field carries a status, not a travel mode.
                Route routeBean = new Gson().fromJson(data, Route.class);
                Log.i(TAG, MSG + "routeBean = " + routeBean);
                // On "ok" the status is replaced with the selected travel mode before the route
                // opens; on "no" the user is told the address is wrong; any other value does
                // nothing.
                if ("ok".equals(routeBean.type)) {
                    routeBean.type = checkedRouteType;
                    ENavigate.startRouteDetailsActivity(getContext(), routeBean);
                } else if ("no".equals(routeBean.type)) {
                    ToastUtil.showShort("输入的地址不正确");
                }
            }
        };
        return insertObj;
    }

    /**
     * Shared by the three travel-mode buttons that init wires to it.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final String MSG = "onCheckedChanged()";

            // A radio group switch also fires for the button being unchecked; skipping that call
            // means one mode change and one redraw per switch.
            if (isChecked) {
                if (buttonView == busRb) {
                    checkedRouteType = "TRANSIT";
                } else if (buttonView == carRb) {
                    checkedRouteType = "DRIVING";
                } else if (buttonView == walkRb) {
                    checkedRouteType = "WALKING";
                }
                Log.i(TAG, MSG + " checkedRouteType = " + checkedRouteType);
                // Redraws the loaded page for the new mode, or shows the empty-address toast if an
                // end is still missing.
                jsDisplayLineNumberRoute();
            }
        }
    };
}
