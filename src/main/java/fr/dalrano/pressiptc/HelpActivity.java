/*
 * Shows the bundled getting-started page in a WebView. It picks the French page when the default
 * language is fr and the English one otherwise, then jumps to a section chosen by the caller's
 * code.
 */
package fr.dalrano.pressiptc;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.Locale;

public class HelpActivity extends Activity {

	private static String	frenchHelpUrl	= "file:///android_asset/html/getting-started-fr.html";
	private static String	englishHelpUrl	= "file:///android_asset/html/getting-started.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("HelpActivity", "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		WebView webView = (WebView) findViewById(R.id.help_webview);
		webView.setWebViewClient(new HelpWebViewClient(this));

		String helpUrl = englishHelpUrl;

		if (Locale.getDefault().getLanguage() != null)
			if (Locale.getDefault().getLanguage().equals("fr"))
				helpUrl = frenchHelpUrl;

		int fromActivity = 0;
		if (getIntent() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				fromActivity = extras.getInt("fr.dalrano.pressiptc.HelpActivity.FROM_ACTIVITY", 0);
		}

		// Codes 1 to 5 add an anchor; 0 or any other code opens the top. A French user coming from
		// the gallery, code 3, gets getting-started-fr.html#gallery.
		switch (fromActivity) {

			case 1:
				helpUrl += "#settings";
				break;

			case 2:
				helpUrl += "#templates";
				break;

			case 3:
				helpUrl += "#gallery";
				break;

			case 4:
				helpUrl += "#servers";
				break;

			case 5:
				helpUrl += "#log";
				break;
		}

		webView.loadUrl(helpUrl);
		getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				res = true;
				break;
			default:
				res = super.onOptionsItemSelected(item);
				break;
		}
		return res;
	}

}
