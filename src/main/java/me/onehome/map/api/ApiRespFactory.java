package me.onehome.map.api;

import android.util.Log;

import org.json.JSONObject;

public class ApiRespFactory {
	/**
	the tag of this class.
	*/
	public static final String TAG = ApiRespFactory.class.getSimpleName();
	
	/**
	 * Only ids 1001 to 1199 are passed to HouseRespFactory. Any other id, or a body that fails to
	 * parse, gives null.
	 */
	public static Object createMsgObject(int msgId, String respone){
		// The response body may carry session ids, so only the message id is logged.
		Log.v(TAG, " msgId = " + msgId);
		Object msg = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(respone);
			if (jsonObject != null) {
				if (msgId > 1000 && msgId < 1200) {
					msg = HouseRespFactory.createMsgObject(msgId , jsonObject);
				}
			}
		} catch (Exception e) {
			// Do nothing.
		}
		return msg;
	}
}
