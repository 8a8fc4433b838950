/*
 * Holds string constants for showing web pages: parameter keys and function names, and the
 * package-private web type and pop page names.
 */
package com.lanvelor.fnsdk.tool.fnpopweb;

public class FNWebApi {
	
	/**
	 * Most parameter keys and function names come in pairs, a snake_case or lowercase form and a
	 * camelCase form.
	 */
	public static final String PARAM_WEBVIEW_URL = "web_url";
	public static final String PARAM_WEBVIEW_URL2 = "webUrl";

	public static final String PARAM_WEBVIEW_TYPE = "web_type";
	public static final String PARAM_WEBVIEW_TYPE2 = "webType";
	
	public static final String PARAR_WEB_SCREEN = "full_screen";
	public static final String PARAR_WEB_SCREEN2 = "fullScreen";

	public static final String FUNC_SHOW_WEBVIEW = "showWebview";
	public static final String FUNC_SHOW_WEBIVEW2 = "showWebView";
	
	public static final String FUNC_SHOW_WEBVIEW_TYPE_USER = "showWebView_webType_user";
	public static final String FUNC_SHOW_WEBVIEW_TYPE_YINSI = "showWebView_webType_yinsi";
	public static final String FUNC_SHOW_WEBVIEW_TYPE_KEFU = "showWebView_webType_kefu";

	/**
	 * Values for the web type parameter, visible only within this package.
	 */
	static final String WEB_TYPE_URL = "url";
	static final String WEB_TYPE_BROWSER = "browser";
	static final String WEB_TYPE_VIDEO = "shipin";
	static final String WEB_TYPE_USER_PROTOCOL = "user";
	static final String WEB_TYPE_SECRET_PROTOCOL = "yinsi";
	static final String WEB_TYPE_KEFU = "kefu";
	
	static final String FUNC_showPopPage = "showPopPage";
	static final String FUNC_showX5PopPage = "showX5PopPage";

}
