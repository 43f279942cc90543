/*
 * Shows a route between two points in a WebView page built from the Route extra, and keeps that
 * page in step with the user's position and chosen travel mode. init wires the three mode radio
 * buttons, starts location updates and loads the page. The page calls back through the object
 * registered as "Android", whose handlers post work to the WebView's thread to draw the route or
 * to pass the last known location. Checking another mode rewrites route.type and redraws through
 * jsDisplayRoute, and onLocationChanged forwards each error-free fix to the page; updates
 * requested in init are stopped in onDestroy.
 */
package me.onehome.map.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.Route;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.http.EAPIConsts;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.route_details_activity)
public class RouteDetailsActivity extends BaseActivity implements AMapLocationListener
{
	public static final String TAG = "RouteDetailsActivity";
	
	/**
	 * Carries the start and destination names and coordinates, the user's position and the travel
	 * mode; its type field is overwritten when the user picks another mode, so later redraws use
	 * the new mode.
	 */
	@Extra
	Route route;
	@ViewById
	RadioGroup mainRg;
	@ViewById
	RadioButton busRb;
	@ViewById
	RadioButton carRb;
	@ViewById
	RadioButton walkRb;
	/**
	 * Passed through unchanged to the page as the lineNum entry of the URL's param JSON.
	 */
	@Extra
	int lineNum;
	
	@ViewById
	WebView mainWv;
	/**
	 * Mirrors the selected radio button as TRANSIT, DRIVING or WALKING, starting at TRANSIT.
	 */
	String checkedRouteType = "TRANSIT";
	/**
	 * Created in init, read by the page handlers for the last known location, and destroyed in
	 * onDestroy.
	 */
	LocationManagerProxy mLocationManagerProxy;
	
	@AfterViews
	void init()
	{
		String MSG = "init()";
		
		// Listeners are attached before a mode is checked below, so a setChecked there that
		// changes a button's state goes through the listener, which also calls jsDisplayRoute.
		this.busRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		this.carRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		this.walkRb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates with a 1000 ms interval and 1 m minimum distance,
		// delivered to onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData(	"lbs", 
													1000,
													1,
													this);
		mLocationManagerProxy.setGpsEnable(true);

		// This fix is only logged; the page gets the user's position from route.myLatitude and
		// route.myLongitude in the URL.
		AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
		// An error code of 0 marks a usable fix; onLocationChanged applies the same test.
		if ((aMapLocation != null) && (aMapLocation.getAMapException().getErrorCode() == 0))
		{
			String longitude = String.valueOf(aMapLocation.getLongitude());
			String latitude = String.valueOf(aMapLocation.getLatitude());//获取纬度；
			
			Log.i(TAG, MSG + " longitude = " + longitude);
			Log.i(TAG, MSG + " latitude = " + latitude);
		}
		
		
		Log.i(TAG, MSG + " route.myLatitude = " + route.myLatitude);
		Log.i(TAG, MSG + " route.myLongitude = " + route.myLongitude);
		this.setWebView(this.mainWv);

		// route.type must be non-null here; a value other than these three checks no button and
		// leaves checkedRouteType at TRANSIT.
		if (route.type.equals("TRANSIT"))
		{
			this.checkedRouteType = "TRANSIT";
			this.busRb.setChecked(true);
		}
		else if (route.type.equals("DRIVING"))
		{
			this.checkedRouteType = "DRIVING";
			this.carRb.setChecked(true);
		}
		else if (route.type.equals("WALKING"))
		{
			this.checkedRouteType = "WALKING";
			this.walkRb.setChecked(true);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the location updates requested in init.
		mLocationManagerProxy.destroy();
		super.onDestroy();
	}
	
	/**
	 * Puts the route's coordinates, the user's position, lineNum and the travel mode into a JSON
	 * object sent as the param query value, loads that URL, then turns on JavaScript and exposes
	 * the handler object to the page.
	 */
	@JavascriptInterface
	private void setWebView(WebView webView)
	{
		String MSG = "setWebView()";
		
		final String travel = route.type;
		final String startLat = route.startLat;
		final String startLng = route.startLng;
		final String destinationLat = route.destinationLat;
		final String destinationLng = route.destinationLng;
		final String myLatitude = route.myLatitude;
		final String myLongitude = route.myLongitude;
		
		JSONObject routeJs = new JSONObject();
		try {
			routeJs.put("startLat", startLat);
			routeJs.put("startLng", startLng);
			routeJs.put("destinationLat", destinationLat);
			routeJs.put("destinationLng", destinationLng);
			routeJs.put("destinationLng", destinationLng);
			routeJs.put("destinationLng", destinationLng);
			routeJs.put("myLatitude", myLatitude);
			routeJs.put("myLongitude", myLongitude);
			routeJs.put("lineNum", lineNum);
			routeJs.put("travel", travel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Example: with WEB_BASE_URL B and version name 1.2 the URL is B +
		// "map1.2/p_lineMap?param={...}&systemParam=" followed by the system parameter.
		String url = EAPIConsts.WEB_BASE_URL
				+ "map"
				+ Eutil.getVersionName(App.getApp())
				+ "/p_lineMap?param=" + routeJs.toString()
				+ "&systemParam=" + ReqUtil.getSystemParam();
		Log.i(TAG, MSG + " url = " + url);
		webView.loadUrl(url);
		
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        webView.setWebChromeClient(new WebChromeClient());
        
        //设置获取焦点
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);

        // The page calls calculateAndDisplayRoute and callBack on this object under the name
        // Android.
        webView.addJavascriptInterface(getHtmlObject(), "Android");
	}
	
	private Object getHtmlObject()
    {
        // Anonymous handler object; it reads mainWv and mLocationManagerProxy from the activity.
        Object insertObj = new Object()
        {
            public String HtmlcallJava()
            {
            	Log.i(TAG, "getHtmlObject()HtmlcallJava");                
                return "Html call Java";
            }
 
            public String HtmlcallJava2(String param)
            {
                return  "Html call Java : " + param;
            }

            public void JavacallHtml()
            {
            	mainWv.loadUrl("javascript:showFromHtml()");
            }
 
            public void JavacallHtml2()
            {
            	mainWv.loadUrl("javascript:showFromHtml2('IT-homer blog')");
            }
            
            // Takes a JSON string from the page: type "go" redraws the route from the current
            // Route fields, and "forPosition" sends the last known location to setMapsByLatlng
            // tagged 'lineMap'. Both go through mainWv.post because bridge calls arrive off the UI
            // thread while the WebView must be used on its own thread. A missing or null type, any
            // other type, or malformed JSON (only logged) does nothing.
            @JavascriptInterface
            public void calculateAndDisplayRoute(String data)
            {
            	Log.i(TAG, "calculateAndDisplayRoute() data = " + data);
            	try {
					JSONObject jsonObject = new JSONObject(data);
					boolean hasType = jsonObject.has("type") && (!jsonObject.isNull("type"));
					if(hasType)
					{
						String type = jsonObject.optString("type");
						Log.i(TAG, "calculateAndDisplayRoute() type = " + type);
						if("go".equals(type))
						{
							mainWv.post(new Runnable() {
				    			public void run() {
				    				jsDisplayRoute();
				    			}
				    		});
						}
						else if("forPosition".equals(type))
						{
							mainWv.post(new Runnable() 
							{
				    			public void run() 
				    			{
				    				AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
				    				// With no fix yet the page gets no call.
				    				if (aMapLocation == null)
				    				{
				    					return;
				    				}
				    				
				    				String longitude = String.valueOf(aMapLocation.getLongitude());
				    				String latitude = String.valueOf(aMapLocation.getLatitude());
				    				
				    				// Example: a fix at latitude 39.9, longitude 116.4 gives
				    				// javascript:setMapsByLatlng(39.9,116.4,'lineMap').
				    				String scriptUrl = "javascript:setMapsByLatlng(" + latitude + "," + longitude + ",'lineMap')";
				    				Log.i(TAG, "calculateAndDisplayRoute() scriptUrl = " + scriptUrl);
				    				mainWv.loadUrl(scriptUrl);	
				    			}
				    		});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	
            }
            
            @JavascriptInterface
            public void callBack(String data)
            {
            	String MSG = "callBack()";
            	
            	Log.i(TAG, MSG + " data = " + data);
            	
            	try {
					JSONObject jsonObject = new JSONObject(data);
					
					boolean hasType = jsonObject.has("type") && (!jsonObject.isNull("type"));
					if(hasType)
					{
						String type = jsonObject.optString("type");
						Log.i(TAG, MSG + " type = " + type);
						if("forPosition".equals(type))
						{
							mainWv.post(new Runnable() 
							{
				    			public void run() 
				    			{
				    				AMapLocation aMapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
				    				if (aMapLocation == null)
				    				{
				    					return;
				    				}
				    				
				    				String longitude = String.valueOf(aMapLocation.getLongitude());
				    				String latitude = String.valueOf(aMapLocation.getLatitude());
				    				
				    				
				    				mainWv.loadUrl("javascript:setMapsByLatlng(" + latitude + "," + longitude + ")");	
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
	 * Calls the page's calculateAndDisplayRoute with starting name, start lat and lng, destination
	 * name, destination lat and lng, and travel mode, in that order. String.valueOf turns a null
	 * field into the text null before quoting, so the call stays well formed. Callers run it on
	 * the WebView's thread: the radio listener directly and the "go" handler through post.
	 */
	void jsDisplayRoute()
	{
		String MSG = "displayRoute()";
		
		final String travel = route.type;
		
		final String starting = route.starting;
		final String startLat = route.startLat;
		final String startLng = route.startLng;
		
		final String destination = route.destination;
		final String destinationLat = route.destinationLat;
		final String destinationLng = route.destinationLng;
		
		// values are quoted as JS string literals so quotes in names cannot break out of the call
		String jsStr = "javascript:calculateAndDisplayRoute(" 
				+ JSONObject.quote(String.valueOf(starting)) + ","
				+ JSONObject.quote(String.valueOf(startLat)) + ","
				+ JSONObject.quote(String.valueOf(startLng)) + ","
				+ JSONObject.quote(String.valueOf(destination)) + ","
				+ JSONObject.quote(String.valueOf(destinationLat)) + ","
				+ JSONObject.quote(String.valueOf(destinationLng)) + ","
				+ JSONObject.quote(String.valueOf(travel))
			+ ")";
		Log.i(TAG, MSG + " jsStr = " + jsStr);
		mainWv.loadUrl(jsStr);
	}
	
	/**
	 * Acts only on a button becoming checked, so unchecking the previous button in the group
	 * causes no second redraw. The mode is stored in route.type as well because jsDisplayRoute
	 * reads it from there.
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			String MSG = "onCheckedChanged()";
			if (isChecked)
			{
				if (buttonView == busRb)
				{
					checkedRouteType = "TRANSIT";
				}
				else if (buttonView == carRb)
				{
					checkedRouteType = "DRIVING";
				}
				else if (buttonView == walkRb)
				{
					checkedRouteType = "WALKING";
				}
				
				Log.i(TAG, MSG + " checkedRouteType = " + checkedRouteType);
				route.type = checkedRouteType;
				
				jsDisplayRoute();
			}
		}
	};
	
	/**
	 * Bound by name to the backtrack view; closes this screen.
	 */
	@Click
	void backtrack()
	{
		this.finish();
	}

	/**
	 * Copies the coordinates into final locals for the Runnable and posts
	 * changePositionFromClient(lat,lng) to the page; null fixes and fixes with an error code are
	 * dropped.
	 */
	@Override
	public void onLocationChanged(final AMapLocation aMapLocation) 
	{
		if ((aMapLocation != null) && (aMapLocation.getAMapException().getErrorCode() == 0))
		{
			final Double geoLat = aMapLocation.getLatitude();
			final Double geoLng = aMapLocation.getLongitude();

			mainWv.post(new Runnable() 
			{
    			public void run() 
    			{
    				String longitude = String.valueOf(geoLng);
    				String latitude = String.valueOf(geoLat);
    				mainWv.loadUrl("javascript:changePositionFromClient(" + latitude + "," + longitude + ")");	
    			}
    		});
		}
	}

	/**
	 * This and the remaining provider callbacks only log.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		String MSG = "onStatusChanged()";
		Log.i(TAG, MSG);
	}

	@Override
	public void onProviderEnabled(String provider) 
	{
		String MSG = "onProviderEnabled()";
		Log.i(TAG, MSG);
	}

	@Override
	public void onProviderDisabled(String provider) 
	{
		String MSG = "onProviderDisabled()";
		Log.i(TAG, MSG);
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		String MSG = "onLocationChanged()";
		Log.i(TAG, MSG);
	}
}
