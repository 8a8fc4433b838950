/*
 * Drives FNWebActivity under Robolectric the way a game and Android would: open shows the shared
 * loading, calls startActivity, then builds the page from the intent that call recorded. Each test
 * then plays the WebView's side by calling the client, chrome client and download listener the
 * page registered. It checks views, recorded WebView calls and started intents. Views are found by
 * resource name, and button states by the drawable each ImageView was created from.
 */
package com.lanvelor.fnsdk.tool.fnpopweb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The pop-up's jobs, driven as a game and the real WebView drive them: the intent that
 * FNWebActivity.startActivity starts, and the WebView's calls into the clients set on it.
 */
@RunWith(RobolectricTestRunner.class)
public class FNWebActivityTest {

	/**
	 * Stands for a picked image; results are checked against it by equality.
	 */
	private static final Uri IMAGE = Uri.parse("content://images/1");

	private ActivityController<FNWebActivity> controller;
	private FNWebActivity page;
	private VideoEnabledWebView webView;

	private void open(String url) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FNPopPage.getInstance().showLoding(game);
		FNWebActivity.startActivity(game, url, 0);
		// Robolectric launches nothing itself, so the recorded intent is replayed here; setup()
		// runs the page from create through resume.
		controller = Robolectric.buildActivity(FNWebActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		page = controller.get();
		webView = view("fnsdk_webview");
	}

	private <T extends View> T view(String name) {
		return page.findViewById(page.getResources().getIdentifier(name, "id", page.getPackageName()));
	}

	private ShadowWebView shadow() {
		return shadowOf(webView);
	}

	/**
	 * The cast fails if the page set another WebChromeClient, and chrome() returns null once the
	 * page has cleared the client.
	 */
	private VideoEnabledWebChromeClient chrome() {
		return (VideoEnabledWebChromeClient) shadow().getWebChromeClient();
	}

	private void loadFinished() {
		// Plays the WebView reporting a finished load, which the button and refresh checks below
		// wait on.
		shadow().getWebViewClient().onPageFinished(webView, "https://example.com/");
	}

	private void assertImage(String drawable, String button) {
		int id = page.getResources().getIdentifier(drawable, "drawable", page.getPackageName());
		// Compares resource ids, so a failure message names the expected drawable.
		assertEquals(drawable, id, shadowOf(((ImageView) view(button)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void opensPageAndDismissesLoading() {
		open("https://example.com/");
		assertEquals("https://example.com/", shadow().getLastLoadedUrl());
		// The latest dialog is the loading shown in open; the page has dismissed it by the time
		// setup() ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Drops the dialog still held by the static FNPopPage so the next test starts without it.
		FNPopPage.getInstance().hideLoding();
	}

	@Test
	public void loadsNothingWithoutUrl() {
		open("");
		assertNull(shadow().getLastLoadedUrl());
	}

	@Test
	public void backAndForwardFollowHistory() {
		open("https://example.com/");
		// With a then b pushed, b is current: back is possible and forward is not, which the
		// selector and plain images show.
		shadow().pushEntryToHistory("https://example.com/a");
		shadow().pushEntryToHistory("https://example.com/b");
		loadFinished();
		assertImage("fnsdk_webview_btn_back_selector", "fn_webview_btn_back");
		assertImage("fnsdk_webview_btn_forward", "fn_webview_btn_forward");

		view("fn_webview_btn_back").performClick();
		loadFinished();
		assertEquals(1, shadow().getGoBackInvocations());
		// One step back reaches a, the first entry, so the images swap: back goes plain and
		// forward gets its selector.
		assertImage("fnsdk_webview_btn_back", "fn_webview_btn_back");
		assertImage("fnsdk_webview_btn_forward_selector", "fn_webview_btn_forward");

		view("fn_webview_btn_forward").performClick();
		assertEquals(1, shadow().getGoForwardInvocations());
	}

	@Test
	public void refreshReloadsThenStopsWhileSpinning() {
		open("https://example.com/");
		View refresh = view("fn_webview_btn_refresh");
		refresh.performClick();
		assertEquals(1, shadow().getReloadInvocations());
		assertNotNull(refresh.getAnimation());

		refresh.performClick();
		// A click while the icon spins does not reload again.
		assertEquals(1, shadow().getReloadInvocations());

		loadFinished();
		// A finished load stops the spin.
		assertNull(refresh.getAnimation());
	}

	@Test
	public void closeStopsWhileSpinningThenCloses() {
		open("https://example.com/");
		view("fn_webview_btn_refresh").performClick();
		view("fn_webview_btn_close").performClick();
		// The first close only stops the spinning refresh and keeps the page open.
		assertFalse(page.isFinishing());
		assertNull(view("fn_webview_btn_refresh").getAnimation());

		view("fn_webview_btn_close").performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void progressBarShowsLevelAndHidesAtFull() {
		open("https://example.com/");
		ProgressBar bar = view("fnsdk_progressbar");
		// At 100 the bar hides; a lower value shows it again at that level.
		chrome().onProgressChanged(webView, 100);
		assertEquals(View.GONE, bar.getVisibility());

		chrome().onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
	}

	@Test
	public void imageChooserAnswersPage() {
		open("https://example.com/");
		// One-slot arrays let the lambdas store their result, since captured locals must stay
		// effectively final.
		Uri[][] answer = new Uri[1][];
		// The params are null because the chrome client passes only the callback on.
		assertTrue(chrome().onShowFileChooser(webView, uris -> answer[0] = uris, null));

		IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
		// The started intent is a chooser that wraps the actual pick intent in EXTRA_INTENT.
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(FNWebActivity.FILE_CHOOSER_RESULT_CODE, chooser.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// receiveResult routes the result to the page under the request code of that started
		// intent.
		shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(IMAGE));
		assertArrayEquals(new Uri[] { IMAGE }, answer[0]);
	}

	@Test
	public void imageChooserAnswerForms() {
		open("https://example.com/");
		Uri[][] answers = new Uri[2][];
		Uri other = Uri.parse("content://images/2");
		Intent clip = new Intent();
		// Two clip items, IMAGE then other, must come back in that order.
		clip.setClipData(ClipData.newRawUri(null, IMAGE));
		clip.getClipData().addItem(new ClipData.Item(other));
		chrome().onShowFileChooser(webView, uris -> answers[0] = uris, null);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, clip);
		assertArrayEquals(new Uri[] { IMAGE, other }, answers[0]);

		// Pre-filled with an empty array, so a null afterwards proves the callback ran with null
		// on cancel.
		answers[1] = new Uri[0];
		chrome().onShowFileChooser(webView, uris -> answers[1] = uris, null);
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNull(answers[1]);

		Uri[] single = new Uri[1];
		ValueCallback<Uri> old = uri -> single[0] = uri;
		// The pre-21 form answers with a single Uri, not an array.
		chrome().openFileChooser(old, "image/*", "");
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(IMAGE));
		assertEquals(IMAGE, single[0]);
	}

	@Test
	public void downloadGoesToSystemViewer() {
		open("https://example.com/");
		// The arguments are url, user agent, content disposition, mime type and length; only the
		// url is checked.
		shadow().getDownloadListener().onDownloadStart("https://example.com/a.zip", "", "", "", 1);
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/a.zip", view.getDataString());

		// A scheme that no installed app handles leaves the page open.
		shadowOf(page.getApplication()).checkActivities(true);
		shadow().getDownloadListener().onDownloadStart("unknown:a.zip", "", "", "", 1);
		assertFalse(page.isFinishing());
	}

	@Test
	public void videoGoesFullScreenAndBack() {
		open("https://example.com/");
		View video = new View(page);
		boolean[] hidden = new boolean[1];
		ViewGroup full = view("video_fullView");
		// The lambda stands in for CustomViewCallback, whose one method records the hide.
		chrome().onShowCustomView(video, () -> hidden[0] = true);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertSame(full, video.getParent());
		// fnsdk_webview_frame is the page view the chrome client hides while a video plays.
		assertTrue(view("fnsdk_webview_frame").getVisibility() != View.VISIBLE);

		chrome().onHideCustomView();
		assertEquals(View.GONE, full.getVisibility());
		assertEquals(0, full.getChildCount());
		assertEquals(View.VISIBLE, view("fnsdk_webview_frame").getVisibility());
		assertTrue(hidden[0]);
	}

	@Test
	public void backLeavesVideoThenHistoryThenCloses() {
		open("https://example.com/");
		shadow().pushEntryToHistory("https://example.com/a");
		shadow().pushEntryToHistory("https://example.com/b");
		chrome().onShowCustomView(new View(page), () -> {});

		// The first back only leaves the video; history is untouched.
		page.onBackPressed();
		assertEquals(View.GONE, view("video_fullView").getVisibility());
		assertEquals(0, shadow().getGoBackInvocations());

		page.onBackPressed();
		assertEquals(1, shadow().getGoBackInvocations());
		assertFalse(page.isFinishing());

		// At a, with no history left, back closes the page.
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void webViewFollowsPauseResumeAndClose() {
		open("https://example.com/");
		ShadowWebView shadow = shadow();
		// Both are taken before destroy, since chrome() finds no client afterwards.
		VideoEnabledWebChromeClient chrome = chrome();
		assertTrue(shadow.wasOnResumeCalled());
		controller.pause();
		assertTrue(shadow.wasOnPauseCalled());

		controller.stop().destroy();
		assertTrue(shadow.wasDestroyCalled());
		assertNull(webView.getParent());
		assertNull(shadow.getWebChromeClient());
		// A late progress report to the old client leaves the bar at 0.
		chrome.onProgressChanged(webView, 40);
		assertEquals(0, ((ProgressBar) view("fnsdk_progressbar")).getProgress());
	}
}
