/*
 * Builds a WebView as the whole content view in onCreate and loads whatever getAddress returns, so
 * subclasses change only the address.
 */
package com.galratix.beats.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.beats.R;

/**
 * Shows the magazine's website in a WebView of its own.
 */
public class ModalWebViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Links open here rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getAddress());
	}

	/**
	 * Subclasses override this. The default reads the site address from string resources.
	 */
	protected String getAddress() {
		return getString(R.string.website_url);
	}
}
