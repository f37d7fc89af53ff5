/*
 * Overrides getAddress so the inherited WebView screen loads a page bundled with the app.
 */
package com.galratix.beats.ui;

/**
 * Shows the help page that ships with the app.
 */
public class ModalHelpWebViewActivity extends ModalWebViewActivity {

	@Override
	protected String getAddress() {
		return "file:///android_asset/help.html";
	}
}
