/*
 * Adds nothing to WebView; the two-argument constructor is the one layout inflation calls, so the
 * view can be declared in XML.
 */
package com.lanvelor.fnsdk.tool.fnpopweb;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The pop-up's WebView, inflated from layout fnsdk_webview_dialog; VideoEnabledWebChromeClient
 * shows its videos full screen.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
