/*
 * Shows the details of one route on a web map page in mainWv, using the Route and lineNum passed
 * as extras. init loads the p_lineMap page with the route as JSON, then checks the radio button
 * matching route.type. When the button was not already checked, the listener fires and draws the
 * route with jsDisplayRoute. The page talks back through the "Android" bridge: "forPosition" asks
 * for the stored device position, and "go" asks for the route to be drawn again. While the
 * activity is alive, location updates from ObserverLocation are pushed into the page. The listener
 * is registered in init and removed in onDestroy.
 */
package me.onehome.map.activity;

import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.model.Route;
import me.onehome.map.service.ObserverLocation;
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

/**
 * 路线详情
 */
@EActivity(R.layout.route_details_activity)
public class RouteDetailsActivity extends BaseActivity {
    @ViewById
    RadioGroup mainRg;
    @ViewById
    RadioButton busRb;
    @ViewById
    RadioButton carRb;
    @ViewById
    RadioButton walkRb;
    @ViewById
    WebView mainWv;
    @Extra
    Route route;
    @Extra
    int lineNum;
    /**
     * Replaced in init from route.type. If the type is not one of the three known values, it stays
     * TRANSIT and no button is checked here.
     */
    private String checkedRouteType = "TRANSIT";


    @AfterViews
    void init() {
        busRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        carRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
        walkRb.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // The page is loaded before a radio button is checked, because checking one triggers
        // jsDisplayRoute on this WebView.
        setWebView(mainWv);

        if (route.type.equals("TRANSIT")) {
            checkedRouteType = "TRANSIT";
            // setChecked on a button that was not checked fires mOnCheckedChangeListener, which
            // also writes route.type and draws the route.
            busRb.setChecked(true);
        } else if (route.type.equals("DRIVING")) {
            checkedRouteType = "DRIVING";
            carRb.setChecked(true);
        } else if (route.type.equals("WALKING")) {
            checkedRouteType = "WALKING";
            walkRb.setChecked(true);
        }
        ObserverLocation.getInstance().registerListener(resetLocation);
    }


    /**
     * 选中事件
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView == busRb) {
                    checkedRouteType = "TRANSIT";
                } else if (buttonView == carRb) {
                    checkedRouteType = "DRIVING";
                } else if (buttonView == walkRb) {
                    checkedRouteType = "WALKING";
                }
                // Writes the mode back into route.type, because jsDisplayRoute reads the mode from
                // route and not from checkedRouteType.
                route.type = checkedRouteType;
                jsDisplayRoute();
            }
        }
    };

    @JavascriptInterface
    private void setWebView(WebView webView) {
        String travel= route.type;
        String startLat= route.startLat;
        String startLng=route.startLng;
        String destinationLat = route.destinationLat;
        String destinationLng = route.destinationLng;
        String myLatitude = route.myLatitude;
        String myLongitude = route.myLongitude;

        JSONObject routeJs = new JSONObject();
        try {
            routeJs.put("startLat",startLat);
            routeJs.put("startLng",startLng);
            routeJs.put("destinationLat",destinationLat);
            routeJs.put("destinationLng", destinationLng);
            routeJs.put("destinationLng", destinationLng);
            routeJs.put("destinationLng", destinationLng);
            // Unlike the route-select page, this param also carries the device position and the
            // chosen lineNum.
            routeJs.put("myLatitude", myLatitude);
            routeJs.put("myLongitude", myLongitude);
            routeJs.put("lineNum", lineNum);
            routeJs.put("travel",travel);
        } catch (JSONException e) {
        }
        // The URL follows the same pattern as the route-select page, with the path p_lineMap.
        webView.loadUrl(EAPIConsts.WEB_BASE_URL+ "map"+Eutil.getVersionName(App.mApp)+"/p_lineMap?param=" + routeJs.toString()+"&systemParam="+ Utils.getSystemParam());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // The page reaches calculateAndDisplayRoute and callBack as Android.<method>.
        webView.addJavascriptInterface(getHtmlObject(), "Android");
    }

    private Object getHtmlObject() {
        Object insertObj = new Object() {
            @JavascriptInterface
            public void calculateAndDisplayRoute(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.has("type")&&!jsonObject.isNull("type")){
                        String type = jsonObject.optString("type");
                        switch (type){
                            case "forPosition":
                                // Posted to mainWv so the WebView is touched only on the UI
                                // thread.
                                mainWv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String longitude = SPUtils.getString("longitude");
                                        String latitude =SPUtils.getString("latitude");
                                        // Stored coordinates are spliced in raw, as in
                                        // setMapsByLatlng(22.5,114.1,'lineMap'). The third
                                        // argument is left out in callBack.
                                        mainWv.loadUrl("javascript:setMapsByLatlng("+latitude+","+longitude+",'lineMap')");
                                    }
                                });
                                break;
                            case "go":
                                mainWv.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Redraws the route with the current values in route.
                                        jsDisplayRoute();
                                    }
                                });
                                break;
                        }
                    }

                } catch (JSONException e) {
                }

            }
            @JavascriptInterface
            public void callBack(String data){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.has("type")&&!jsonObject.isNull("type")){
                        String type = jsonObject.optString("type");
                        if("forPosition".equals(type)){
                            mainWv.post(new Runnable() {
                                @Override
                                public void run() {
                                    String longitude = SPUtils.getString("longitude");
                                    String latitude =SPUtils.getString("latitude");
                                    mainWv.loadUrl("javascript:setMapsByLatlng("+latitude+","+longitude+")");
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                }

            }


        };

        return insertObj;
    }



    void jsDisplayRoute() {
        String travel= route.type;
        String starting = route.starting;
        String startLat= route.startLat;
        String startLng=route.startLng;
        String destination = route.destination;
        String destinationLat = route.destinationLat;
        String destinationLng = route.destinationLng;

        // 地名经转义后再拼进脚本
        mainWv.loadUrl("javascript:calculateAndDisplayRoute(" + JSONObject.quote(starting) + ","+"\"" + startLat + "\","+ "\""+startLng+ "\"," + JSONObject.quote(destination) + ",\"" + destinationLat + "\",\"" + destinationLng + "\",\"" + travel + "\"" + ")");
    }


    @Click
    void backtrack() {
        finish();
    }

    private ObserverLocation.ResetLocation resetLocation = new ObserverLocation.ResetLocation() {
        @Override
        public void Replacement(final double Latitude, final double Longitude) {
            // Skips a fix where either coordinate is exactly 0.
            if (Latitude != 0 && Longitude != 0) {
                // Posted because the thread that runs this callback is not known here, and the
                // WebView needs the UI thread.
                mainWv.post(new Runnable() {
                    @Override
                    public void run() {
                        mainWv.loadUrl("javascript:changePositionFromClient(" + Latitude + "," + Longitude + ")");
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the listener registered in init, so location updates stop reaching this finished
        // activity's WebView.
        ObserverLocation.getInstance().unRegisterListener(resetLocation);
        super.onDestroy();
    }
}
