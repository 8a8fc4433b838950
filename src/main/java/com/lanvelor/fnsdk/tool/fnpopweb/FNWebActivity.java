/*
 * Shows a web page in a WebView screen with back, forward, refresh and close buttons, and returns
 * picked images to the page's file inputs. startActivity passes the URL as the "fn_web_url" extra,
 * which onCreate reads before it inflates the layout, sets up the WebView and loads the page. The
 * WebView clients call back into this activity for load finish, progress, fullscreen and image
 * choosing. The refresh button's spin animation is shared state: a running spin means a load is in
 * progress, and the close button and onLoadFinished both check or clear it.
 */
package com.lanvelor.fnsdk.tool.fnpopweb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanvelor.fnsdk.core.LogUtil;

/**
 * Each of the four interfaces is registered with a client in initWebView and set back to null in
 * onDestroy.
 */
public class FNWebActivity extends Activity implements
		FNWebViewClient.OnStateChangeListener,
		VideoEnabledWebChromeClient.OpenImageChooserCallback,
		VideoEnabledWebChromeClient.ProgressCallback,
		VideoEnabledWebChromeClient.ToggledFullscreenCallback {

	/**
	 * Stays "" when the intent has no URL, and then loadUrl loads nothing.
	 */
	private String webUrl = "";
	
	private VideoEnabledWebView fnsdk_webview;
	private ProgressBar fnsdk_progressBar;
	private FNWebViewClient fnWebViewClient;
	private RelativeLayout video_fullView;
	private RelativeLayout webview_frame;
	private VideoEnabledWebChromeClient fnWebChromeClient;
	
	private ImageView btn_back;
	private ImageView btn_forward;
	private ImageView btn_refresh;
	private ImageView btn_close;
	/**
	 * Pending file-input callback from onReady; it is set to null once a result is delivered, so
	 * each one is answered at most once.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Pending multi-file callback from onReady21, handled by onActivityResultAboveL in the same
	 * way.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;
	/**
	 * Request code that onActivityResult matches to know that a result came from the image
	 * chooser.
	 */
	public static int FILE_CHOOSER_RESULT_CODE = 10000;
	
	/**
	 * Together with packageName, used for the getIdentifier lookups by name of the layout, view
	 * ids and drawables.
	 */
	protected Resources resources;
	protected String packageName;
	
	@SuppressLint("NewApi")
	private void initWebViewHardWare(){
	}

	/**
	 * One listener serves all four buttons, matching the clicked view by identity.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btn_back) {
				if(fnsdk_webview != null && fnsdk_webview.canGoBack()){
					fnsdk_webview.goBack();
				}
			} else if (v == btn_forward) {
				if(fnsdk_webview != null && fnsdk_webview.canGoForward()){
					fnsdk_webview.goForward();
				}
			} else if (v == btn_refresh) {
				if(fnsdk_webview == null){
					return;
				}
				
				// A running spin means a reload started here is still in progress, so a second tap
				// stops loading rather than starting another reload.
				if(btn_refresh.getAnimation() == null){
					// Full turn about the view's centre, 500 ms per turn, repeated without end
					// at constant speed. onLoadFinished or the close button clears it.
					RotateAnimation rotate = new RotateAnimation(0, 359, 
							Animation.RELATIVE_TO_SELF, 0.5f, 
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(500);  
					rotate.setRepeatCount(Animation.INFINITE);  
					rotate.setRepeatMode(Animation.RESTART);
					rotate.setInterpolator(new LinearInterpolator());
					btn_refresh.startAnimation(rotate);
					fnsdk_webview.reload();
				}else{
					fnsdk_webview.stopLoading();
				}
			} else if (v == btn_close) {
				if(fnsdk_webview == null){
					return;
				}
				
				// While a load is spinning, close first cancels the load, and only a tap with no
				// spin running finishes the activity.
				if(btn_refresh.getAnimation() == null){
					finish();
				}else{
					btn_refresh.clearAnimation();
					fnsdk_webview.stopLoading();
				}
			}
		}
	};
	
	/**
	 * The screen argument is not read, and only the URL goes into the intent.
	 */
	public static void startActivity(Activity activity, String url, int screen){
		// Returns when activity is null, since instanceof is false for null.
		if(!(activity instanceof Activity)){
			return;
		}

		Intent intent = new Intent();
		// The target is set by class name string, so this string has to match this class if the
		// class is moved.
		intent.setClassName(activity, "com.lanvelor.fnsdk.tool.fnpopweb.FNWebActivity");
		intent.putExtra("fn_web_url", url);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before inflate, which resolves every resource through these two fields.
		resources = getResources();
		packageName = getPackageName();
		
		FNPopPage.getInstance().hideLoding();
		
		// The order matters: the URL is read first, the views must exist before initWebView uses
		// them, and the load comes last.
		parseIntent();
		inflate();
		initWebView();
		initButton();
		
		loadUrl(webUrl);
	}
	
	private void parseIntent(){
		Intent intent = getIntent();
		
		String url = intent.getStringExtra("fn_web_url");
		
		if(TextUtils.isEmpty(url)){
			return;
		}
		
		this.webUrl = url;
	}
	
	private void inflate(){
		// getIdentifier returns 0 when a name is missing, so the layout must define every name
		// looked up here.
		setContentView(resources.getIdentifier("fnsdk_webview_dialog", "layout", packageName));
		
		int video_fullView = resources.getIdentifier("video_fullView", "id", packageName);
		int fnsdk_webview_frame = resources.getIdentifier("fnsdk_webview_frame", "id", packageName);
		int fn_webview_btn_back = resources.getIdentifier("fn_webview_btn_back", "id", packageName);
		int fn_webview_btn_forward = resources.getIdentifier("fn_webview_btn_forward", "id", packageName);
		int fn_webview_btn_refresh = resources.getIdentifier("fn_webview_btn_refresh", "id", packageName);
		int fn_webview_btn_close = resources.getIdentifier("fn_webview_btn_close", "id", packageName);
		int fnsdk_webview = resources.getIdentifier("fnsdk_webview", "id", packageName);
		int fnsdk_progressbar = resources.getIdentifier("fnsdk_progressbar", "id", packageName);
		
		this.video_fullView = findViewById(video_fullView);
		this.webview_frame = findViewById(fnsdk_webview_frame);
		
		this.btn_back = findViewById(fn_webview_btn_back);
		this.btn_forward = findViewById(fn_webview_btn_forward);
		this.btn_refresh = findViewById(fn_webview_btn_refresh);
		this.btn_close = findViewById(fn_webview_btn_close);
		this.fnsdk_webview = findViewById(fnsdk_webview);
		this.fnsdk_progressBar = findViewById(fnsdk_progressbar);
	}
	
	@SuppressLint("NewApi")
	private void initWebView(){
		fnsdk_webview.setVerticalScrollBarEnabled(false);
		fnsdk_webview.setHorizontalScrollBarEnabled(false);

		WebSettings settings = fnsdk_webview.getSettings();
		// Enables file access, zoom, wide viewport, JavaScript, DOM storage, app cache and
		// geolocation, and puts the cache, database and geolocation stores in the app's private
		// directories.
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(false);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		// Long.MAX_VALUE removes any app cache size cap set here.
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		settings.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
		settings.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
		settings.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE)
				.getPath());
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		
		// The view client is set through setFNWebViewClient so that this activity receives
		// onLoadFinished.
		setFNWebViewClient(new FNWebViewClient());
		
		fnWebChromeClient = new VideoEnabledWebChromeClient(
				webview_frame, video_fullView, null, fnsdk_webview);
		
		fnWebChromeClient.setOnProgressCallBack(this);
		
		fnWebChromeClient.setOnToggledFullscreen(this);
		
		fnWebChromeClient.setOpenImageChooserCallback(this);
		
		fnsdk_webview.setWebChromeClient(fnWebChromeClient);

		// Downloads are not handled in the WebView; the URL is handed to any app that can view it.
		fnsdk_webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				LogUtil.i("downloadUrl: " + url); // 跳到系统浏览器下载
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException e){
					// No app handles this URL; the page stays as it is.
				}
			}
		});
	}
	
	private void initButton(){
		btn_back.setOnClickListener(onClick);
		btn_forward.setOnClickListener(onClick);
		btn_refresh.setOnClickListener(onClick);
		btn_close.setOnClickListener(onClick);
	}
	
	/**
	 * Does nothing while the WebView is null, so fnWebViewClient is set only when a view exists to
	 * attach it to.
	 */
	private void setFNWebViewClient(FNWebViewClient client){
		if(fnsdk_webview != null){
			fnWebViewClient = client;
			fnWebViewClient.setOnStateChangeListener(this);
			fnsdk_webview.setWebViewClient(fnWebViewClient);
		}
	}

	/**
	 * Called when a page load completes. Each arrow gets the selector drawable when history allows
	 * that step and the plain drawable otherwise, then the refresh spin stops.
	 */
	@Override
	public void onLoadFinished() {
		if(fnsdk_webview != null){
			int bg = 0;
			
			if(fnsdk_webview.canGoBack()){
				bg = resources.getIdentifier("fnsdk_webview_btn_back_selector","drawable", packageName);
				btn_back.setImageResource(bg);
			}else{
				bg = resources.getIdentifier("fnsdk_webview_btn_back","drawable", packageName);
				btn_back.setImageResource(bg);
			}
			
			if(fnsdk_webview.canGoForward()){
				bg = resources.getIdentifier("fnsdk_webview_btn_forward_selector","drawable", packageName);
				btn_forward.setImageResource(bg);
			}else{
				bg = resources.getIdentifier("fnsdk_webview_btn_forward","drawable", packageName);
				btn_forward.setImageResource(bg);
			}
		}
		
		if(btn_refresh != null){
			if(btn_refresh.getAnimation() != null){
				btn_refresh.clearAnimation();
			}
		}
	}

	/**
	 * Progress 100 hides the bar, and any other value shows it again and sets the value, so the
	 * bar comes back on the next load.
	 */
	@Override
	public void onProgress(int progress) {

		if (fnsdk_progressBar == null) {
			return;
		}

		if (progress == 100) {
			fnsdk_progressBar.setVisibility(View.GONE);
		} else {
			if (fnsdk_progressBar.getVisibility() == View.GONE) {
				fnsdk_progressBar.setVisibility(View.VISIBLE);
			}
			fnsdk_progressBar.setProgress(progress);
		}
	}
	
	/**
	 * Returns for null or "", which is the case when the intent carried no URL.
	 */
	private void loadUrl(String url){
		if (url == null || "".equals(url)) {
			return;
		}
		
		if(fnsdk_webview != null){
			fnsdk_webview.loadUrl(url);
		}

		// createInstance must run before getInstance, so the sync happens after the load is
		// started.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Listeners are detached first so that late callbacks from the WebView no longer reach
		// this finishing activity, and the view is removed from its parent before destroy.
		if(fnsdk_webview != null){
			
			fnWebViewClient.setOnStateChangeListener(null);
			fnWebChromeClient.setOnProgressCallBack(null);
			fnWebChromeClient.setOnToggledFullscreen(null);
			fnWebChromeClient.setOpenImageChooserCallback(null);

			fnsdk_webview.setWebChromeClient(null);
			fnsdk_webview.setWebViewClient(null);
			fnsdk_webview.stopLoading();

			fnsdk_webview.clearView();
			ViewGroup parent = (ViewGroup) fnsdk_webview.getParent();
			if (parent != null) {
				parent.removeView(fnsdk_webview);
			}

			fnsdk_webview.destroy();
			fnsdk_webview = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// When the chrome client reports it handled back, nothing else happens; otherwise back
		// walks the page history before closing the activity.
		if(fnWebChromeClient.onBackPressed()){

		}else if(fnsdk_webview.canGoBack()){
			fnsdk_webview.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Pauses and resumes the WebView along with the activity on API 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && fnsdk_webview != null) {
			fnsdk_webview.onResume();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && fnsdk_webview != null) {
			fnsdk_webview.onPause();
		}
	}
	
	@Override
	public void onReady(ValueCallback<Uri> uploadMsg) {
		uploadMessage = uploadMsg;
		startImageChooser();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onReady21(ValueCallback<Uri[]> filePathCallback) {
		uploadMessageAboveL = filePathCallback;
		startImageChooser();
	}
	
	/**
	 * Opens a chooser for openable images, and the result comes back in onActivityResult under
	 * FILE_CHOOSER_RESULT_CODE.
	 */
	private void startImageChooser(){
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        i.addCategory(Intent.CATEGORY_OPENABLE);  
        i.setType("image/*"); 
        startActivityForResult(
                Intent.createChooser(i, "Image Chooser"),
                FILE_CHOOSER_RESULT_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		LogUtil.i("onActivityResult requestCode: " + requestCode + " ,resultCode: " + resultCode + " ,data: " + intent);
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			if (null == uploadMessage && null == uploadMessageAboveL){
				return;
			}
			// A cancel or a missing intent gives null, which still goes to the callback so the
			// page's file input is answered.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			// The multi-file callback takes precedence when both are pending.
			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if(requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null){
			return;
		}
		
		// Stays null on cancel or when no intent comes back, and null is passed to the callback.
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {   
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				// When both a clip list and a data string are present, the single data string
				// replaces the clip results.
				if (dataString != null){
					results = new Uri[] { Uri.parse(dataString) };
				}
			}  
        }
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	@Override
	public void toggledFullscreen(boolean fullscreen) {
	}
}
