/*
 * Lets the user pick a place from a history tab, a favorites tab shown only to a logged-in user,
 * or keyword autocomplete results. The pick is then either returned to the calling activity
 * (isForResult) or opened on a label screen. Requests go out through ReqUtil with this activity as
 * the IBindData callback, and bindData handles the replies by numeric tag: 1003 autocomplete, 1004
 * place details, 1008 collect and history lists, 1009 history recorded, 1006 and 1012 favorite
 * removed, 1010 history cleared. A tapped search or history place travels 1004 then 1009: the
 * details fill its coordinates and the shared param and passName fields, the pick is recorded, and
 * the 1009 reply finishes the activity or navigates. curLvDataType tracks the active tab and
 * decides which list a row position refers to, while local database tables keyed by IMEI mirror
 * the server lists.
 */
package me.onehome.map.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.OneHomeGlobals;
import me.onehome.map.R;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.model.AddressBase;
import me.onehome.map.model.AddressNode;
import me.onehome.map.model.HouseMini;
import me.onehome.map.model.Scenic;
import me.onehome.map.navigate.ENavigate;
import me.onehome.map.ui.adapter.AddressResultListViewAdapter2;
import me.onehome.map.ui.adapter.AddressResultListViewAdapter3;
import me.onehome.map.utils.KeyboardUtils;
import me.onehome.map.utils.common.SearchActivityManager;
import me.onehome.map.utils.common.SoftInputUtils;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;
import me.onehome.map.utils.string.StringUtils;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.main_search_activity)
public class MainSearchActivity extends BaseActivity implements
		IBindData {

	public static final String TAG = "MainSearchActivity";
	
	/**
	 * Set only in init, so getContext returns null for anything that runs before the views are
	 * bound.
	 */
	Activity context;
	@Override
	Activity getContext() {
		return context;
	}

	@ViewById
	Button btn_login;
	@ViewById
	LinearLayout user_login;
	@ViewById
	LinearLayout ll_progressbar;
	
	@ViewById
	LinearLayout ll_clear_editor;
	
	@ViewById
	EditText search_edit;
	
	@ViewById
	ListView searchResultLv;
	/**
	 * Backs searchResultLv, the autocomplete result list. addressResultListViewAdapter2 backs
	 * addressResultLv, which shows the history or collect tab.
	 */
	AddressResultListViewAdapter3 searchResultListViewAdapter;
	
	@ViewById
	ImageView backtrack;
	
	@ViewById
	ListView addressResultLv;

	AddressResultListViewAdapter2 addressResultListViewAdapter2;

    /**
     * Flattened row list for searchResultLv: every autocomplete result first, then the
     * political/geocode subset again. mOnItemSerchClickListener reads tap positions from it, so it
     * must be rebuilt in the same order whenever the search adapter's lists are set.
     */
    ArrayList<AddressBase> listBase; //同时显示的数据

	CollectLocationDBManager collectLocationDBManager;
	
	/**
	 * Favorites in reverse local query order. It is refilled from the local table on tab switches
	 * and after deletions, and from a 1008 reply only while the collect tab is inactive.
	 */
	ArrayList<AddressBase> collectAddressBaseList;
	
	HistoryLocationDBManager historyLocationDBManager;
	
	/**
	 * History rows. In result mode the "我的位置" node is placed at index 0 each time the list is
	 * rebuilt, so row positions include it.
	 */
	ArrayList<AddressBase> historyAddressBaseList;
	
	/**
	 * Latest autocomplete results from a 1003 reply. It stays null until the first reply, and the
	 * null checks before use rely on that.
	 */
	ArrayList<AddressBase> searchAddressBaseList;

	@ViewById
	LinearLayout tabLl;
	
	@ViewById
	LinearLayout clearLl;
	@ViewById
	LinearLayout historyLl;
	@ViewById
	LinearLayout collectLocationLl;
	
	@ViewById
	TextView historyTitleTv;
	@ViewById
	TextView collectTitleTv;
	
	@ViewById
	View collectLineView;
	@ViewById
	View historyLineView;
	
	int tabTitileCheckedColor;
	int tabTitileDefaultColor;
	
	int tabLineCheckedColor;
	int tabLineDefaultColor;
	
	/**
	 * curLvDataType holds one of these values. It selects which list a row of addressResultLv
	 * indexes and which tab's data comes back when the search text is cleared.
	 */
	int TYPE_LISTVIEW_DATA_HISTORY = 1;
	int TYPE_LISTVIEW_DATA_COLLECT = 2;
	int TYPE_LISTVIEW_DATA_SEARCH = 3;
	
	int curLvDataType = TYPE_LISTVIEW_DATA_HISTORY;
	
	String IMEI;
	/**
	 * The "我的位置" row. Its coordinates come from the last known fix at init, are sent with every
	 * autocomplete query, and are used directly when the row is tapped outside result mode.
	 */
	AddressNode myLocationAddressNode;

	
	/**
	 * startStr and endStr are the titles already chosen for the route. A history pick in result
	 * mode is refused when it equals either one.
	 */
	@Extra
	String startStr;
	@Extra
	String endStr;
	
	/**
	 * True when a caller waits for a picked AddressBase under the "addressBase" extra. False means
	 * picks open the label screen.
	 */
	@Extra
	boolean isForResult;
	
	@AfterViews
	void init(){
		context = this;
		// Registering here lets backtrack close every registered search screen at once when not in
		// result mode.
		SearchActivityManager.getMyActivityManager().addActivity(this);
		IMEI = App.getApp().getAppData().IMEI;
		
		// One dark blue value serves both the selected tab title and its underline. An unselected
		// tab gets grey text and no underline.
		tabTitileCheckedColor = tabLineCheckedColor = getContext().getResources().getColor(R.color.dark_blue);
		tabTitileDefaultColor = Color.parseColor("#666666");
		tabLineDefaultColor = Color.TRANSPARENT;
		

		myLocationAddressNode = new AddressNode();
		myLocationAddressNode.name = "我的位置";
		
		listBase = new ArrayList<>();
		
		collectLocationDBManager = CollectLocationDBManager.getInstance(getContext());
		// The query result is cast to ArrayList and reversed in place, so rows show in the
		// opposite order to the table query.
		collectAddressBaseList = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
		Collections.reverse(collectAddressBaseList);
		
		historyLocationDBManager = HistoryLocationDBManager.getInstance(getContext());
		historyAddressBaseList = (ArrayList<AddressBase>) historyLocationDBManager.query(IMEI);
		Collections.reverse(historyAddressBaseList);
		
		
		// Both adapters start with no data. The star listener lets favorite removals from the tab
		// list come back to this activity.
		addressResultListViewAdapter2 = new AddressResultListViewAdapter2(getContext(), null);
		addressResultListViewAdapter2.onCollectListener = onCollectListener;
		
		searchResultListViewAdapter = new AddressResultListViewAdapter3(getContext(), null);
		searchResultLv.setAdapter(searchResultListViewAdapter);
		searchResultLv.setOnItemClickListener(mOnItemSerchClickListener);
		
		addressResultLv.setAdapter(addressResultListViewAdapter2);
		addressResultLv.setOnItemClickListener(mOnItemClickListener);
		
		// 设置onTouch监听
		addressResultLv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work while the keyboard is hidden.
				SoftInputUtils.hideSoft(v);
				return false;
			}
		});
		
		// Starts on the history tab. This also sends the 1008 request that loads both lists from
		// the server.
		historyListAdd();
		
		  // 获取实例
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		
		// 网络定位，间隔1000毫秒、15米
		mLocationManagerProxy.requestLocationData(
                "lbs", 1000, 15, null);
		// Turns on GPS alongside the network updates requested above. The updates run until
		// onDestroy destroys the proxy.
		mLocationManagerProxy.setGpsEnable(true);

        // 获取最近一次的定位结果
        AMapLocation amapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
        // An error code of 0 means the fix is usable. Otherwise the node keeps the coordinates it
        // was created with.
        if(amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0){
        	myLocationAddressNode.latitude = amapLocation.getLatitude();//获取纬度
        	myLocationAddressNode.longitude = amapLocation.getLongitude();//获取经度
        }
        
        
        // Pressing Go on the keyboard picks the first autocomplete result, as if its row were
        // tapped, and requests its details (reply 1004). Nothing happens when no results have
        // arrived yet.
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch(actionId) {
                case EditorInfo.IME_ACTION_GO:
                	if(searchAddressBaseList != null && searchAddressBaseList.size() > 0){
                		AddressBase addressBase = searchAddressBaseList.get(0);
                		checkedAddressBase = addressBase;
                		
                		showLoadingDialog("", false, null);
    					ReqUtil.getAddressDetailsByPlaceid(getContext(), MainSearchActivity.this, ((AddressNode) addressBase).place_id, null);
                	}
                    break;
				}
				// The keyboard is hidden for any editor action. Returning false leaves the default
				// action handling in place.
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive())
				{
					//关闭软键盘
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				return false;
			}
        }
        );
	}

	@Override
	protected void onDestroy() {
		// Stops the location updates requested in init.
		mLocationManagerProxy.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the collect tab from the local table when it is the active tab, for example
		// after coming back from the login screen.
		if(curLvDataType == TYPE_LISTVIEW_DATA_COLLECT){
			CollectLocationResume();
		}


	}
	
	/**
	 * Makes the same tab switch as collectLocationLl but does not change the login prompt's
	 * visibility. When logged out it only hides the list.
	 */
	void CollectLocationResume(){
		if(OneHomeGlobals.userBean != null){
			SoftInputUtils.hideSoft(collectLocationLl);
			curLvDataType = TYPE_LISTVIEW_DATA_COLLECT;
			
			historyTitleTv.setTextColor(tabTitileDefaultColor);
			historyLineView.setBackgroundColor(tabLineDefaultColor);
			collectTitleTv.setTextColor(tabTitileCheckedColor);
			collectLineView.setBackgroundColor(tabLineCheckedColor);
			
			clearLl.setVisibility(View.GONE);

			collectAddressBaseList = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
			Collections.reverse(collectAddressBaseList);
			
			listViewSetCollectData();

			user_login.setVisibility(View.GONE);
		}else{
			SoftInputUtils.hideSoft(collectLocationLl);
			curLvDataType = TYPE_LISTVIEW_DATA_COLLECT;
			
			historyTitleTv.setTextColor(tabTitileDefaultColor);
			historyLineView.setBackgroundColor(tabLineDefaultColor);
			collectTitleTv.setTextColor(tabTitileCheckedColor);
			collectLineView.setBackgroundColor(tabLineCheckedColor);
			
			clearLl.setVisibility(View.GONE);
			collectAddressBaseList = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
			Collections.reverse(collectAddressBaseList);
			
			addressResultLv.setVisibility(View.GONE);
		}
	}
	void listViewSetCollectData(){
		boolean isShowCollect = true;
		listViewSetCollData(collectAddressBaseList, isShowCollect);
	}
	
	/**
	 * Puts the given list into the tab adapter and passes the flag on as its isShowCollect, then
	 * redraws.
	 */
	void listViewSetCollData(ArrayList<AddressBase> addressBaseList, boolean isShowCollect){
		addressResultListViewAdapter2.setListAddressBase(addressBaseList);
		addressResultListViewAdapter2.isShowCollect = isShowCollect;
		addressResultListViewAdapter2.notifyDataSetChanged();
	}
	
	/**
	 * Does not touch the list itself. Through listViewSetData it asks the server for both lists,
	 * and the 1008 reply shows history if that tab is still active.
	 */
	void listViewSetHistoryData(){
		boolean isShowCollect = false;
		listViewSetData(historyAddressBaseList, isShowCollect);
	}
	
	/**
	 * Swaps the tab UI for the result list: the tab bar and the tab list hide and searchResultLv
	 * shows.
	 */
	void listViewSetSearchData(String specialStr){
		boolean isShowCollect = false;
		listViewSetSearchResultData(searchAddressBaseList, isShowCollect, specialStr);
		tabLl.setVisibility(View.GONE);
		addressResultLv.setVisibility(View.GONE);
		searchResultLv.setVisibility(View.VISIBLE);
	}

	/**
	 * Both parameters are ignored. The only effect is the server request whose reply arrives as
	 * tag 1008.
	 */
	void listViewSetData(ArrayList<AddressBase> addressBaseList, boolean isShowCollect){
		ReqUtil.getMapCollectAndHistory(getContext(), MainSearchActivity.this, App.getApp().getAppData().IMEI, null);
	}
	/**
	 * An empty filtered string leaves the adapter and listBase untouched. For example, results
	 * [A(political, geocode), B(establishment)] give searchBaseList [A] and listBase [A, B, A], so
	 * a tap at position 2 resolves to A.
	 */
	void listViewSetSearchResultData(ArrayList<AddressBase> addressBaseList, boolean isShowCollect, String specialStr){
		final String MSG = "listViewSetSearchResultData()";
		if(specialStr.equals("")){

		}else{
			ArrayList<AddressBase> searchBaseList = new ArrayList<>();
			for (int i = 0; i < addressBaseList.size(); i++) {
				AddressNode addressNode = (AddressNode) addressBaseList.get(i);
				String addressStr = addressBaseList.get(i).toString();
				Log.i(TAG, "addressStr==>" + addressNode.toString() + "数组是==>" + Arrays.toString(addressNode.types));
				// The match is a substring test on the joined array text, and both words must
				// appear. A null types array becomes "null", which never matches.
				if (Arrays.toString(addressNode.types).contains("political") && Arrays.toString(addressNode.types).contains("geocode")) {
					Log.i(TAG, "addressStr包含的值==>" + addressNode.toString() + "数组是==>" + Arrays.toString(addressNode.types));
					searchBaseList.add(addressNode);
					Log.i(TAG, MSG + searchBaseList.toString());
				}
			}

			// listBase is cleared and refilled rather than replaced, and its order must match the
			// rows the adapter builds from the two lists passed next.
			listBase.clear();
			listBase.addAll(addressBaseList);
			listBase.addAll(searchBaseList);

			searchResultListViewAdapter.setListAddressBase(addressBaseList, searchBaseList);
			searchResultListViewAdapter.isShowCollect = isShowCollect;
			searchResultListViewAdapter.specialStr = specialStr;
			searchResultListViewAdapter.notifyDataSetChanged();
		}


	}

	/**
	 * In result mode only this screen closes and the caller gets no result. Otherwise every
	 * activity registered with SearchActivityManager is finished.
	 */
	@Click
	void backtrack(){
		KeyboardUtils.hideSoft(backtrack);
		if(isForResult){
			finish();
		}else{
			SearchActivityManager.finishAllActivity();
		}
	}

	@Click
	void ll_clear_editor(){
		search_edit.setText("");
	}


	/**
	 * Startup variant of historyLl. It selects the history tab and loads data but leaves list
	 * visibility and the login prompt as they are.
	 */
	void historyListAdd(){
		SoftInputUtils.hideSoft(historyLl);
		curLvDataType = TYPE_LISTVIEW_DATA_HISTORY;
		
		historyTitleTv.setTextColor(tabTitileCheckedColor);
		historyLineView.setBackgroundColor(tabLineCheckedColor);
		collectTitleTv.setTextColor(tabTitileDefaultColor);
		collectLineView.setBackgroundColor(tabLineDefaultColor);

		clearLl.setVisibility(View.VISIBLE);

		// In result mode the list is rebuilt at once from the local table with "我的位置" first, so
		// rows can be tapped before the 1008 reply replaces it.
		if(isForResult){
			SoftInputUtils.hideSoft(historyLl);
			historyAddressBaseList = (ArrayList<AddressBase>) historyLocationDBManager.query(IMEI);
			Collections.reverse(historyAddressBaseList);
			historyAddressBaseList.add(0, myLocationAddressNode);
		}
		
		listViewSetHistoryData();
	}
	
	/**
	 * Tapping the history tab always shows the tab list and hides the login prompt, since history
	 * needs no login.
	 */
	@Click
	void historyLl(){
		addressResultLv.setVisibility(View.VISIBLE);
		SoftInputUtils.hideSoft(historyLl);
		curLvDataType = TYPE_LISTVIEW_DATA_HISTORY;
		
		historyTitleTv.setTextColor(tabTitileCheckedColor);
		historyLineView.setBackgroundColor(tabLineCheckedColor);

		user_login.setVisibility(View.GONE);

		collectTitleTv.setTextColor(tabTitileDefaultColor);
		collectLineView.setBackgroundColor(tabLineDefaultColor);
		
		clearLl.setVisibility(View.VISIBLE);
		
		if(isForResult){
			SoftInputUtils.hideSoft(historyLl);
			historyAddressBaseList = (ArrayList<AddressBase>) historyLocationDBManager.query(IMEI);
			Collections.reverse(historyAddressBaseList);
			historyAddressBaseList.add(0, myLocationAddressNode);
		}
		
		listViewSetHistoryData();
	}
	
	@Click
	void btn_login(){
		ENavigate.startResultLoginActivity(this);
	}

	/**
	 * With a user logged in, favorites come from the local table. Otherwise the list hides and the
	 * login prompt shows. Either way the tab is marked active, so onResume reloads it after a
	 * login.
	 */
	@Click
	void collectLocationLl(){
		if(OneHomeGlobals.userBean != null){
			SoftInputUtils.hideSoft(collectLocationLl);
			curLvDataType = TYPE_LISTVIEW_DATA_COLLECT;
			
			historyTitleTv.setTextColor(tabTitileDefaultColor);
			historyLineView.setBackgroundColor(tabLineDefaultColor);
			collectTitleTv.setTextColor(tabTitileCheckedColor);
			collectLineView.setBackgroundColor(tabLineCheckedColor);
			
			clearLl.setVisibility(View.GONE);

			collectAddressBaseList = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
			Collections.reverse(collectAddressBaseList);
			
			listViewSetCollectData();

			user_login.setVisibility(View.GONE);
		}else{
			SoftInputUtils.hideSoft(collectLocationLl);
			curLvDataType = TYPE_LISTVIEW_DATA_COLLECT;
			
			historyTitleTv.setTextColor(tabTitileDefaultColor);
			historyLineView.setBackgroundColor(tabLineDefaultColor);
			collectTitleTv.setTextColor(tabTitileCheckedColor);
			collectLineView.setBackgroundColor(tabLineCheckedColor);
			
			clearLl.setVisibility(View.GONE);
			
			user_login.setVisibility(View.VISIBLE);
		    collectAddressBaseList = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
			Collections.reverse(collectAddressBaseList);
			addressResultLv.setVisibility(View.GONE);

		}
	}

	// 清空地理编辑历史记录
	@Click
	void clearLl(){
		// Only the request is sent here. The local table and the list are cleared in the 1010
		// reply, so this redraw still shows the old rows.
		ReqUtil.emptyMapHistory(getContext(), this, IMEI, null);
		addressResultListViewAdapter2.notifyDataSetChanged();
	}
	
	@UiThread
	void closeHideSoft(){
		SoftInputUtils.hideSoft(searchResultLv);
	}

	AddressBase checkedAddressBase;

	/**
	 * Positions index listBase, the combined list, not searchAddressBaseList. The details reply
	 * 1004 then records and opens the place.
	 */
	AdapterView.OnItemClickListener mOnItemSerchClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			checkedAddressBase = listBase.get(position); //多个地址list，组合为一个list。
			
			closeHideSoft();
			showLoadingDialog("", false, null);

			ReqUtil.getAddressDetailsByPlaceid(getContext(), MainSearchActivity.this, ((AddressNode) checkedAddressBase).place_id, null);
		}
	};

	/**
	 * Set by onCollectListener before a delete request, so the 1006 or 1012 reply knows which
	 * local favorite row to remove. onCollectType records which of the three kinds it was.
	 */
	AddressBase onCollectAddressBase;
	int onCollectType;
	public final int ONCOLLECT_TYPE_HOUSE_MINI = 1;
	public final int ONCOLLECT_TYPE_ADDRESS_NODE = 0;
	public final int ONCOLLECT_TYPE_ADDRESS_SCENIC = 2;

	/**
	 * Handles taps on the tab list (addressResultLv). In result mode a pick is returned to the
	 * caller; otherwise it is opened on the label screen, directly or after a details lookup.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final String MSG = "onItemClick";
			if (isForResult) {

				// Which list the position refers to is chosen from the filtered text, not the
				// active tab. Non-empty text means a row of searchAddressBaseList once the results
				// have replaced this list (listViewSetSearchData hides it); until then the row is
				// the tab's.
				String specialStr = StringUtils.specialFilter(search_edit.getText().toString());
				if (StringUtils.isEmpty(specialStr) || addressResultLv.getVisibility() == View.VISIBLE) {
					if (curLvDataType == TYPE_LISTVIEW_DATA_HISTORY) {
					/*
					判断 起点 和 终点 是否相同。
					 */
						if (!startStr.equals(historyAddressBaseList.get(position).getTitle()) &&
								!endStr.equals(historyAddressBaseList.get(position).getTitle()))
						{
							AddressBase addressBase = historyAddressBaseList.get(position);
							Intent intent = new Intent();
							intent.putExtra("addressBase", addressBase);
							setResult(RESULT_OK, intent);
							finish();
						} else
							{
							ToastUtil.showShort("亲,起点和终点不能相同哦!");
							}
					} else if (curLvDataType == TYPE_LISTVIEW_DATA_COLLECT) {
						// Favorites are returned without the start and end equality check that
						// history rows get.
						AddressBase addressBase = collectAddressBaseList.get(position);
						Intent intent = new Intent();
						intent.putExtra("addressBase", addressBase);
						setResult(RESULT_OK, intent);
						Log.i(TAG, MSG + "起点数据4==>" + startStr + "终点数据==>" + endStr);
						finish();
					}
				} else {
					// A search row is returned at once and also recorded in history with the
					// current bounds fields. The activity finishes without waiting for the 1009
					// reply.
					checkedAddressBase = searchAddressBaseList.get(position);
					Intent intent = new Intent();
					intent.putExtra("addressBase", checkedAddressBase);
					setResult(RESULT_OK, intent);
					Log.i(TAG, MSG + "起点数据6==>" + startStr + "终点数据==>" + endStr);
					ReqUtil.addMapHistory(getContext(), MainSearchActivity.this, searchType, northlat, northlng, southlat, southlng, checkedAddressBase, null);
					finish();
				}

			} else {
				// Shown for every tap outside result mode. bindData dismisses it when a reply
				// arrives, and the direct-launch paths dismiss it themselves before navigating.
				showLoadingDialog("", false, null);

				String specialStr = StringUtils.specialFilter(search_edit.getText().toString());
				// As above: until the search results replace this list, the row is the tab's.
				if (StringUtils.isEmpty(specialStr) || addressResultLv.getVisibility() == View.VISIBLE) {
					// A spot in the history tab (any entry the history reply made a Scenic) opens
					// as a spot of the collect tab does.
					if (curLvDataType == TYPE_LISTVIEW_DATA_HISTORY && !(historyAddressBaseList.get(position) instanceof Scenic)) {
						checkedAddressBase = historyAddressBaseList.get(position);
						// "我的位置" has no place_id lookup. Its own coordinates go straight into the
						// label screen's param, and the place is not recorded in history.
						if (checkedAddressBase.getTitle().equals("我的位置")) {
							AddressNode addressNode = (AddressNode) checkedAddressBase;
							String passName = addressNode.getTitle();
							JSONObject param = new JSONObject();
							JSONObject addressJo = new JSONObject();
							try {
								// 地点名称(如交大)
								addressJo.put("name", addressNode.getTitle());
								addressJo.put("place_id", addressNode.place_id);
								addressJo.put("formatted_address", addressNode.formatted_address);
								addressJo.put("latitude", addressNode.latitude);
								addressJo.put("longitude", addressNode.longitude);
								Log.i(TAG, MSG + " latitude = " + addressNode.latitude + " longitude = " + addressNode.longitude);
								JSONArray placesJa = new JSONArray();
								placesJa.put(addressJo);
								// param has index 0, one place, and the user's coordinates at the
								// top level, the same layout the 1004 branch builds.
								param.put("index", 0);
								param.put("places", placesJa);
								param.put("latitude", addressNode.latitude);
								param.put("longitude", addressNode.longitude);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dismissLoadingDialog();
							ENavigate.startLabelActivity(getContext(), passName, param.toString(), checkedAddressBase);
						} else {
							// Any other history place needs its details first: reply 1004 fills
							// its coordinates, and then 1009 opens it.
							ReqUtil.getAddressDetailsByPlaceid(getContext(), MainSearchActivity.this, ((AddressNode) checkedAddressBase).place_id, null);
						}

					} else if (curLvDataType == TYPE_LISTVIEW_DATA_COLLECT || curLvDataType == TYPE_LISTVIEW_DATA_HISTORY) {

						// Reaching here means a collect row, or a history row that is a Scenic.
						checkedAddressBase = (curLvDataType == TYPE_LISTVIEW_DATA_COLLECT ? collectAddressBaseList : historyAddressBaseList).get(position);

						if (checkedAddressBase instanceof AddressNode) {
							// Only collect rows reach this branch with an AddressNode, because
							// non-Scenic history rows take the branch above. The re-read therefore
							// returns the same item.
							checkedAddressBase = collectAddressBaseList.get(position);
							ReqUtil.getAddressDetailsByPlaceid(getContext(), MainSearchActivity.this, ((AddressNode) checkedAddressBase).place_id, null);

						} else if (checkedAddressBase instanceof HouseMini) {
							// These are locals that shadow the passName and param fields, because
							// a house opens directly and never goes through the 1009 reply.
							String passName = "";
							JSONObject param = new JSONObject();
							JSONObject addressJo = new JSONObject();
							try {
								HouseMini houseMini = (HouseMini) checkedAddressBase;

								// 地点名称(如交大)
								passName = houseMini.getTitle();

								addressJo.put("index", 1);
								addressJo.put("id", houseMini.id);
								addressJo.put("title", houseMini.getTitle());
								addressJo.put("pricePerNight", houseMini.pricePerNight);
								addressJo.put("street", houseMini.street);
								addressJo.put("latitude", houseMini.latitude);
								addressJo.put("longitude", houseMini.longitude);
								addressJo.put("newUrl", houseMini.newUrl);
								JSONArray placesJa = new JSONArray();
								placesJa.put(addressJo);
								param.put("index", 0);
								param.put("places", placesJa);
								param.put("type", "house");

								// The user's location is added only when the last fix reports
								// error code 0. Otherwise param has no top-level coordinates.
								AMapLocation amapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
								if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
									param.put("latitude", amapLocation.getLatitude());
									param.put("longitude", amapLocation.getLongitude());
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							dismissLoadingDialog();
							ENavigate.startLabelActivity(getContext(), passName, param.toString(), checkedAddressBase);
						} else if(checkedAddressBase instanceof Scenic){
							// These assign the fields, not locals, because a history Scenic opens
							// from the 1009 reply, which reads passName and param.
							passName = "";
							param = new JSONObject();
							JSONObject addressJo = new JSONObject();
							try {
								Scenic scenic = (Scenic) checkedAddressBase;

								// 地点名称(如交大)
								passName = scenic.getTitle();

								addressJo.put("id", scenic.id);
								addressJo.put("type", "scenic");
								addressJo.put("name", scenic.name);
								addressJo.put("cityName", scenic.cityName);
								addressJo.put("mark", scenic.mark);
								addressJo.put("rank", scenic.rank);
								addressJo.put("address", scenic.address);
								addressJo.put("newUrl", scenic.newUrl);
								addressJo.put("latitude", scenic.latitude);
								addressJo.put("longitude", scenic.longitude);
								JSONArray placesJa = new JSONArray();
								placesJa.put(addressJo);
								param.put("places", placesJa);
								param.put("type", "scenic");
								AMapLocation amapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
								if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
									param.put("latitude", amapLocation.getLatitude());
									param.put("longitude", amapLocation.getLongitude());
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							dismissLoadingDialog();
							// From the history tab the spot is recorded first; the record's reply (1009) opens it
							// with passName and param.
							if (curLvDataType == TYPE_LISTVIEW_DATA_HISTORY)
								ReqUtil.addMapHistory(getContext(), MainSearchActivity.this, searchType, 0, 0, 0, 0, checkedAddressBase, null);
							else
								ENavigate.startLabelActivity(getContext(), passName, param.toString(), checkedAddressBase);
						}

					}
				} else {
					// A search row outside result mode goes through the same 1004 then 1009 path
					// as the Go key.
					checkedAddressBase = searchAddressBaseList.get(position);
					ReqUtil.getAddressDetailsByPlaceid(getContext(), MainSearchActivity.this, ((AddressNode) checkedAddressBase).place_id, null);
				}

			}
		}
	};

	/**
	 * Called by the tab adapter to remove a favorite. The server id is read from the local
	 * favorite row, found by house id, place_id or spot id, and the delete request's reply arrives
	 * as 1006 for houses and places or 1012 for spots.
	 */
	AddressResultListViewAdapter2.OnCollectListener onCollectListener = new AddressResultListViewAdapter2.OnCollectListener() {
		
		@Override
		public void onCollect(AddressBase addressBase) {		
			onCollectAddressBase = addressBase;
			
			if(addressBase instanceof HouseMini){
				onCollectType = ONCOLLECT_TYPE_HOUSE_MINI;
				long id = ((HouseMini) addressBase).id;
				HouseMini houseMini = collectLocationDBManager.queryHouseMini(IMEI, id);

				ReqUtil.deleteMapCollect(getContext(), MainSearchActivity.this, houseMini.serverDatabaseId+"", null);
				
			}else if(addressBase instanceof AddressNode){
				onCollectType = ONCOLLECT_TYPE_ADDRESS_NODE;
				String place_id = ((AddressNode)addressBase).place_id;
				AddressNode addressNode = collectLocationDBManager.queryAddressNode(IMEI, place_id);
				
				ReqUtil.deleteMapCollect(getContext(), MainSearchActivity.this, addressNode.serverDatabaseId+"", null);
			}else if(addressBase instanceof Scenic){
				final String MSG = "删除景点";
				onCollectType = ONCOLLECT_TYPE_ADDRESS_SCENIC;
				String secnic_id = ((Scenic)addressBase).id+"";
				Scenic scenic= collectLocationDBManager.queryScenicById(IMEI, secnic_id);

				// Only the spot removal shows a loading dialog. bindData dismisses it when the
				// 1012 reply arrives.
				showLoadingDialog("", false, null);
				Log.i(TAG, MSG + "secnic_id==>" + secnic_id+ "serverDatabaseId==>" + scenic.serverDatabaseId + "title==>" + scenic.getTitle());
				ReqUtil.deleteViewPointCollect(getContext(), MainSearchActivity.this, scenic.serverDatabaseId+"", null);
			}
		}
	};

	@AfterTextChange(R.id.search_edit)
	void searchCityAfterTextChange(){
		// Shown on every text change. Each path below hides it, except a sent request, whose 1003
		// reply hides it.
		ll_progressbar.setVisibility(View.VISIBLE);

		// An empty field restores the active tab: history triggers a new 1008 request, favorites
		// are shown from the list in memory, and the clear-history bar shows only on the history
		// tab.
		if(search_edit.getText().toString().equals("")){
			ll_clear_editor.setVisibility(View.GONE);
			if(curLvDataType == TYPE_LISTVIEW_DATA_HISTORY){
				listViewSetHistoryData();
			}else if(curLvDataType == TYPE_LISTVIEW_DATA_COLLECT){
				listViewSetCollectData();
			}
			tabLl.setVisibility(View.VISIBLE);

			if(curLvDataType == TYPE_LISTVIEW_DATA_HISTORY){
				clearLl.setVisibility(View.VISIBLE);
			}else if(curLvDataType == TYPE_LISTVIEW_DATA_COLLECT){
				clearLl.setVisibility(View.GONE);
			}

			// Logged in, the tab list shows for either tab. Logged out, history still shows the
			// list while the collect tab shows the login prompt instead.
			if (OneHomeGlobals.userBean != null) {
				ll_progressbar.setVisibility(View.GONE);
				addressResultLv.setVisibility(View.VISIBLE);
				searchResultLv.setVisibility(View.GONE);
				user_login.setVisibility(View.GONE);
			}
			else if(curLvDataType == TYPE_LISTVIEW_DATA_HISTORY){
				ll_progressbar.setVisibility(View.GONE);
				addressResultLv.setVisibility(View.VISIBLE);
				searchResultLv.setVisibility(View.GONE);
				user_login.setVisibility(View.GONE);

			}else if(curLvDataType == TYPE_LISTVIEW_DATA_COLLECT){
				ll_progressbar.setVisibility(View.GONE);
				addressResultLv.setVisibility(View.GONE);
				searchResultLv.setVisibility(View.GONE);
				user_login.setVisibility(View.VISIBLE);
			}


		}else{
			clearLl.setVisibility(View.GONE);
			user_login.setVisibility(View.GONE);
			ll_clear_editor.setVisibility(View.VISIBLE);

			// The user's coordinates go to the autocomplete query as strings. Before a fix they
			// are whatever the node was created with.
			String myLatitude = myLocationAddressNode.latitude+"";
			String myLongitude = myLocationAddressNode.longitude+"";
			String keyword = search_edit.getText().toString();
			String specialStr = StringUtils.specialFilter(keyword.toString());
			Log.i("tagg", "过滤前" + keyword + "设置关键词搜索过滤===>" + specialStr);

			// The filter can strip the whole keyword. In that case no request is sent, the progress
			// bar goes and earlier results are cleared.
			if(!StringUtils.isEmpty(specialStr)){
				// The reply arrives as tag 1003, and bindData drops it if the field has been
				// emptied meanwhile.
				ReqUtil.queryAutoComplete(getContext(), MainSearchActivity.this, specialStr, myLatitude, myLongitude, null);
			}else{
				ll_progressbar.setVisibility(View.GONE);
				if(searchAddressBaseList != null && searchAddressBaseList.size() != 0){
					searchAddressBaseList.clear();
					searchResultListViewAdapter.setListAddressBase(null, null);
					searchResultListViewAdapter.notifyDataSetChanged();
				}
			}

		}

	}

    /**
     * Shared with bindData: the 1004 branch and a history Scenic tap write these, and the 1009
     * reply reads them to open the label screen.
     */
    String passName = "";
	JSONObject param;
    /**
     * param starts as an empty object, so the 1009 reply can call toString even if nothing has
     * filled it.
     */
    public MainSearchActivity(){
        super();
        param = new JSONObject();
		passName = "";
    }
	/**
	 * These stay zero until a 1004 reply sets them and are then kept across lookups. The
	 * search-list paths send whatever they hold.
	 */
	double northlat = 0, northlng = 0, southlat = 0, southlng = 0;
	/**
	 * 0 when the looked-up place's types contain both "political" and "geocode", otherwise 1. It
	 * is set by the 1004 reply and sent with every history record.
	 */
	int searchType;
	/**
	 * One instance reused across lookups: its corner fields keep their last values when a 1004
	 * reply omits a corner.
	 */
	AddressNode addressNodeLn = new AddressNode();

	@Override
	public void bindData(int tag, Object object) {
		final String MSG = "bindData() ";
		Log.i(TAG, MSG);
		// Every reply first dismisses the loading dialog, whatever its tag.
		dismissLoadingDialog();
		switch (tag) {
			case 1008: // 获取收藏和历史记录
				if (object != null) {
					// Each branch unboxes status_code as an Integer, so the reply map must contain
					// it. Only 1006 checks for the key first.
					Map<String, Object> dataHm = (Map<String, Object>) object;
					int status_code = (Integer) dataHm.get("status_code");
					Log.i(TAG, MSG+" status_code = "+status_code);
					Log.i(TAG, " object = "+object.toString());
					String statusReason = (String) dataHm.get("status_reason");
					if(status_code == 0){
						final String CollectList = "CollectList";
						// An open collect tab shows and taps the local table's list, which stays.
						if(dataHm.containsKey(CollectList) && curLvDataType != TYPE_LISTVIEW_DATA_COLLECT){
							collectAddressBaseList = (ArrayList<AddressBase>) dataHm.get(CollectList);
						}
						
						final String HistoryList = "HistoryList";
						if(dataHm.containsKey(HistoryList)){
							// History is replaced whenever the key is present, and in result mode
							// "我的位置" goes first afterwards so row positions line up with the
							// result-mode tap code.
							historyAddressBaseList = (ArrayList<AddressBase>) dataHm.get(HistoryList);
						}
						if(isForResult){
							historyAddressBaseList.add(0,myLocationAddressNode);
						}
						
						// The history list is shown only while its tab is still the active one.
						if(curLvDataType != TYPE_LISTVIEW_DATA_HISTORY) break;
						addressResultListViewAdapter2.setListAddressBase(historyAddressBaseList);
						addressResultListViewAdapter2.isShowCollect = false;
						addressResultListViewAdapter2.notifyDataSetChanged();
					}else{
						ToastUtil.showShort("status_code = "+status_code+" status_reason = "+statusReason);
					}
				}
				break;
				
				case 1009: //历史地点添加成功
					if (object != null) {
						Map<String, Object> dataHm = (Map<String, Object>) object;
						int status_code = (Integer) dataHm.get("status_code");
						Log.i(TAG, MSG+" status_code = "+status_code);
						String statusReason = (String) dataHm.get("status_reason");
						if(status_code == 0){
							final String historyIdKey = "historyId";
							if(dataHm.containsKey(historyIdKey)){
								long historyId = (Long) dataHm.get(historyIdKey);
								// The server's new history id is stored on the picked item before
								// it is written locally.
								checkedAddressBase.serverDatabaseId = String.valueOf(historyId);
								// Delete then insert moves the entry's local row instead of
								// duplicating it. The list step below likewise moves the item to
								// index 0, using AddressBase equality for the removal.
								historyLocationDBManager.delete(IMEI, checkedAddressBase);
								historyLocationDBManager.insert(IMEI, checkedAddressBase);

								historyAddressBaseList.remove(checkedAddressBase);
								historyAddressBaseList.add(0, checkedAddressBase);
								addressResultListViewAdapter2.notifyDataSetChanged();

							}
												
						}


						// This runs for any non-null reply, even a failed status. In result mode
						// the pick is returned; otherwise the label screen opens with the current
						// passName and param.
						if(isForResult){
							Intent intent = new Intent();
							intent.putExtra("addressBase", checkedAddressBase);
							setResult(RESULT_OK, intent);
							finish();
						}else{
							// param and passName hold what the 1004 branch or a history spot's tap
							// stored just before recording the pick.
							Log.i(TAG, MSG + " params==>" + param.toString());
							ENavigate.startLabelActivity(getContext(), passName, param.toString(), checkedAddressBase);
						}

						dismissLoadingDialog();
					}
					
				break;
				case 1006: //删除收藏地址
					if (object != null) {
						Map<String, Object> dataHm = (Map<String, Object>) object;
						if(dataHm.containsKey("status_code")){
							int status_code = (Integer) dataHm.get("status_code");
							Log.i(TAG, MSG+" status_code = "+status_code);
							String statusReason = (String) dataHm.get("status_reason");
							if(status_code == 0){
								// Only houses and places are deleted here. A spot's removal is
								// confirmed by tag 1012.
								if (onCollectAddressBase instanceof HouseMini) {
									collectLocationDBManager.delete(IMEI, AddressBase.TYPE_HouseMini, ((HouseMini) onCollectAddressBase).id + "");
								} else if (onCollectAddressBase instanceof AddressNode) {
									collectLocationDBManager.delete(IMEI, AddressBase.TYPE_AddressNode, ((AddressNode) onCollectAddressBase).place_id);
								}
								ArrayList<AddressBase> collectlist = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
								Collections.reverse(collectlist);
								// The list object is cleared and refilled rather than replaced, so
								// every reference to collectAddressBaseList sees the new rows.
								collectAddressBaseList.clear();
								collectAddressBaseList.addAll(collectlist);
								addressResultListViewAdapter2.notifyDataSetChanged();


							}else{
								// Only codes 80003 and 80005 show the server's reason. Any other
								// failure code shows nothing.
								if(status_code == 80003){
									ToastUtil.showShort(statusReason);//您的登录状态失效，请重新登录。
								}else if(status_code == 80005){
									ToastUtil.showShort(statusReason);
								}
							}
						}

					}
					break;
				case 1010: //清空历史记录
					if (object != null) {
						Map<String, Object> dataHm = (Map<String, Object>) object;
						int status_code = (Integer) dataHm.get("status_code");
						Log.i(TAG, MSG+" status_code = "+status_code);
						String statusReason = (String) dataHm.get("status_reason");
						if(status_code == 0){
							// The local table is cleared only after the server confirms. In result
							// mode "我的位置" is put back so the list keeps its first row.
							historyLocationDBManager.clearTable(IMEI);
							historyAddressBaseList.clear();
							if(isForResult){
								historyAddressBaseList.add(0,myLocationAddressNode);
							}
							addressResultListViewAdapter2.notifyDataSetChanged();
						}
						
					}
					break;
					// 删除景点收藏
					case 1012:
						if (object != null) {

							Map<String, Object> dataHm = (Map<String, Object>) object;
							int status_code = (Integer) dataHm.get("status_code");
							Log.i(TAG, MSG + " status_code = " + status_code);
							String statusReason = (String) dataHm.get("status_reason");
							if (status_code == 0) {
								// Removes the spot's local row by its id, then reloads the
								// favorites in place as the 1006 branch does.
								collectLocationDBManager.delete(IMEI, AddressBase.TYPE_Scenic, ((Scenic) onCollectAddressBase).id + "");
								ArrayList<AddressBase> collectlist = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
								Collections.reverse(collectlist);
								collectAddressBaseList.clear();
								collectAddressBaseList.addAll(collectlist);
								addressResultListViewAdapter2.notifyDataSetChanged();
							} else {
								if (status_code == 80003) {
									ToastUtil.showShort("status_code = " + status_code + " status_reason = " + statusReason);//您的登录状态失效，请重新登录。

								} else if (status_code == 80005) {
									ToastUtil.showShort("status_code = " + status_code + " status_reason = " + statusReason);
								}
							}
							dismissLoadingDialog();
						}
						break;
				// 根据placeid获取具体信息
				case 1004:
					if (object != null) {
						Map<String, Object> dataHm = (Map<String, Object>) object;
						// A missing coordinate key leaves 0, and that value is written onto the
						// picked item.
						double lat = 0, lng = 0;
						final String latKey = "lat";
						if(dataHm.containsKey(latKey)){
							lat = (Double) dataHm.get(latKey);
							Log.i(TAG, MSG+" lat = "+lat);

						}
						final String lngKey = "lng";
						if(dataHm.containsKey(lngKey)){
							lng = (Double) dataHm.get(lngKey);
							Log.i(TAG, MSG+" lng = "+lng);

						}
						checkedAddressBase.latitude = lat;
						checkedAddressBase.longitude = lng;
																	
						try {
							// Every path that requests 1004 casts the picked item to AddressNode
							// for its place_id, so this cast matches those items.
							AddressNode addressNode = (AddressNode) checkedAddressBase;
							passName = addressNode.getTitle();
							JSONObject addressJo = new JSONObject();
							// 地点名称(如交大)
							addressJo.put("name", addressNode.getTitle());
							addressJo.put("place_id", addressNode.place_id);
							addressJo.put("type", "place");
							addressJo.put("formatted_address", addressNode.formatted_address);
							addressJo.put("latitude", addressNode.latitude);
							addressJo.put("longitude", addressNode.longitude);

							JSONObject viewport = new JSONObject();
							JSONObject southobj = new JSONObject();

							// Each corner value is stored in the fields and in addressNodeLn only
							// when present. A missing key keeps the earlier value there but leaves
							// the key out of this viewport JSON.
							final String southwestLng = "southwestLng";
							if (dataHm.containsKey(southwestLng)) {
								 southlng = (Double) dataHm.get(southwestLng);
								southobj.put("lng", southlng);
								Log.i(TAG, MSG + " southlng = " + southlng);
								addressNodeLn.longitudeSW=southlng;
							}


							final String southwestLat = "southwestLat";
							if (dataHm.containsKey(southwestLat)) {
								 southlat = (Double) dataHm.get(southwestLat);
								southobj.put("lat", southlat);
								Log.i(TAG, MSG + " southlat = " + southlat);
								addressNodeLn.latitudeSW=southlat;
							}


							JSONObject northeobj = new JSONObject();

							final String northeastLng = "northeastLng";
							if (dataHm.containsKey(northeastLng)) {
								 northlng = (Double) dataHm.get(northeastLng);
								northeobj.put("lng", northlng);
								Log.i(TAG, MSG + " northlng = " + northlng);
								addressNodeLn.longitudeNE=northlng;
							}


							final String northeastLat = "northeastLat";
							if (dataHm.containsKey(northeastLat)) {
								 northlat = (Double) dataHm.get(northeastLat);
								northeobj.put("lat", northlat);
								Log.i(TAG, MSG + " northlat = " + northlat);
								addressNodeLn.latitudeNE=northlat;
							}

							viewport.put("southwest", southobj);
							viewport.put("northeast", northeobj);

							addressJo.put("viewport", viewport);
							
							JSONArray types = new JSONArray();
							if (addressNode.types != null) {
								for (int i = 0; i < addressNode.types.length; i++) {
									types.put(addressNode.types[i]);
								}
							}

					// For example, types ["locality","political","geocode"] give 0, while
					// ["establishment"] or a null array (read as "null") give 1.
					if (Arrays.toString(addressNode.types).contains("political") && Arrays.toString(addressNode.types).contains("geocode")) {
						searchType = 0;
						addressNodeLn.searchType = searchType;
					} else {
						searchType = 1;
						addressNodeLn.searchType = searchType;
					}
							Log.i(TAG, "搜索点击11==>"+ searchType +"northlat==>"+  northlat);

							addressJo.put("types", types);

							JSONArray placesJa = new JSONArray();
							placesJa.put(addressJo);
							// put overwrites index, places and coordinates on the shared param,
							// but keys written earlier by other paths, such as type from a Scenic
							// tap, stay in it.
							param.put("index", 0);
							param.put("places", placesJa);

							AMapLocation amapLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
							if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
								param.put("latitude", amapLocation.getLatitude());
								param.put("longitude", amapLocation.getLongitude());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					// Records the pick with its bounds and type. The 1009 reply then returns it or
					// opens the label screen, so this request runs even if building the JSON
					// failed.
					ReqUtil.addMapHistory(getContext(), MainSearchActivity.this, searchType, addressNodeLn.latitudeNE, addressNodeLn.longitudeNE, addressNodeLn.latitudeSW, addressNodeLn.longitudeSW, checkedAddressBase, null);
				}
				break;
				// 关键词自动补全
			case 1003:
				if (object != null) {
					// A reply that arrives after the field was emptied is dropped, so it cannot
					// bring back the result list over the restored tab.
					if(!search_edit.getText().toString().equals("")) {
					Map<String, Object> dataHm = (Map<String, Object>) object;

					Log.i(TAG, "请求的object==>" + object.toString());

					if (dataHm.containsKey("addressNodeList")) {
						Log.i(TAG, MSG + " dataHm.containsKey(\"addressNodeList\")");

						ArrayList<AddressNode> addressNodeList = (ArrayList<AddressNode>) dataHm.get("addressNodeList");
						ArrayList<AddressBase> addressBaseList = new ArrayList<AddressBase>();

						for (AddressNode addressNode : addressNodeList) {
							addressBaseList.add(addressNode);
						}

						// The list is replaced, not merged, so each reply shows only its own
						// results.
						searchAddressBaseList = addressBaseList;

					String keyword = search_edit.getText().toString();
					String specialStr = StringUtils.specialFilter(keyword.toString());
					Log.i(TAG, "过滤前" + keyword + "设置关键词搜索过滤===>" + specialStr);

					listViewSetSearchData(specialStr);

					// If the keyword filters down to nothing, the results just stored are cleared
					// and the adapter is emptied.
					if(StringUtils.isEmpty(specialStr)){
						if (searchAddressBaseList != null && searchAddressBaseList.size() != 0) {
							searchAddressBaseList.clear();
							searchResultListViewAdapter.setListAddressBase(null, null);
							searchResultListViewAdapter.notifyDataSetChanged();
						}
					}
					}
				}

				// Hidden for any non-null reply, including one that was dropped above.
				ll_progressbar.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled. It switches to the collect tab, shows the
		// local favorites in the list and hides the login prompt.
		if(resultCode == RESULT_OK&&requestCode==0){
			Log.i(TAG, "返回requestCode==>"+requestCode+"返回resultCode==>"+resultCode);
			SoftInputUtils.hideSoft(collectLocationLl);
			curLvDataType = TYPE_LISTVIEW_DATA_COLLECT;
			
			historyTitleTv.setTextColor(tabTitileDefaultColor);
			historyLineView.setBackgroundColor(tabLineDefaultColor);
			collectTitleTv.setTextColor(tabTitileCheckedColor);
			collectLineView.setBackgroundColor(tabLineCheckedColor);
			
			clearLl.setVisibility(View.GONE);
			
			addressResultLv.setVisibility(View.VISIBLE);
			collectAddressBaseList = (ArrayList<AddressBase>) collectLocationDBManager.query(IMEI);
			Collections.reverse(collectAddressBaseList);
			
			listViewSetCollectData();

			user_login.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 删除指定索引位置的字符
	 */
	public static String removeCharAt(String s, int position) {

		// position must be in 0..length-1: for example "abc" with 1 gives "ac", while position
		// equal to the length throws StringIndexOutOfBoundsException.
		return s.substring(0, position) + s.substring(position + 1);
	}
	
	@Background
	void insertDatabase(ArrayList<AddressBase> collectAddressBaseList, ArrayList<AddressBase> historyAddressBaseList){
		if(collectAddressBaseList != null){
			CollectLocationDBManager collectLocationDBManager = CollectLocationDBManager.getInstance(getContext());
			collectLocationDBManager.clearTable(IMEI);
			for(int i=0;i<collectAddressBaseList.size();i++){
				collectLocationDBManager.insert(IMEI, collectAddressBaseList.get(i));
			}
		}
		
		if(historyAddressBaseList != null){
			HistoryLocationDBManager historyLocationDBManager = HistoryLocationDBManager.getInstance(getContext());
			historyLocationDBManager.clearTable(IMEI);
			for(int i=0;i<historyAddressBaseList.size();i++){
				Log.i(TAG, "historyLocationDBManager历史记录==> "+ historyAddressBaseList.get(i).toString());
				historyLocationDBManager.insert(IMEI, historyAddressBaseList.get(i));
			}
		}
		
	}
	
	/**
	 * Created in init and destroyed in onDestroy. Between those, its last known "lbs" fix supplies
	 * the user's coordinates for the label screen's param.
	 */
	LocationManagerProxy mLocationManagerProxy;

}
