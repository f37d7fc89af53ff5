/*
 * Checks each menu item of the store screen. The website and help items must start the right
 * WebView activity with the right address, and about must show its dialog with the expected title
 * and opening text.
 */
package com.galratix.beats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galratix.beats.ui.ModalHelpWebViewActivity;
import com.galratix.beats.ui.ModalWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends StoreTestBase {

	/** Picks the menu item and returns the address that the started activity's WebView loads. */
	private String pageOpenedBy(int menuItem, Class<? extends Activity> activity) throws Exception {
		openStore(0);
		shadowOf(mActivity).clickMenuItem(menuItem);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		// Builds the started activity from the captured intent. ModalWebViewActivity sets the
		// WebView as the content view, so it is the only child of android.R.id.content.
		ViewGroup content = (ViewGroup) Robolectric.buildActivity(activity, intent).setup().get().findViewById(android.R.id.content);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void websiteOpensTheSiteAddress() throws Exception {
		assertEquals(mApp.getString(R.string.website_url), pageOpenedBy(R.id.website, ModalWebViewActivity.class));
	}

	@Test
	public void helpOpensTheHelpPageThatShipsWithTheApp() throws Exception {
		assertEquals("file:///android_asset/help.html", pageOpenedBy(R.id.helpme, ModalHelpWebViewActivity.class));
	}

	@Test
	public void aboutShowsTheAboutDialog() throws Exception {
		openStore(0);
		shadowOf(mActivity).clickMenuItem(R.id.about_us);
		// The dialog is shown from queued main-thread work, so the looper is idled first.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Beats Magazine", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Beats Magazine is the magazine"));
	}
}
