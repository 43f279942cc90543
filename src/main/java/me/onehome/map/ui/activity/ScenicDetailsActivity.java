/*
 * Shows one scenic spot: its name goes into the title view and its detail page is loaded into a
 * WebView. init runs after views are bound and needs the scenic extra, since it reads scenic.name
 * and scenic.id.
 */
package me.onehome.map.ui.activity;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import me.onehome.map.App;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.model.Scenic;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.http.EAPIConsts;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_scenicdetails)
public class ScenicDetailsActivity extends BaseActivity
{

	@Extra
	Scenic scenic;
	
	@ViewById
    WebView scenicWv;
	
	@ViewById
	TextView titlescenic_Tv;
	
	@AfterViews
	void init()
	{
		titlescenic_Tv.setText(scenic.name);
		
		setWebViewSetting(this.scenicWv, this.scenic);
	}
	
	@Click
	void backscenic()
	{
		this.finish();
	}
	
	/**
	 * Puts scenicId and a fixed crossDomain of "1" into a JSON param, appends it with the system
	 * parameter to the versioned p_scenicDetail URL and loads it, then turns on JavaScript and DOM
	 * storage for the page.
	 */
	@JavascriptInterface
	private void setWebViewSetting(WebView webView, Scenic scenic)
	{
		String MSG = "setWebViewSetting()";
		
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("scenicId",scenic.id);
			paramJo.put("crossDomain", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String url = EAPIConsts.WEB_BASE_URL
				+ "map"
				+ Eutil.getVersionName(App.getApp())
				+ "/p_scenicDetail?param=" + paramJo.toString()
				+ "&systemParam=" + ReqUtil.getSystemParam();
		Log.i("BaseActivity", MSG + " url = " + url);
		scenicWv.loadUrl(url);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		scenicWv.setWebChromeClient(new WebChromeClient());
        
        webView.requestFocus();
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
	}
	
	
}
