/*
 * Hosts a WebView that loads the recommendation page, built from the web base URL, a JSON param
 * from initParam and Utils.getSystemParam. The WebViewClient hides the WebView and shows a loading
 * fragment while a page loads, then swaps back when it finishes; on error it shows the error views
 * with a listener that reloads. Links under the base URL stay in the WebView, and other links go
 * to an external app. Scrolling fades the title bar and tints the back arrow across the first
 * SlideAltitude pixels. The page calls Android.callBack with JSON to open ScenicWebViewActivity.
 */
package me.onehome.map.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.model.BeanUser;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.view.CustomerWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页
 */
public class DiscoverActivity extends BaseActivity {

	private ImageView back;
	private CustomerWebView webView;
	/**
	 * Scroll distance in pixels over which the title bar and arrow colours run from start to end,
	 * read from a dimension resource in onCreate.
	 */
	private float SlideAltitude;
	/**
	 * Mutated copy of the back arrow, so tinting it does not change other users of the same
	 * drawable resource.
	 */
	private Drawable drawable;
	private LinearLayout titlebar;
	private LoadFailFragment.OnReLoadListener Listener = new LoadFailFragment.OnReLoadListener() {
		@Override
		public void onReload() {
			webView.reload();
		}
	};

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The page is hidden while loading, so a partly drawn page is not seen under the
			// loading fragment in frameLayout.
			webView.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
			LoadingFragmentShow(R.id.frameLayout);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webView.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
			LoadingFragmentHide();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showErrViews(R.id.frameLayout, Listener);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Always returns true, so the WebView never navigates on its own: base-URL links are
			// loaded again explicitly, and other URLs are offered to external apps. If no app can
			// open a link, it is silently ignored.
			if (url != null && url.startsWith(EAPIConsts.WEB_BASE_URL)) {
				webView.loadUrl(url);
			} else if (url != null) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {

				}
			}
			return true;
		}
	};

	private CustomerWebView.OnScrollChangListener scrollChangListener = new CustomerWebView.OnScrollChangListener() {
		@Override
		public void onScroll(int top) {
			// Only scroll offsets within SlideAltitude update the colours. For example, with
			// SlideAltitude 200 and top 50, percent is 0.25 for both the bar (0 to white) and the
			// arrow (white to black).
			if (top <= SlideAltitude) {
				float percent = top / SlideAltitude;
				titlebar.setBackgroundColor(Utils.getBackgroundColor(percent, 0, Color.WHITE));
				int color=Utils.getBackgroundColor(percent,Color.WHITE,Color.BLACK);
				setColor(color);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_discovery_activity);
		drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.ic_white_back)).mutate();
		// getDimension converts the resource to pixels as a float, so the division on scroll
		// yields a fraction.
		SlideAltitude = getResources().getDimension(R.dimen.webview_scroll_height);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		webView = (CustomerWebView) findViewById(R.id.webView);
		titlebar = (LinearLayout) findViewById(R.id.titlebar);
		setWebViewSetting(webView);
		webView.setOnScrollChangedListener(scrollChangListener);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@JavascriptInterface
	private void setWebViewSetting(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(new WebChromeClient());
		webView.requestFocus();
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		// Exposes the object to page script as window.Android; only its @JavascriptInterface
		// method callBack is reachable from JavaScript.
		webView.addJavascriptInterface(getHtmlObject(), "Android");
		// With no logged-in user, param is the empty JSON object "{}".
		String url = EAPIConsts.WEB_BASE_URL + "mapBase/recommend/p_recommend"
				+ "?param=" + initParam()+"&systemParam="+Utils.getSystemParam();
		webView.loadUrl(url);
	}

	@JavascriptInterface
	private Object getHtmlObject() {
		Object insertObj = new Object() {
			@JavascriptInterface
			public void callBack(String data) {
				try {
					// Expects JSON with pageUrl, pageType and pageTitle. Missing keys become "" or
					// 0 through optString and optInt, and input that is not valid JSON is dropped
					// without opening anything.
					JSONObject object = new JSONObject(data);
					String pageUrl = object.optString("pageUrl");
					int pageType = object.optInt("pageType");
					String pageTitle = object.optString("pageTitle");
					Refreshto(pageUrl, pageType, pageTitle);
				} catch (JSONException e) {

				}
			}
		};
		return insertObj;
	}

	private void Refreshto(String url, int pageType, String pageTitle) {
		final Intent intent = new Intent(this, ScenicWebViewActivity.class);
		// Sharing is enabled only for pages whose URL contains the app's web base URL.
		if (url.contains(EAPIConsts.WEB_BASE_URL)) {
			intent.putExtra("isShare", true);
		} else {
			intent.putExtra("isShare", false);
		}
		intent.putExtra("pageUrl", url);
		intent.putExtra("pageType", pageType);
		intent.putExtra("pageTitle", pageTitle);
		// Interface methods run on the WebView's JavaScript thread, not the UI thread, so starting
		// the activity is posted to the view.
		webView.post(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		});
	}
	/**
	 *  设置推荐页需要的参数
	 */
	private String initParam() {
		JSONObject object = new JSONObject();
		if(OneHomeGlobals.userBean != null){
			try {
				object.put("yyoh", BeanUser.yyoh);
				object.put("userId",OneHomeGlobals.userBean._id);
			} catch (JSONException e) {

			}
		}
		return object.toString();
	}

	/**
	 * Tints the shared mutated drawable and sets it again on the back ImageView.
	 */
	private void setColor(int color){
		DrawableCompat.setTint(drawable, color);
		back.setImageDrawable(drawable);
	}
}
