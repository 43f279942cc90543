/*
 * Runs the startup screen: it fetches the device's collected and history locations keyed by IMEI,
 * replaces the local collect and history tables with them on a background thread, then decides
 * where to go. goTo sends a first launch to the guide and a device with no stored session to the
 * world map. Otherwise it requests the saved user's basic info with the stored yyoh and userId.
 * Server replies come back through bindData by tag; login replies copy the user into
 * OneHomeGlobals and the static BeanUser.yyoh, save the session in SPUtils and open the world map,
 * and tag 1017 also starts push binding.
 */
package me.onehome.map.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.BeanUser;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.ui.reeceiver.ChatMessageReceiver;
import me.onehome.map.utils.BaiduPushUtil;
import me.onehome.map.utils.SPUtils;
import me.onehome.map.utils.common.PreferencesUtils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.EAPIConsts;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.splash_activity)
public class SplashActivity extends BaseActivity implements IBindData {
	/**
	 * Preference key that isFirstLaunch reads and goTo sets to false once the guide has been
	 * opened.
	 */
	String FIRST_LAUNCH = "first_launch";
	public static final String TAG = "SplashActivity";

	/**
	 * Set to this activity in init; getContext returns it, so it is null until init has run.
	 */
	Activity context;

	@Override
	Activity getContext() {
		return context;
	}

	@AfterViews
	void init() {
		context = this;
		// IMEI is cached here because insertDatabase keys both the table clears and the inserts by
		// it.
		IMEI = App.getApp().getAppData().IMEI;

		// This activity is passed as the IBindData callback, so the reply is delivered to
		// bindData.
		ReqUtil.getMapCollectAndHistory(getContext(), this, App.getApp().getAppData().IMEI, null);
	}

	@UiThread
	void goTo() {
		final String MSG = "goTo()";
		Log.i(TAG, MSG);
		// A missing first_launch preference reads as true, so a fresh install goes to the guide
		// once and the flag is cleared right after.
		if (isFirstLaunch(getBaseContext())) {
			ENavigate.startGuideActivity(getContext());
			PreferencesUtils.putBoolean(SplashActivity.this, FIRST_LAUNCH, false);
			finish();
		} else {
			// Missing keys read as "NULL" or 0; with nothing saved, userId is 0 and the device
			// goes straight to the world map without logging in.
			yyoh = SPUtils.getString(getContext(), "yyoh", "NULL");
			userId = SPUtils.getInt(getContext(), "userId", 0);
			phone = SPUtils.getString(getContext(), "phone", "NULL");
			prefixPhoneNum = SPUtils.getString(getContext(), "prefixPhoneNum", "NULL");
			// Only an empty yyoh or a zero userId counts as no session; any other pair is tried as
			// an automatic login.
			if (yyoh.equals("") || userId == 0) {
				ENavigate.startWorldMapActivity(getContext());
				finish();
			} else {
				// 自动登陆并获取个人信息
				ReqUtil.getSelfUserBasicInfo(getContext(), this, yyoh, userId, null);
			}
		}
	}

	// 判断用户是否是第一次启动软件
	public boolean isFirstLaunch(Context context) {
		return PreferencesUtils.getBoolean(context, FIRST_LAUNCH, true);
	}

	// --------------------------------------------------------------------
	String yyoh;
	/**
	 * yyoh, userId, phone and prefixPhoneNum are filled by goTo and written back to SPUtils by the
	 * login cases in bindData.
	 */
	int userId;
	String phone;
	String prefixPhoneNum;
	@Background
	void insertDatabase(ArrayList<AddressBase> collectAddressBaseList, ArrayList<AddressBase> historyAddressBaseList) {
		if (collectAddressBaseList != null) {
			CollectLocationDBManager collectLocationDBManager = CollectLocationDBManager
					.getInstance(getContext());
			collectLocationDBManager.clearTable(IMEI);
			for (int i = 0; i < collectAddressBaseList.size(); i++) {
				collectLocationDBManager.insert(IMEI, collectAddressBaseList.get(i));
			}

		}
		if (historyAddressBaseList != null) {
			HistoryLocationDBManager historyLocationDBManager = HistoryLocationDBManager
					.getInstance(getContext());
			historyLocationDBManager.clearTable(IMEI);
			for (int i = 0; i < historyAddressBaseList.size(); i++) {
				Log.i(TAG, "historyLocationDBManager历史记录==> "+historyAddressBaseList.get(i).toString());
				historyLocationDBManager.insert(IMEI, historyAddressBaseList.get(i));
			}
		}
		goTo();
	}
	/**
	 * Device id copied from App data in init and used as the owner key for both location tables.
	 */
	String IMEI;

	@Override
	public void bindData(int tag, Object data) {
		final String MSG = "bindData() ";
		Log.i(TAG, MSG);
		// The tag says which request answered; each reply is read as a map holding an Integer
		// status_code and a String status_reason.
		switch (tag) {
		case 1007:
			if (data != null) {
				final Map<String, Object> dataHm = (Map<String, Object>) data;
				String keyStr = "status_code";
				int status_code = (Integer) dataHm.get(keyStr);
				Log.i(TAG, MSG + " status_code = " + status_code);
				keyStr = "status_reason";
				String status_reason = (String) dataHm.get(keyStr);
				if (status_code == 0) {

					keyStr = "addressBaseList";
					if (dataHm.containsKey(keyStr)) {
						ArrayList<AddressBase> addressBaseList = (ArrayList<AddressBase>) dataHm.get(keyStr);
						// Only the collect list is refreshed here; insertDatabase then calls goTo
						// to continue startup.
						insertDatabase(addressBaseList, null);
					}
				} else {
					ToastUtil.showShort("status_code = " + status_code + " status_reason = "
							+ status_reason);
				}
			}
			break;

		case 1008:
			if (data != null) {
				final Map<String, Object> dataHm = (Map<String, Object>) data;
				String keyStr = "status_code";
				int status_code = (Integer) dataHm.get(keyStr);
				Log.i(TAG, MSG + " status_code = " + status_code);

				Log.i(TAG, " object = " + data.toString());

				keyStr = "status_reason";
				String status_reason = (String) dataHm.get(keyStr);
				if (status_code == 0) {

					// Either key may be absent; its list then stays null and insertDatabase leaves
					// that table alone.
					ArrayList<AddressBase> collectAddressBaseList = null;
					ArrayList<AddressBase> historyAddressBaseList = null;

					keyStr = "CollectList";
					if (dataHm.containsKey(keyStr)) {
						collectAddressBaseList = (ArrayList<AddressBase>) dataHm.get(keyStr);
					}

					keyStr = "HistoryList";
					if (dataHm.containsKey(keyStr)) {
						historyAddressBaseList = (ArrayList<AddressBase>) dataHm.get(keyStr);
					}

					insertDatabase(collectAddressBaseList, historyAddressBaseList);
				} else {
					ToastUtil.showShort("status_code = " + status_code + " status_reason = "
							+ status_reason);
					// A failed reply, and a null one below, still call goTo, so startup goes on
					// with whatever is already in the local tables.
					goTo();
				}
			} else {
				goTo();
			}
			break;

		case 1013:
			if (data != null) {
				final Map<String, Object> dataHm = (Map<String, Object>) data;
				String keyStr = "status_code";
				int status_code = (Integer) dataHm.get(keyStr);
				Log.i(TAG, MSG + " status_code = " + status_code);

				keyStr = "status_reason";
				String statusReason = (String) dataHm.get(keyStr);
				if (status_code == 0) {
					// 登录成功
					BeanUser beanUser;
					keyStr = "User";
					Log.i(TAG, MSG + "免登陆返回数据" + keyStr);
					if (dataHm.containsKey(keyStr)) {
						Log.i(TAG, MSG + "免登陆返回数据" + keyStr);
						beanUser = (BeanUser) dataHm.get(keyStr);
						Log.i(TAG, MSG + "beanUser = " + beanUser.nickName + "yyoh ==> "
								+ BeanUser.yyoh);

						// Copies only _id and nickName into the existing OneHomeGlobals.userBean,
						// so that object must already exist.
						OneHomeGlobals.userBean._id = beanUser._id;
						// Restores the static token to the yyoh that goTo read from preferences,
						// before it is saved back.
						BeanUser.yyoh = yyoh;
						OneHomeGlobals.userBean.nickName = beanUser.nickName;
						SPUtils.setString(getContext(), "yyoh", BeanUser.yyoh);
						SPUtils.setInt(getContext(), "userId", OneHomeGlobals.userBean._id);
						SPUtils.setString(getContext(), "phone", phone);
						SPUtils.setString(getContext(), "prefixPhoneNum", prefixPhoneNum);

						upDataViewStart();
					}
				} else if (status_code == 10001) {
					// 10001 only shows a toast and other codes only log; neither branch navigates.
					ToastUtil.showShort("请注册账号");
				} else {
					Log.i(TAG, MSG + "加载数据失败!");
				}
			}
			break;
		case 1017:
			if ((data != null)) {
				final Map<String, Object> dataHm = (Map<String, Object>) data;
				String keyStr = "status_code";
				int status_code = (Integer) dataHm.get(keyStr);
				Log.i(TAG, MSG + " status_code = " + status_code);

				keyStr = "status_reason";
				String statusReason = (String) dataHm.get(keyStr);
				if (status_code == 0) {
					// 登录成功
					BeanUser beanUser;
					keyStr = "user";
					Log.i(TAG, MSG + "免登陆返回数据" + keyStr);
					if (dataHm.containsKey(keyStr)) {
						Log.i(TAG, MSG + "keyStr" + keyStr);
						beanUser = (BeanUser) dataHm.get(keyStr);

						Log.i(TAG, MSG + "beanUser = " + beanUser.nickName + "yyoh ==> "
								+ BeanUser.yyoh);
						// Unlike case 1013, the whole returned user replaces the global bean, and
						// its key is "user" in lower case.
						OneHomeGlobals.userBean = beanUser;
						BeanUser.yyoh = yyoh;
						
						SPUtils.setString(getContext(), "yyoh",
								BeanUser.yyoh);
						SPUtils.setInt(getContext(), "userId",
								OneHomeGlobals.userBean._id);
						SPUtils.setString(getContext(), "phone",
								phone);
						SPUtils.setString(getContext(),
								"prefixPhoneNum", prefixPhoneNum);

						// Navigation and push binding are both started; binding completes later
						// through the listener from getOnBindListener.
						upDataViewStart();
						bindBdPush();
					}

				} else {
					// A failed or null reply still leads to the world map.
					upDataViewStart();
				}
			} else {
				upDataViewStart();
			}
			break;
		default:
			break;
		}
	}

	@UiThread
	void upDataViewStart() {
		ENavigate.startWorldMapActivity(getContext());
		finish();
	}
	//--------------------------------------推送相关------------------------------------------
	protected void bindBdPush() {
		// The static listener is set before binding starts so it is in place when the bind result
		// arrives.
		ChatMessageReceiver.CurrentOnBindListener = getOnBindListener();
		BaiduPushUtil.startBindBdPush(SplashActivity.this);
	}

	protected ChatMessageReceiver.OnBindListener getOnBindListener() {
		return new ChatMessageReceiver.OnBindListener() {

			@Override
			public void onBindSuccess(String appId, String userId, String channelId) {
				final String MSG = "onBindSuccess()";
				Log.i(TAG, MSG);
				setBaiduTokenBackground(appId,userId,channelId);
			}

			@Override
			public void onBindFailed() {
				final String MSG = "onBindFailed()";
				Log.i(TAG, MSG);
				// Each failure starts binding again, with no limit on retries.
				BaiduPushUtil.startBindBdPush(SplashActivity.this);
			}
		};
	}

	/**
	 * Does nothing while OneHomeGlobals.userBean is null. Otherwise it sends the push userId and
	 * channelId with the session's yyoh, user _id and faceUrl, and stores all three push ids in
	 * EAPIConsts.ThirdPartyAppInfo.
	 */
	private void setBaiduTokenBackground(String appId, String userId, String channelId) {
		if (OneHomeGlobals.userBean != null) {
			ReqUtil.setBaiduToken(context, SplashActivity.this, BeanUser.yyoh, OneHomeGlobals.userBean._id, OneHomeGlobals.userBean.faceUrl, userId, channelId, null);
			// 记录百度推送的参数！！！

			EAPIConsts.ThirdPartyAppInfo.BaiduPushClientAppId = appId;
			EAPIConsts.ThirdPartyAppInfo.BaiduPushClientUserId = userId;
			EAPIConsts.ThirdPartyAppInfo.BaiduPushClientChannelId = channelId;

			Log.e("tzy-sp", "百度回调 得到的三个参数：" + appId + " , " + userId + " , " + channelId);
		}
	}
}
