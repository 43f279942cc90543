/*
 * Hosts a map web page in a WebView and connects it to native popups, navigation and a local store
 * of collected places. init reads the last saved coordinates, loads the page, starts background
 * services and registers location and chat observers, which onDestroy unregisters. The page calls
 * the "Android" bridge from a WebView thread; the bridge only posts Messages to the
 * JavaScriptInterface Handler, which parses the JSON with Gson into the shared houseMini,
 * scenicBean, addressNode and coupon fields and opens a popup fragment. Popup button callbacks
 * read those same fields to navigate or send collect and uncollect requests, and the
 * AsyTaskHandler writes successful results to the local database and switches the popup's
 * collected icon.
 */
package me.onehome.map.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.fragment.LoadFailFragment;
import me.onehome.map.fragment.PopupFragment;
import me.onehome.map.httputils.AsyTaskHandler;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.Coupon;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.ParserAddressNode;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.reactnative.location.LocationService;
import me.onehome.map.service.ChatMsgService;
import me.onehome.map.service.GetMapCollectAndHistoryService_;
import me.onehome.map.service.ObserverLocation;
import me.onehome.map.utils.AppUtil;
import me.onehome.map.utils.Constants;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.Utils;
import me.onehome.map.utils.common.Eutil;
import me.onehome.map.utils.common.SoftInputUtils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.view.RedPacketPopupWindow;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**world地图*/
@EActivity(R.layout.world_map_activity)
public class WorldMapActivity extends BaseActivity {
	@ViewById
	WebView mainWv;
	@ViewById
	FrameLayout searchFl;
	@ViewById
	LinearLayout bottomRootLl;
	@ViewById
	ImageView iv_red_point;

	/**
	 * Created once, on the first coupon popup, and reused; later calls keep the position and size
	 * given at creation.
	 */
	private RedPacketPopupWindow menuWindow;
	/**
	 * Turned on by the first location update that arrives after the page has fully loaded; before
	 * that, checkCoupon messages are parsed but no red packet popup is shown.
	 */
	private boolean redPackBol = false;//是否显示红包,默认不显示
	
	private CollectLocationDBManager collectLocationDBManager;
	private AddressNode addressNode;							//地址
	/**
	 * Database row for the current address; non-null means the user has collected it, and its
	 * serverDatabaseId is what a delete request sends.
	 */
	private AddressNode dbCollectAddressNode;					//数据库
	private Scenic scenicBean;									//景区
	private Scenic dbCollectScenic;								//数据库
	private HouseMini houseMini;								//房源
	private Coupon coupon;										//优惠券

	/**
	 * Taken from the PopupFragment when it attaches; setCollectImage and the request handler
	 * report the collected state through it.
	 */
	private PopupFragment.OnStateChangeListener stateChangeListener;

	/**
	 * Kind of the popup shown last, so onResume knows which collected state to re-read; house
	 * popups set CLICK_TYPE_NONE, which onResume skips.
	 */
	private int clickType;
	private static final int CLICK_TYPE_NORMAL = 1;
	private static final int CLICK_TYPE_SCENIC = 3;
	private static final int CLICK_TYPE_NONE = 4;

	/**
	 * The first usable fix centres the map with setMapsByLatlng; later fixes go to
	 * changePositionFromClient instead.
	 */
	private boolean isFirstLocation = true;//第一次定位
	/**
	 * Set once a finished page reports progress 100 and never cleared; location updates are
	 * ignored until then.
	 */
	private boolean DocummentHasLoad = false;
	/**
	 * Decides whether a click on the "my-position" marker opens a popup: cleared by the first
	 * automatic centring, set again when the page sends forPosition.
	 */
	private boolean showMyLocationLable = true;

	/**
	 * Time of the back press that last showed the exit hint.
	 */
	private long lastpress = 0;


	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// The popup fragment attaches when it is first shown; keep its listener for icon updates
		// and the back-key check.
		if (fragment instanceof PopupFragment) {
			PopupFragment popupFragment = (PopupFragment) fragment;
			stateChangeListener = popupFragment.ChangeListener;
		}
	}

	@AfterViews
	void init() {
		collectLocationDBManager = CollectLocationDBManager.getInstance(this);
		String longitude = SPUtils.getString("longitude");
		String latitude = SPUtils.getString("latitude");

		// The "0" fallback is used only when both values are empty; if just one is missing, the
		// empty string goes into the page URL.
		if (TextUtils.isEmpty(longitude) && TextUtils.isEmpty(latitude)) {
			longitude = "0";
			latitude = "0";
		}
		//配置WebView并加载地图
		setWebViewSetting(mainWv);
		loadMap(longitude, latitude);
		
		//启动后台service来Fetch聊天记录
		startService(new Intent(this, ChatMsgService.class));
		startService(new Intent(this, LocationService.class));
		startService(new Intent(this, GetMapCollectAndHistoryService_.class));
		
		// Both listeners hold a reference to this activity, which is why onDestroy unregisters
		// them.
		ObserverLocation.getInstance().registerListener(resetLocation);
		ObserverLocation.getInstance().registerListener(fetchChatListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Collected state may change while the activity is hidden (for example after the login
		// screen opened by onCollectClick), so the icon is re-read from the database for the
		// current address or scenic spot.
		if(OneHomeGlobals.userBean!=null){
			if(clickType==CLICK_TYPE_NORMAL){
				if (addressNode != null) {
					dbCollectAddressNode = collectLocationDBManager.queryAddressNode(App.IMEI, addressNode.place_id);
					setCollectImage(dbCollectAddressNode);
				}
			}else{
				if (clickType==CLICK_TYPE_SCENIC){
					if(scenicBean!=null){
						dbCollectScenic = collectLocationDBManager.queryScenicById(App.IMEI, scenicBean.id);
	        			setCollectImage(dbCollectScenic);
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//点击后退键,监听PopupFragment是否显示
			if (stateChangeListener != null && stateChangeListener.isShow()) {
				PopupFragmentEmpty();
			} else {
				long curr = System.currentTimeMillis();     //当前时间
				// Exit needs two presses within 2000 ms: a press at t=0 shows the hint, one at
				// t=1500 finishes, but one at t=2500 only shows the hint again.
				if (curr - lastpress > 2000) {              //两次按下时间
					Toast.makeText(this.getBaseContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
					lastpress = curr;
				} else {
					finish();
				}
			}
			// Back is always consumed here, so the default back handling never runs.
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}


	@Override
	protected void onDestroy() {
		ObserverLocation.getInstance().unRegisterListener(resetLocation);
		ObserverLocation.getInstance().unRegisterListener(fetchChatListener);
		stopService(new Intent(this,ChatMsgService.class));
		stopService(new Intent(this, LocationService.class));
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// When a result for request code 10086 returns, the page runs its changeTagForPageBack
		// function.
		if(requestCode == 10086){
			mainWv.loadUrl("javascript:changeTagForPageBack()");
		}
	}

	/**配置WebView的JavaScriptInterface*/
	@JavascriptInterface
	private void setWebViewSetting(WebView webView) {
		// The page needs JavaScript and DOM storage; the bridge is exposed as window.Android so
		// the page can call callBack and loadOk.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);			//缓存模式;

		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(new WebChromeClient());
		webView.requestFocus();
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		webView.addJavascriptInterface(new JavaScriptInterface(), "Android");
	}

	/**房源*/
	public void houseDialogViewSetData() {
		clickType = CLICK_TYPE_NONE;
		// Price is parsed as a double and rounded, e.g. "199.6" gives "¥ 200/晚"; a non-numeric
		// price throws NumberFormatException.
		String depict = "¥ " + Math.round(Double.parseDouble(houseMini.pricePerNight)) + "/晚";
		PopupWindowShow(houseMini.title, null, depict, houseMini.newUrl, 0.0F, false, false, Constants.Type.House);
	}
	/**景区*/
	public void scenicBeanDialogViewSetData() {
		clickType = CLICK_TYPE_SCENIC;
		String black = scenicBean.cityName + "旅游综合排名中排 ";
		String red = "第" + scenicBean.rank + "名";
		// The collected flag passed to the popup is true only for a logged-in user with a matching
		// database row.
		dbCollectScenic = collectLocationDBManager.queryScenicById(App.IMEI, scenicBean.id);
		if (OneHomeGlobals.userBean != null && dbCollectScenic != null) {
			PopupWindowShow(scenicBean.name, black, red, scenicBean.newUrl, (float) scenicBean.mark, true, true, Constants.Type.Scenic);
		} else {
			PopupWindowShow(scenicBean.name, black, red, scenicBean.newUrl, (float) scenicBean.mark, true, false, Constants.Type.Scenic);
		}
	}

	//地址
	public void addressDialogViewSetData(boolean isShow) {
		// isShow is false when the click came from the user's own position marker.
		clickType = CLICK_TYPE_NORMAL;
		dbCollectAddressNode = collectLocationDBManager.queryAddressNode(App.IMEI, addressNode.place_id);
		if (OneHomeGlobals.userBean != null && dbCollectAddressNode != null) {
			PopupWindowShow(addressNode.name, addressNode.formatted_address, null, null, 0.0F, isShow, true, Constants.Type.Normal);
		} else {
			PopupWindowShow(addressNode.name, addressNode.formatted_address,null,null, 0.0F, isShow, false, Constants.Type.Normal);
		}
	}

	/**加载地图*/
	private void loadMap(String longitude, String latitude) {
		JSONObject paramJo = new JSONObject();
		try {
			paramJo.put("longitude", longitude);
			paramJo.put("latitude", latitude);
		} catch (JSONException e) {

		}
		// The page URL carries the app version name, the coordinates as a JSON param and the
		// system parameters.
		mainWv.loadUrl(EAPIConsts.WEB_BASE_URL + "map" + Eutil.getVersionName(App.mApp) +
				"/p_index?param=" + paramJo.toString() + "&systemParam=" + Utils.getSystemParam());
	}


	@Click
	void routeLl() {
		ENavigate.startRouteActivity(this);
	}
	@Click
	void moreIv() {
		ENavigate.startHomeMeActivity(this);
	}

	@Click
	void houseIv() {
		ENavigate.startHouseListActivity(this, null, 1);
	}

	@Click
	void discover() {
		ENavigate.startDiscoverActivity(this);
	}
	@Click
	void searchFl() {
		ENavigate.startMainSearchActivity(this);
	}


	public void showAtLocationPop(int top, int bottom, int left, int right,int width,int height) {
		// Only top is converted from dp to px here; bottom arrives already in px from the coupon
		// handler, and left is shifted by one.
		if (menuWindow == null) {
			int pxTop = AppUtil.dip2px(top, this);
			menuWindow = new RedPacketPopupWindow(this, clickListener,pxTop,bottom,left+1,right,width,height);
		}
		menuWindow.showAtLocation(mainWv, Gravity.CENTER, 0, 0);
	}

	/**
	 * 设置图片样式.
	 */
	void setCollectImage(Object object) {
		// A null database row means not collected, so the empty icon is shown.
		if (object == null) {
			stateChangeListener.onImageChange(false);
		} else {
			stateChangeListener.onImageChange(true);
		}
	}

	/**
	 * Packs the popup texts and flags under the keys the popup fragment reads and shows it in
	 * R.id.parentLayout through the inherited overload, which also receives callBackListener.
	 */
	private void PopupWindowShow(String name, String black, String red, String url, float rank, boolean isShow, boolean isCollect, Constants.Type type) {
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("name", name);
		args.putString("red", red);
		args.putString("black", black);
		args.putFloat("rank", rank);
		args.putBoolean("isShow", isShow);
		args.putBoolean("isCollect", isCollect);
		PopupWindowShow(R.id.parentLayout, args, type,callBackListener);
	}


	/**
	 * Bridge methods run on a WebView thread, so they only post messages; handleMessage runs on
	 * the thread that built this Handler, the main thread during init, where views and fields can
	 * be touched.
	 */
	class JavaScriptInterface extends Handler {
		private Gson gson = new Gson();

		private static final int MSG_WHAT_FOR_POSITION = 17;
		private static final int MSG_WHAT_CHECK_ROOM = 18;
		private static final int MSG_WHAT_CLICK_POSITION = 19;
		private static final int MSG_WHAT_CHECK_SCENIC = 20;
		private static final int MSG_WHAT_CLOSE = 21;
		private static final int MSG_WHAT_CHECK_COUPON = 22;
		private static final int MSG_WHAT_LOAD_OK = 23;//载入完成

		@JavascriptInterface
		public void callBack(String data) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// Messages without a type are dropped, as are data-bearing types whose data key is
				// absent and any unknown type; malformed JSON is ignored.
				if (jsonObject.has("type") && !jsonObject.isNull("type")) {
					String type = jsonObject.optString("type");
					String dataStr = jsonObject.optString("data", null);
					if ("forPosition".equals(type)) {
						obtainMessage(MSG_WHAT_FOR_POSITION).sendToTarget();
					} else if ("checkRoom".equals(type)) {
						if (dataStr != null) {
							obtainMessage(MSG_WHAT_CHECK_ROOM, dataStr).sendToTarget();
						}
					} else if ("clickPosition".equals(type)) {
						if (dataStr != null) {
							obtainMessage(MSG_WHAT_CLICK_POSITION, dataStr).sendToTarget();
						}
					} else if ("checkScenic".equals(type)) {
						if (dataStr != null) {
							obtainMessage(MSG_WHAT_CHECK_SCENIC, dataStr).sendToTarget();
						}
					} else if ("close".equals(type)) {
						obtainMessage(MSG_WHAT_CLOSE).sendToTarget();
					} else if("checkCoupon".equals(type)){
						if(dataStr != null){
							obtainMessage(MSG_WHAT_CHECK_COUPON,dataStr).sendToTarget();
						}
					}
				}
			} catch (JSONException e) {

			}
		}
		@JavascriptInterface
		public void loadOk(String json){
			obtainMessage(MSG_WHAT_LOAD_OK).sendToTarget();
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WHAT_FOR_POSITION:
					// The page asked to centre on the user, so the "my-position" popup is enabled
					// again; coordinates come from the saved strings.
					showMyLocationLable = true;
					String longitude = SPUtils.getString("longitude");
					String latitude = SPUtils.getString("latitude");
					//我的位置
					mainWv.loadUrl("javascript:setMapsByLatlng(" + latitude + "," + longitude + ")");
					break;
				case MSG_WHAT_CHECK_ROOM:
					String jsonString = (String) msg.obj;
					houseMini = gson.fromJson(jsonString, HouseMini.class);
					houseDialogViewSetData();
					break;
				case MSG_WHAT_CHECK_SCENIC:
					String jsonScenic = (String) msg.obj;
					scenicBean = gson.fromJson(jsonScenic, Scenic.class);
					scenicBeanDialogViewSetData();
					break;
				case MSG_WHAT_CLICK_POSITION:
					String jsonAddress = (String) msg.obj;
					ParserAddressNode parserAddressNode = gson.fromJson(jsonAddress, ParserAddressNode.class);
					boolean isShow = true;
					// With the label enabled the popup is titled "我的位置" without the isShow flag;
					// otherwise the click is dropped, e.g. after the first automatic centring
					// until the page sends forPosition.
					if (parserAddressNode.type.equals("my-position")) {
						if (showMyLocationLable) {
							parserAddressNode.name = "我的位置";
							isShow = false;
						} else {
							return;
						}
					}
					// A fresh node replaces the old one, so collect, route and circum actions use
					// this click's place.
					addressNode = new AddressNode();
					addressNode.place_id = parserAddressNode.place_id;
					addressNode.name = parserAddressNode.name;
					addressNode.type = parserAddressNode.type;
					addressNode.longitude = parserAddressNode.longitude;
					addressNode.latitude = parserAddressNode.latitude;
					addressNode.formatted_address = parserAddressNode.formatted_address;
					addressDialogViewSetData(isShow);
					break;
				case MSG_WHAT_CLOSE:
					PopupWindowHide();
					//隐藏键盘
					SoftInputUtils.hideSoft(mainWv);
					break;
				case MSG_WHAT_CHECK_COUPON:
					String couponStr = (String)msg.obj;
					coupon = gson.fromJson(couponStr,Coupon.class);
					if(redPackBol){
						//搜索框底部区域高度
						int searchBottomHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,(int)coupon.bottom*1.0f,context.getResources().getDisplayMetrics()));
						//搜索区域底部高度+搜索区域实际高度
						int bottom = searchBottomHeight+ bottomRootLl.getHeight();
						showAtLocationPop((int)coupon.top,bottom,(int)coupon.left,(int)coupon.right,coupon.width,coupon.height);
					}
					break;
				case MSG_WHAT_LOAD_OK:
					LoadingFragmentHide();
					break;
				default:
					break;
			}
		}
	}


	/**加载之后*/
	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The WebView stays hidden behind the loading fragment in mainFl until onPageFinished
			// shows it again.
			mainWv.setVisibility(View.GONE);
			super.onPageStarted(view, url, favicon);
			//载入图标
			LoadingFragmentShow(R.id.mainFl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mainWv.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
			//隐藏图标
			LoadingFragmentHide();
			// onPageFinished can report less than full progress; only 100 marks the document as
			// loaded for location updates.
			if(view.getProgress() == 100){
				DocummentHasLoad = true; //文本分析完
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			//显示错误界面
			showErrViews(R.id.mainFl, reLoadListener);
		}
	};

	//错误之后重新加载
	public LoadFailFragment.OnReLoadListener reLoadListener = new LoadFailFragment.OnReLoadListener() {
		@Override
		public void onReload() {
			mainWv.reload();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				// Both buttons start the popup's closing animation; the receive button also opens
				// the red packet screen.
				case R.id.btn_close_red_pop:
					menuWindow.startAnim();
					break;
				case R.id.tv_to_receive:
					menuWindow.startAnim();
					ENavigate.startReceiveRedActivity(context);
					break;
			}
		}
	};

	public PopupFragment.OnCallBackListener callBackListener = new PopupFragment.OnCallBackListener() {
		// 周边搜索
		@Override
		public void onCircumClick(Constants.Type type) {
			// Each case uses the field filled by the last popup of that kind.
			switch (type) {
				case House:
					ENavigate.startCircumSearchActivity(context, houseMini);
					break;
				case Normal:
					ENavigate.startCircumSearchActivity(context, addressNode);
					break;
				case Scenic:
					ENavigate.startCircumSearchActivity(context, scenicBean);
					break;
			}
		}

		// 收藏
		@Override
		public void onCollectClick(boolean show, Constants.Type type) {
			// Logged-out users are sent to login instead; onResume re-reads the icon when they
			// return.
			if(OneHomeGlobals.userBean!=null){
				switch (type) {
					case Normal:
						// The database is queried again so the choice reflects current state: no
						// row sends an add, an existing row sends a delete by its server id;
						// replies arrive in handler.
						dbCollectAddressNode = collectLocationDBManager.queryAddressNode(App.IMEI, addressNode.place_id);
						if (dbCollectAddressNode == null) {
							ReqUtil.addMapCollect(addressNode, "0", null, null, handler);
						} else {
							ReqUtil.deleteMapCollect(String.valueOf(dbCollectAddressNode.serverDatabaseId), handler);
						}
						break;
					case Scenic:
						dbCollectScenic = collectLocationDBManager.queryScenicById(App.IMEI, scenicBean.id);
						if (dbCollectScenic == null) {
							ReqUtil.addViewScenicCollect(scenicBean, handler);
						} else {
							ReqUtil.deleteViewPointCollect(String.valueOf(dbCollectScenic.serverDatabaseId), handler);
						}
						break;
					default:
						break;
				}
			}else{
				ENavigate.startUserLoginActivity(context);
			}
			
		}

		@Override
		// 路线
		public void onRouteClick(Constants.Type type) {
			switch (type) {
				case House:
					ENavigate.startRouteActivity(context, houseMini);
					break;
				case Normal:
					ENavigate.startRouteActivity(context, addressNode);
					break;
				case Scenic:
					ENavigate.startRouteActivity(context, scenicBean);
					break;
			}
		}

		@Override
		// 详情
		public void onDetailsClick(Constants.Type type) {
			switch (type) {
				case House:
					// 根据房源的ID,进入搜索页面.
					ENavigate.startHouseListActivity(context, String.valueOf(houseMini.id), 2);
					break;
				case Scenic:
					ENavigate.startScenicDetailsActivity(context, scenicBean, null, null, false, scenicBean.getTitle(), scenicBean.id);
					break;
			}
		}
	};


	private AsyTaskHandler handler = new AsyTaskHandler() {
		@Override
		public void NtstatusSuccessful(String tag, Object object) {
			// The tag names the finished request; each success updates the local database and then
			// the popup icon.
			JSONObject json = (JSONObject) object;
			switch (tag) {
				case "onehome/collect/addMapCollect":
					String collectId = json.optString("collectId");
					// The server id is stored with the node so a later uncollect can send it;
					// zoneLevel is set to 0 before insert.
					addressNode.serverDatabaseId = collectId;   //服务器id
					addressNode.zoneLevel = 0;
					collectLocationDBManager.insert(App.IMEI, addressNode);
					stateChangeListener.onImageChange(true);
					break;
				case "onehome/collect/deleteMapCollect":
					// Deletion uses whatever address is current when the reply arrives, keyed by
					// its place_id and kind 2; scenic deletions below use kind 3.
					collectLocationDBManager.delete(App.IMEI, 2, addressNode.place_id);
					stateChangeListener.onImageChange(false);
					break;
				case "onehome/viewPoint/addViewPointCollect":
					String viewPointCollectId = json.optString("viewPointCollectId");
					scenicBean.serverDatabaseId = viewPointCollectId;   //服务器id
					collectLocationDBManager.insert(App.IMEI, scenicBean);
					stateChangeListener.onImageChange(true);
					break;
				case "onehome/viewPoint/deleteViewPointCollect":
					collectLocationDBManager.delete(App.IMEI, 3, scenicBean.id);
					stateChangeListener.onImageChange(false);
					break;
			}
		}

		@Override
		public void NtstatusNormalOperate(int statusCode, Object object) {
		}

		@Override
		public void NtstatusAbnormalError(String tag, int statusCode) {
			// Network failures show a generic message, while server-side rejections show the
			// reason the server returned.
			ToastUtil.showShort("网络连接异常");
		}

		@Override
		public void NtstatusReturnError(String tag, String reason) {
			ToastUtil.showShort(reason);
		}
	};

	private ObserverLocation.ResetLocation resetLocation = new ObserverLocation.ResetLocation() {
		@Override
		public void Replacement(double latitude, double longitude) {
			// Fixes before the page has loaded are ignored; the first one after it also enables
			// the red packet popup.
			if(DocummentHasLoad){   //文本分析完毕，可以分析该接口
				redPackBol = true;
				// A zero latitude or longitude is treated as no fix and not sent to the page.
				if(latitude != 0 && longitude != 0){
					if(isFirstLocation){
						isFirstLocation = false;
						showMyLocationLable = false;
						mainWv.loadUrl("javascript:setMapsByLatlng(" + latitude + "," + longitude + ")");
					}else{
						mainWv.loadUrl("javascript:changePositionFromClient(" + latitude + "," + longitude + ")");
					}
				}
			}
		}
	};
	
	
	private ObserverLocation.OnFetchChatListener fetchChatListener = new ObserverLocation.OnFetchChatListener() {
		@Override
		public void onFetch(boolean isAdded) {
			//更新聊天左上角小图标
			if(isAdded){
				// Shows the red dot on the chat icon when the fetch reports new messages and hides
				// it otherwise.
				iv_red_point.setVisibility(View.VISIBLE);
			}else{
				iv_red_point.setVisibility(View.GONE);
			}
		}
	};
}
