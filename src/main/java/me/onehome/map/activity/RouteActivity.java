/*
 * Plans a route between a chosen start and goal and shows it on a web map inside
 * addressWebViewtLv. Tapping either field opens the search screen with the tag "start" or "end".
 * The picked address comes back as a local broadcast whose action is that tag, and the receiver
 * stores it in startingAddressBase or goalAddressBase. A place that needs coordinates is first
 * looked up by place_id. The handler writes the coordinates into the end named by clickType, and
 * findSerchResult then loads the route-select page once both ends are known. The page calls
 * getMapLineNum through the "Android" bridge to open the route details. Radio changes redraw the
 * route on the page.
 */
package me.onehome.map.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.PlaceInfo;
import me.onehome.map.model.Route;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规划路线
 */
@EActivity(R.layout.route_activity)
public class RouteActivity extends BaseActivity {
    /**
     * Used as values of clickType, so the place-detail handler knows which end of the route to
     * fill with the returned coordinates.
     */
    public static final int REQUEST_CODE_STARTING_POINT = 1001;
    public static final int REQUEST_CODE_GOAL_POINT = 1002;
    @ViewById
    EditText startingPointEt;
    @ViewById
    EditText goalPointEt;
    @ViewById
    RadioButton busRb;
    @ViewById
    RadioButton carRb;
    @ViewById
    RadioButton walkRb;
    @ViewById
    WebView addressWebViewtLv;
    @Extra
    AddressBase goalAddressBase;
    private AddressBase startingAddressBase;
    /**
     * Set by the receiver just before a place-detail request is sent, and read later in the
     * handler when the reply arrives.
     */
    private int clickType; // 起点终点点击事件
    /**
     * Travel mode sent to the web page. It stays DRIVING until a radio button reports a change.
     */
    private String checkedRouteType = "DRIVING";

    @AfterViews
    void init() {
        busRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        carRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        walkRb.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // A goal passed in as an extra only fills the text field here. Nothing is drawn until a
        // start point is chosen too.
        if (goalAddressBase != null) {
            goalPointEt.setText(goalAddressBase.getTitle());
        }
        // Results from the search screen arrive as local broadcasts with these two actions. The
        // receiver is registered here and removed in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("start");
        intentFilter.addAction("end");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 选中事件
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a button that becomes checked updates the mode and redraws the route. Unchecked
            // events are ignored.
            if (isChecked) {
                if (buttonView == busRb) {
                    checkedRouteType = "TRANSIT";
                } else if (buttonView == carRb) {
                    checkedRouteType = "DRIVING";
                } else if (buttonView == walkRb) {
                    checkedRouteType = "WALKING";
                }
                jsDisplayLineNumberRoute();
            }
        }
    };
    @JavascriptInterface
    void jsDisplayLineNumberRoute() {
        // Both ends are needed to draw a route. Otherwise only a toast is shown.
        if (startingAddressBase == null || goalAddressBase == null) {
            ToastUtil.showShort("地址不能为空");
        } else {
            Route route = new Route();
            route.starting = startingAddressBase.getTitle();
            route.startLat = String.valueOf(startingAddressBase.latitude);
            route.startLng = String.valueOf(startingAddressBase.longitude);
            route.destination =  goalAddressBase.getTitle();
            route.destinationLat =  String.valueOf(goalAddressBase.latitude);
            route.destinationLng =  String.valueOf(goalAddressBase.longitude);
            String travel = checkedRouteType;
            String startLat = route.startLat;
            String startLng = route.startLng;
            String destinationLat = route.destinationLat;
            String destinationLng = route.destinationLng;
            // Coordinates are spliced in unquoted as JS numbers and only the mode is quoted. For
            // example, start 22.5,114.1 and goal 23.1,113.3 on walking give
            // javascript:checkDirectionsToShow(22.5,114.1,23.1,113.3,"WALKING").
            String jsStr = "javascript:checkDirectionsToShow("+startLat+","+startLng+","+destinationLat+","+destinationLng+","+"\""+travel+"\")";
            // A javascript: URL runs the call inside the page the WebView currently shows.
            addressWebViewtLv.loadUrl(jsStr);
        }
    }
    @Click
    void backtrack() {
        finish();
    }

    // 自身起点和终点交换
    @Click
    void switchLl() {
        // Swaps the two ends, so either one may end up null.
        AddressBase tempAddressBase = startingAddressBase;
        startingAddressBase = goalAddressBase;
        goalAddressBase = tempAddressBase;
        // A null end is shown as an empty field instead of calling getTitle on null.
        if (startingAddressBase == null) {
            startingPointEt.setText("");
        } else {
            startingPointEt.setText(startingAddressBase.getTitle());
        }
        if (goalAddressBase == null ) {
            goalPointEt.setText("");
        } else {
            goalPointEt.setText(goalAddressBase.getTitle());
        }
        // Redraws only when both ends exist, so a half-filled swap does not trigger the
        // empty-address toast.
        if (startingAddressBase != null && goalAddressBase != null) {
            jsDisplayLineNumberRoute();
        }
    }


    // 输入起点
    @Click
    void startingPointEt() {
        String startStr = startingPointEt.getText().toString();
        String endStr = goalPointEt.getText().toString();
        // The tag "start" is also one of the actions the receiver listens for.
        ENavigate.startMainSearchActivityForResult(this, startStr, endStr, "start");

    }

    // 输入终点
    @Click
    void goalPointEt() {
        String startStr = startingPointEt.getText().toString();
        String endStr = goalPointEt.getText().toString();
        // Same call as for the start field, but tagged "end".
        ENavigate.startMainSearchActivityForResult(this, startStr, endStr, "end");

    }

    /**
     * Gets the result of getLocationDetailByPlaceId. Each callback hides the loading view shown
     * before the request.
     */
    private AsyTaskHandler handler = new AsyTaskHandler() {
        @Override
        public void NtstatusNormalOperate(int MessageId, Object jsonObj) {
        }

        @Override
        public void NtstatusSuccessful(String MessageId, Object jsonObject) {
            LoadingFragmentHide();
            // On success the payload is a PlaceInfo whose geometry.location holds the coordinates
            // of the requested place.
            PlaceInfo place = (PlaceInfo) jsonObject;
            // clickType decides which stored address gets the coordinates. The start side searches
            // only if a goal is already set, while findSerchResult itself also checks both ends.
            if (clickType == REQUEST_CODE_STARTING_POINT) {
                startingAddressBase.latitude = place.geometry.location.lat;
                startingAddressBase.longitude = place.geometry.location.lng;
                if (goalAddressBase != null) {
                    findSerchResult();
                }
            } else if (clickType == REQUEST_CODE_GOAL_POINT) {
                goalAddressBase.latitude = place.geometry.location.lat;
                goalAddressBase.longitude = place.geometry.location.lng;
                findSerchResult();
            }

        }

        @Override
        public void NtstatusReturnError(String MessageId, String ErrorMsg) {
            LoadingFragmentHide();
            ToastUtil.showShort(ErrorMsg);
        }

        @Override
        public void NtstatusAbnormalError(String MessageId, int ErroCode) {
            LoadingFragmentHide();
            ToastUtil.showShort("网络连接异常");
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent action, "start" or "end", is the tag that was passed when the search
            // screen was opened.
            switch (intent.getAction()) {
                case "start":
                    // The picked address is carried as the serializable extra "addressBase".
                    startingAddressBase = (AddressBase) intent.getSerializableExtra("addressBase");
                    clickType = REQUEST_CODE_STARTING_POINT;
                    startingPointEt.setText(startingAddressBase.getTitle());
                    // A my-location entry goes straight to findSerchResult with the coordinates it
                    // already carries. Any other AddressNode first needs a place-detail lookup by
                    // place_id.
                    if (startingAddressBase instanceof AddressNode) {
                        if (startingAddressBase.getTitle().equals("我的位置")) {
                            findSerchResult();
                        } else {
                            String place_id = ((AddressNode) startingAddressBase).place_id;
                            LoadingFragmentShow(R.id.relativeLayout);
                            // The reply comes back in handler, which uses the clickType set above
                            // to choose this end.
                            ReqUtil.getLocationDetailByPlaceId(place_id, handler);
                        }
                    } else {
                        // A start address that is not an AddressNode is used as is.
                        findSerchResult();
                    }
                    break;
                case "end":
                    clickType = REQUEST_CODE_GOAL_POINT;
                    goalAddressBase = (AddressBase) intent.getSerializableExtra("addressBase");
                    goalPointEt.setText(goalAddressBase.getTitle());
                    if (goalAddressBase instanceof AddressNode) {
                        if (goalAddressBase.getTitle().equals("我的位置")) {
                            findSerchResult();
                        } else {
                            String place_id = ((AddressNode) goalAddressBase).place_id;
                            LoadingFragmentShow(R.id.relativeLayout);
                            ReqUtil.getLocationDetailByPlaceId(place_id, handler);
                        }
                    } else if (goalAddressBase instanceof Scenic) {
                        findSerchResult();
                    }
                    break;
            }


        }
    };


    // 查询搜索
    public void findSerchResult() {
        // Does nothing until both ends are set, so calls from the receiver while one end is still
        // missing are harmless.
        if (startingAddressBase != null && goalAddressBase != null) {
            Route route = new Route();
            route.starting = startingAddressBase.getTitle();
            route.startLat = String.valueOf(startingAddressBase.latitude);
            route.startLng = String.valueOf(startingAddressBase.longitude);
            route.destination =  goalAddressBase.getTitle();
            route.destinationLat =  String.valueOf(goalAddressBase.latitude);
            route.destinationLng =  String.valueOf(goalAddressBase.longitude);

            // The last stored device position is copied into the route only when both values are
            // non-empty.
            String latitude = SPUtils.getString("latitude");
            String longitude = SPUtils.getString("longitude");
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                route.myLatitude = latitude;
                route.myLongitude = longitude;
            }
            route.type = checkedRouteType;
            // The page is built only from the two stored addresses and checkedRouteType.
            setSerchResultWebView(addressWebViewtLv);
        }
    }

    @JavascriptInterface
    private void setSerchResultWebView(WebView webView) {

        String travel= checkedRouteType;

        String startLat= String.valueOf(startingAddressBase.latitude);
        String startLng=String.valueOf(startingAddressBase.longitude);
        String destinationLats = String.valueOf(goalAddressBase.latitude);
        String destinationLngs = String.valueOf(goalAddressBase.longitude);

        // Coordinates are stored as strings. For example, the result is
        // {"startLat":"22.5","startLng":"114.1","destinationLat":"23.1","destinationLng":"113.3","travel":"DRIVING"}.
        JSONObject routeJs = new JSONObject();
        try {
            routeJs.put("startLat",startLat);
            routeJs.put("startLng",startLng);
            routeJs.put("destinationLat",destinationLats);
            routeJs.put("destinationLng", destinationLngs);
            routeJs.put("travel",travel);
        } catch (JSONException e) {
        }
        // The URL is WEB_BASE_URL + "map" + app version name + "/p_lineMapSelect", with the JSON
        // as the param query value and the system parameters appended after it.
        String url = EAPIConsts.WEB_BASE_URL+"map"+ Eutil.getVersionName(App.mApp)+"/p_lineMapSelect?param=" + routeJs.toString()+"&systemParam="+ Utils.getSystemParam();
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // Exposes getHtmlItemObject to the page under the name "Android", so the page can call
        // Android.getMapLineNum.
        webView.addJavascriptInterface(getHtmlItemObject(), "Android");

    }

    /**
     * 提供给Html调用的接口
     */
    @JavascriptInterface
    private Object getHtmlItemObject() {
        // Only methods marked @JavascriptInterface are visible to the page. lineNum keeps its last
        // value, starting at 0, when a message cannot be parsed.
        Object insertObj = new Object() {
            int lineNum ;
            @JavascriptInterface
            public void getMapLineNum(String data) {
                try {
                    lineNum = new JSONObject(data).getInt("lineNum");
                } catch (JSONException e) {
                }
                Route route = new Route();
                route.starting = startingAddressBase.getTitle();
                route.startLat = String.valueOf(startingAddressBase.latitude);
                route.startLng = String.valueOf(startingAddressBase.longitude);
                route.destination =  goalAddressBase.getTitle();
                route.destinationLat =  String.valueOf(goalAddressBase.latitude);
                route.destinationLng =  String.valueOf(goalAddressBase.longitude);

                String latitude = SPUtils.getString("latitude");
                String longitude = SPUtils.getString("longitude");
                // When no device position is stored, "0","0" is sent instead, so the details page
                // always gets both values.
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    route.myLatitude = latitude;
                    route.myLongitude = longitude;
                }else {
                    route.myLatitude = "0";
                    route.myLongitude = "0";
                }
                route.type = checkedRouteType;
                // Opens the details screen with a new Route built from the current ends and mode,
                // plus the picked line number.
                ENavigate.startRouteDetailsActivity(context, route, lineNum);
            }

        };

        return insertObj;
    }
}
