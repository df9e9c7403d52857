package fr.dalrano.pressiptc;

import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

class HelpWebViewClient extends WebViewClient {
	final HelpActivity activity;
	
	HelpWebViewClient(HelpActivity activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
    	try {
        	if (url.startsWith("file:///android_asset/") && url.contains("#")) {
        		// Open the file associated to the link
       			String assetUrl = url.replace("file:///android_asset/", "");
       			// Drops the anchor; for example 'page.html#top' becomes 'page.html'.
       			String fileName = assetUrl.substring(0, assetUrl.indexOf("#"));
    			InputStream is = activity.getAssets().open(fileName);
        		return new WebResourceResponse("text/html", "utf-8", is);
        	}
        } catch (IOException e) {
        	Log.e("HelpActivity", "shouldInterceptRequest", e);
        }
    	
    	// Also reached after a failed asset open has been logged.
    	return null;
    }
}
