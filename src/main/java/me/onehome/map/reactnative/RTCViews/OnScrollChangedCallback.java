/*
 * Callback that reports a web view's new and previous scroll offsets.
 */
package me.onehome.map.reactnative.RTCViews;

import android.webkit.WebView;

public interface OnScrollChangedCallback {
	public void onScroll(WebView webview, int l, int t, int oldl, int oldt);
}
