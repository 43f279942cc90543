/*
 * Parses a response string as JSON and checks its status object. A status_code of 0 returns true
 * and moves the pending request params and URL into lastRequestParams and lastUrl. Any other code,
 * or a parse failure (recorded as -2), sets errorCode and errorDesc and returns false.
 */
package me.onehome.map.api;

import android.util.Log;

import org.json.JSONObject;

public class ApiBase {
	public static final String TAG = "ApiBase";
	protected JSONObject json;
	protected int errorCode;
	protected String errorDesc;
	public String lastRequestParams;
	protected String lastRequestParamsTemp;
	public String lastUrl;
	protected String lastUrlTemp;
	private boolean isLoading = false ;
	public boolean parseApiStauts(String respone) {
		try {
			json = new JSONObject(respone);
			JSONObject jsonStatus = json.getJSONObject("status");
			if(jsonStatus == null) {
				errorDesc = "Api返回数据中未找到status数据段";
				return false;
			}
			else {
				errorCode = jsonStatus.getInt("status_code");
				if(errorCode == 101) {
					errorDesc = jsonStatus.getString("status_reason");
					// Code 101 blocks the calling thread for two seconds before returning false.
					Thread.sleep(2 * 1000);
					if(!isLoading) {
						isLoading = true ;
					}
					return false;
				}else if(errorCode != 0) {
					errorDesc = jsonStatus.getString("status_reason");
					Log.e("myTest","调用接口失败！！！，errotcode： " + errorCode);
					return false;
				}
			}
			this.lastRequestParams = lastRequestParamsTemp;
			lastRequestParamsTemp = null;
			this.lastUrl = lastUrlTemp;
			lastUrlTemp = null;
			return true;
		}catch (Exception e) {
			errorCode = -2;
			errorDesc = "获取数据失败";
			return false;
		}
	}
		
	/**
	 * Reads from the last parsed response; json stays null until parseApiStauts has been called.
	 */
	public JSONObject resultJSONObject() {
		return json.optJSONObject("result") ;
	}
}
