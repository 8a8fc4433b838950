/*
 * Keeps one loading dialog that several activities share. A lazily made singleton holds it,
 * showLoding replaces any earlier dialog with a new one, and hideLoding dismisses it and forgets
 * it.
 */
package com.lanvelor.fnsdk.tool.fnpopweb;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Holds the pop page's loading indicator: the game shows it before opening a page, and
 * FNWebActivity dismisses it once the page's activity exists.
 */
public class FNPopPage {

	private static FNPopPage instance;

	private ProgressDialog loading;

	public static synchronized FNPopPage getInstance(){
		if(instance == null){
			instance = new FNPopPage();
		}
		return instance;
	}

	public void showLoding(Activity activity){
		// Dismissing first keeps at most one dialog; otherwise the old one would stay on screen
		// with nothing left to dismiss it.
		hideLoding();
		loading = new ProgressDialog(activity);
		loading.setCancelable(false);
		loading.show();
	}

	public void hideLoding(){
		// Nothing to dismiss when no loading shows.
		if(loading != null && loading.isShowing()){
			loading.dismiss();
		}
		loading = null;
	}
}
