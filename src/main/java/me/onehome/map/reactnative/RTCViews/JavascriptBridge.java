/*
 * Exposes one method to JavaScript inside a web view. Each string the page passes to sendMessage
 * is put in a map under "message" and emitted to React Native as "webViewBridgeMessage" followed
 * by the tag, so bridges with different tags stay apart.
 */
package me.onehome.map.reactnative.RTCViews;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

class JavascriptBridge {

	private ReactContext context;
	private String tag;

	public JavascriptBridge(ReactContext context, String tag) {
				this.context = context;
		if(tag==null)
		this.tag = "";
		else
		this.tag = tag;
	}
	
	
	@JavascriptInterface
	public void sendMessage(String message) {
	  	Log.d("xxx", "sendMessage:"+message);
		WritableMap params = Arguments.createMap();
		params.putString("message", message);
		context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit("webViewBridgeMessage"+tag, params);
	}
}
