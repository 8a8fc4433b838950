/*
 * Relays the WebView's chrome events to callbacks the activity sets. Progress goes to
 * ProgressCallback, file requests in both the old and the API 21 form go to
 * OpenImageChooserCallback, and full-screen changes go to ToggledFullscreenCallback. A full-screen
 * video is added to activityVideoView while activityNonVideoView is hidden. videoView stays
 * non-null until onHideCustomView restores both views, and onBackPressed reads that state. Every
 * callback is optional and is skipped when null.
 */
package com.lanvelor.fnsdk.tool.fnpopweb;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's load progress and file requests on to the activity, and shows the page's
 * video full screen in activityVideoView in place of activityNonVideoView.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ProgressCallback {
		void onProgress(int progress);
	}

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	public interface OpenImageChooserCallback {
		void onReady(ValueCallback<Uri> uploadMsg);

		void onReady21(ValueCallback<Uri[]> filePathCallback);
	}

	private View activityNonVideoView;
	private ViewGroup activityVideoView;

	private View videoView;
	/**
	 * The WebView's handle for the video being shown; it must be told once that view is gone.
	 */
	private CustomViewCallback videoViewCallback;

	private ProgressCallback progressCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;
	private OpenImageChooserCallback openImageChooserCallback;

	/** loadingView and webView are taken as FNWebActivity passes them; nothing here needs them. */
	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
			View loadingView, VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
	}

	public void setOnProgressCallBack(ProgressCallback callback){
		this.progressCallback = callback;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback){
		this.toggledFullscreenCallback = callback;
	}

	public void setOpenImageChooserCallback(OpenImageChooserCallback callback){
		this.openImageChooserCallback = callback;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if(progressCallback != null){
			progressCallback.onProgress(newProgress);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		videoView = view;
		videoViewCallback = callback;
		// MATCH_PARENT lets the video fill the container.
		activityVideoView.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);
		// INVISIBLE hides the page but keeps its space in the layout, unlike the GONE that the
		// video container gets on hide.
		activityNonVideoView.setVisibility(View.INVISIBLE);
		if(toggledFullscreenCallback != null){
			toggledFullscreenCallback.toggledFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// The page can end a video that never went full screen.
		if(videoView == null){
			return;
		}
		activityVideoView.removeView(videoView);
		activityVideoView.setVisibility(View.GONE);
		activityNonVideoView.setVisibility(View.VISIBLE);
		videoView = null;
		// The WebView is told the video view is gone only after the views are swapped back.
		// Clearing both fields makes a second hide return early.
		videoViewCallback.onCustomViewHidden();
		videoViewCallback = null;
		if(toggledFullscreenCallback != null){
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		if(openImageChooserCallback != null){
			openImageChooserCallback.onReady21(filePathCallback);
		}
		// True tells the WebView the request is handled here, so it waits for filePathCallback to
		// be answered, with null on cancel.
		return true;
	}

	/** The form that WebViews before API 21 call. */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
		if(openImageChooserCallback != null){
			openImageChooserCallback.onReady(uploadMsg);
		}
	}

	/** True when back left a full-screen video; false lets the activity handle back. */
	public boolean onBackPressed(){
		if(videoView == null){
			return false;
		}
		// Reuses the normal hide, so the notice to the WebView and the fullscreen(false) call run
		// the same way.
		onHideCustomView();
		return true;
	}
}
