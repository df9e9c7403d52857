/*
 * Robolectric tests that start the help screen with a calling-screen code in its FROM_ACTIVITY
 * extra and check which asset page and anchor its WebView loads. They also check that the page
 * served through the WebView client really holds the anchor's element, and that a French locale
 * picks the French page.
 */
package fr.dalrano.pressiptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/**
	 * Builds the help activity through its full lifecycle with the given code and returns its
	 * WebView, whose shadow records the last URL loaded.
	 */
	private static WebView openHelp(int fromActivity) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
				.putExtra("fr.dalrano.pressiptc.HelpActivity.FROM_ACTIVITY", fromActivity);
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		return (WebView) activity.findViewById(R.id.help_webview);
	}

	@Test
	public void opensAtTheAnchorOfTheCallingScreen() throws IOException {
		WebView webView = openHelp(4);
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals("file:///android_asset/html/getting-started.html#servers", url);

		// Asking the client for the loaded URL gives the served page, so the test proves the
		// anchor id exists in the HTML and not only in the URL.
		WebResourceResponse page = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
		String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("id=\"servers\""));
	}

	@Test
	@Config(qualifiers = "fr")
	public void frenchLocaleGetsTheFrenchPage() {
		assertEquals("file:///android_asset/html/getting-started-fr.html#log",
				shadowOf(openHelp(5)).getLastLoadedUrl());
	}
}
