/*
 * Passes each finished page load to one optional listener, after the base WebViewClient has
 * handled it; with no listener set, loads finish silently.
 */
package com.lanvelor.fnsdk.tool.fnpopweb;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links loading inside the pop-up's WebView and tells its listener when a page has loaded.
 */
public class FNWebViewClient extends WebViewClient {

	public interface OnStateChangeListener {
		void onLoadFinished();
	}

	private OnStateChangeListener onStateChangeListener;

	public void setOnStateChangeListener(OnStateChangeListener listener){
		// A later call replaces the listener, and null turns the notice off.
		this.onStateChangeListener = listener;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(onStateChangeListener != null){
			onStateChangeListener.onLoadFinished();
		}
	}
}
