/*
 * Checks purchase flows against PlayBillingService, which answers each buy and subscribe request
 * unpaid. A test serves issues, opens the store, triggers a flow and waits for the toast the
 * activity shows on error. It then checks that no button word, preference or unpacked directory
 * changed. Restore is checked with one product owned ahead of time.
 */
package com.galratix.beats;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying, subscribing and restoring, with the Play billing stand-in, which answers every request unpaid. */
public class BillingTest extends StoreTestBase {

	/**
	 * Checks the three places a download shows up: the button word, the "bought" preference and
	 * the unpacked directory under files.
	 */
	private void assertNothingDownloaded(String name) {
		assertEquals("Buy $.99", button(name).getText().toString());
		assertFalse(bought(name));
		assertFalse(new File(mApp.getFilesDir(), name).exists());
	}

	@Test
	public void buyingAnIssueUnpaidDownloadsNothing() throws Exception {
		serve("Paid2");
		openStore(1);
		button("Paid2").performClick();

		// Waits for the error toast first. The initialized toast must already have been shown by
		// then.
		Launcher.idleUntil(() -> ShadowToast.showedToast("actionButton onBillingError"));
		assertTrue(ShadowToast.showedToast("actionButton onBillingInitialized"));
		assertNothingDownloaded("Paid2");
	}

	@Test
	public void subscribingUnpaidDownloadsNothing() throws Exception {
		serve("Paid2");
		openStore(1);
		mActivity.findViewById(R.id.subscribeAnnual).performClick();
		Launcher.idleUntil(() -> ShadowToast.showedToast("mAnnualSubscribe onBillingError"));
		assertTrue(ShadowToast.showedToast("mAnnualSubscribe onBillingInitialized"));

		mActivity.findViewById(R.id.subscribeMonthly).performClick();
		// The expected text must match the toast exactly, including its leading space.
		Launcher.idleUntil(() -> ShadowToast.showedToast(" mMonthlySubscribe onBillingError"));
		assertTrue(ShadowToast.showedToast("mMonthlySubscribe onBillingInitialized"));
		assertNothingDownloaded("Paid2");
	}

	@Test
	public void restoreDownloadsEachOwnedIssue() throws Exception {
		serve("Paid2", "Paid3");
		openStore(2);
		// Owns product id paid3, the lowercase issue name, so restore should download Paid3 but
		// not Paid2.
		mBilling.own("paid3");
		shadowOf(mActivity).clickMenuItem(R.id.restore);
		// Runs queued main-thread work so the restore warning dialog is showing before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("For the restore to function properly"));

		// bought turns true only once IssueZipDownload has unpacked and committed the preference.
		Launcher.idleUntil(() -> bought("Paid3"));
		assertEquals("View Issue", button("Paid3").getText().toString());
		assertTrue(new File(mApp.getFilesDir(), "Paid3/index.html").isFile());
		assertNothingDownloaded("Paid2");
	}
}
