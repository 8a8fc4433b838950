/*
 * Runs the page once and saves what it draws. The game's loading, startActivity and the replayed
 * intent follow the same order as in FNWebActivityTest. The window's decor view is then drawn into
 * a bitmap and written as a PNG. The printed URL is the last one the page passed to loadUrl.
 */
package com.lanvelor.fnsdk.tool.fnpopweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, as Android and a game would play it: a plain activity stands for the game,
 * shows the loading and opens the page given as -Durl=...; the page's screen goes to
 * target/fnsdk_webview.png. Not a test: run it with
 * {@code mvn -q test -Dtest=FNWebExample -Durl=https://example.com}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FNWebExample {

	@Test
	public void open() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FNPopPage.getInstance().showLoding(game);
		FNWebActivity.startActivity(game, System.getProperty("url"), 0);

		// Android would launch the intent that startActivity left.
		FNWebActivity page = Robolectric.buildActivity(FNWebActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		WebView webView = page.findViewById(page.getResources().getIdentifier(
				"fnsdk_webview", "id", page.getPackageName()));
		System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());

		View screen = page.getWindow().getDecorView();
		// Sized from the decor view that setup() laid out; createBitmap throws if either side is
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode lets draw fill the bitmap with real pixels.
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/fnsdk_webview.png")) {
			// PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
			// file even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/fnsdk_webview.png");
	}
}
