/*
 * Downloads the user's saved and history map places from the server for the device identifier in
 * App.IMEI and mirrors them into two local tables. Each start command sends one request. The
 * callback unpacks the response map and hands both lists to insertDatabase, which
 * AndroidAnnotations runs on a background thread. A failing status is shown as a short toast with
 * its code and reason, and the database is left unchanged.
 */
package me.onehome.map.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Map;

import me.onehome.map.App;
import me.onehome.map.api.ReqUtil;
import me.onehome.map.db.CollectLocationDBManager;
import me.onehome.map.db.HistoryLocationDBManager;
import me.onehome.map.model.AddressBase;
import me.onehome.map.utils.common.ToastUtil;
import me.onehome.map.utils.http.IBindData;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EService;

/**
 * 从服务器端获取用户地图的收藏/历史数据，并存入本地数据库
 */
@EService
public class GetMapCollectAndHistoryService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ReqUtil.getMapCollectAndHistory(this, callback, App.IMEI);
		return super.onStartCommand(intent, flags, startId);
	}

	private IBindData callback = new IBindData() {
		@Override
		@SuppressWarnings("unchecked")
		public void bindData(int tag, Object object) {
			if(object == null) {
				return;
			}
			Map<String, Object> dataHm = (Map<String, Object>) object;
			int status_code = (Integer) dataHm.get("status_code");
			String status_reason = (String) dataHm.get("status_reason");
			if (status_code == 0) {
				ArrayList<AddressBase> collectAddressBaseList = null;
				ArrayList<AddressBase> historyAddressBaseList = null;
				
				// Either list may be missing from the response; it then stays null and its table
				// is not touched.
				if(dataHm.containsKey("CollectList")){
					collectAddressBaseList = (ArrayList<AddressBase>)dataHm.get("CollectList");
				}
				if(dataHm.containsKey("HistoryList")){
					historyAddressBaseList = (ArrayList<AddressBase>)dataHm.get("HistoryList");
				}
				
				insertDatabase(collectAddressBaseList, historyAddressBaseList);	
			}else{
				ToastUtil.showShort("status_code = " + status_code + " status_reason = " + status_reason);
			}
		}
	};
	
	
	/**
	 * This method must stay non-private so that the subclass generated for the annotation can move
	 * it onto a background thread.
	 */
	@Background
	void insertDatabase(ArrayList<AddressBase> collectAddressBaseList,
			ArrayList<AddressBase> historyAddressBaseList) {
		if (collectAddressBaseList != null && collectAddressBaseList.size() > 0 ) {
			CollectLocationDBManager db = CollectLocationDBManager
					.getInstance(this);
			// The table for this device is cleared only when a non-empty list arrived, so an empty
			// or absent list keeps the old rows.
			db.clearTable(App.IMEI);
			int size =collectAddressBaseList.size();
			// Rows are inserted from the last element to the first: a list [A, B, C] is written as
			// C, then B, then A.
			for(int i = size-1 ; i >= 0 ; i--){
				db.insert(App.IMEI, collectAddressBaseList.get(i));
			}
		}
		if (historyAddressBaseList != null && historyAddressBaseList.size() > 0 ) {
			HistoryLocationDBManager db = HistoryLocationDBManager
					.getInstance(this);
			// History gets the same clear-then-reverse-insert treatment, independently of whether
			// the collect list was present.
			db.clearTable(App.IMEI);
			int size = historyAddressBaseList.size();
			for(int i = size -1 ; i >= 0 ; i--){
				db.insert(App.IMEI, historyAddressBaseList.get(i));
			}
		}
	}
}
