/*
 * Covers getting and reading an issue. A free preview downloads and unpacks an issue, marks it
 * bought and hides the progress bar. A missing zip leaves the row unchanged. A bought issue opens
 * WebViewActivity, whose pager holds the page files. Taps toggle the index overlay, an index link
 * jumps to that page, and back returns to MainActivity.
 */
package com.galratix.beats;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galratix.beats.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import standin.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingTest extends StoreTestBase {

	private ProgressBar progress(String name) {
		// Progress bars are tagged "progressBar_" plus the issue name, just as buttons are tagged
		// with the bare name.
		return (ProgressBar) mList.findViewWithTag("progressBar_" + name);
	}

	@Test
	public void freePreviewDownloadsTheIssueAndMarksItBought() throws Exception {
		serve("Free1");
		openStore(1);
		button("Free1").performClick();
		// Visible straight after the click, before the download has run.
		assertEquals(View.VISIBLE, progress("Free1").getVisibility());

		Launcher.idleUntil(() -> progress("Free1").getVisibility() == View.GONE);
		assertEquals("View Issue", button("Free1").getText().toString());
		assertTrue(bought("Free1"));
		assertTrue(new File(mApp.getFilesDir(), "Free1/index.html").isFile());
		// PAGES is also the last page file that serve puts in each zip, so this checks the zip was
		// unpacked to the end.
		assertTrue(new File(mApp.getFilesDir(), "Free1/" + PAGES + ".html").isFile());
	}

	@Test
	public void failedDownloadLeavesTheIssueUnbought() throws Exception {
		serve("Free1");
		// With the zip gone the request fails and IssueZipDownload reports false.
		new File(mContent.getRoot(), "Free1.zip").delete();
		openStore(1);
		button("Free1").performClick();

		Launcher.idleUntil(() -> progress("Free1").getVisibility() == View.GONE);
		// On failure the button keeps its earlier word.
		assertEquals("Free Preview", button("Free1").getText().toString());
		assertFalse(bought("Free1"));
	}

	private void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advances the main looper by a second so tap handling posted with a delay runs before the
		// assertions that follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void viewIssuePagesThroughItWithATapToShowIndex() throws Exception {
		// Pre-marking the issue bought makes the button open the reader instead of downloading.
		mApp.getSharedPreferences("DMM_BEATS_PREFERENCES", 0).edit().putString("Paid2", "bought").commit();
		serve("Paid2");
		openStore(1);
		button("Paid2").performClick();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

		WebViewActivity reader = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) reader.findViewById(R.id.web_pager);
		WebView index = (WebView) reader.findViewById(R.id.indexView);
		assertEquals(PAGES, pager.getAdapter().getCount());
		assertTrue(shadowOf(index).getLastLoadedUrl().endsWith("/files/Paid2/index.html"));
		Set<String> pages = new HashSet<>();
		// Only the pages the pager has created are its children, and their order may differ from
		// page order, so the addresses are compared as a set.
		for (int i = 0; i < pager.getChildCount(); i++) {
			String url = shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl();
			// Cuts off the app-specific prefix before /files/.
			pages.add(url.substring(url.indexOf("/files/")));
		}
		assertEquals(Set.of("/files/Paid2/1.html", "/files/Paid2/2.html"), pages);

		View page = pager.getChildAt(0);
		tap(page);
		// The first tap shows the index, and a second tap hides it again.
		assertEquals(View.VISIBLE, index.getVisibility());
		tap(page);
		assertEquals(View.INVISIBLE, index.getVisibility());

		tap(page);
		// Following an index link to 2.html moves to pager item 1, which is zero-based, and hides
		// the index.
		shadowOf(index).getWebViewClient().shouldOverrideUrlLoading(index, "2.html");
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, index.getVisibility());

		reader.onBackPressed();
		// Back starts MainActivity explicitly and finishes the reader.
		assertEquals(MainActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reader.isFinishing());
	}
}
