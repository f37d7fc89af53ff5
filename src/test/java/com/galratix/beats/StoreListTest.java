/*
 * Checks the store list against issues served by StoreTestBase. It covers row order and button
 * words, an empty list with no server, and covers loaded from the thumbs disk cache after the
 * server stops. It also covers the issue detail dialog, and that dialog coming back after
 * simulated process death with its static fields cleared. The last test drives IssuesManager
 * directly, checking that load returns while its own thread keeps waiting.
 */
package com.galratix.beats;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.robolectric.shadows.ShadowAlertDialog;

import com.galratix.beats.magazine.IssuesManager;
import com.galratix.beats.ui.IssueDetailDialog;

import standin.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreListTest extends StoreTestBase {

	private String row(int position) {
		// Launcher.row renders a row as "title | info | button word", as the expectations below
		// show.
		return Launcher.row(mList.getChildAt(position));
	}

	@Test
	public void listShowsEachIssueNewestFirstWithItsButtonWord() throws Exception {
		// With Paid3 pre-marked bought, its button reads "View Issue" while Paid2 stays "Buy
		// $.99".
		mApp.getSharedPreferences("DMM_BEATS_PREFERENCES", 0).edit().putString("Paid3", "bought").commit();
		// Served oldest first but shown newest first, so Paid3 is row 0.
		serve("Free1", "Paid2", "Paid3");
		openStore(3);
		assertEquals("beats Paid3 | About Paid3 | View Issue", row(0));
		assertEquals("beats Paid2 | About Paid2 | Buy $.99", row(1));
		assertEquals("beats Free1 | About Free1 | Free Preview", row(2));
	}

	@Test
	public void unreachableServerGivesAnEmptyList() throws Exception {
		// Nothing is served here. The test waits 1.5 s of real time for any fetch to fail, then
		// expects no rows.
		openStore(0);
		long end = System.currentTimeMillis() + 1500;
		Launcher.idleUntil(() -> System.currentTimeMillis() > end);
		assertEquals(0, mList.getCount());
	}

	private ImageView cover() {
		return (ImageView) mList.getChildAt(0).findViewById(R.id.coverImage);
	}

	@Test
	public void coversComeFromTheThumbsDiskCacheOnceTheServerIsGone() throws Exception {
		serve("Paid2");
		openStore(1);
		Launcher.idleUntil(() -> cover().getDrawable() != null);
		// Stops the content server, so the second store can only take the cover from disk.
		stopServer();

		openStore(1);
		Launcher.idleUntil(() -> cover().getDrawable() != null);
		// "thumbs" is the unique name given to ImageCacheParams, so this directory is the disk
		// cache.
		assertTrue(new File(mApp.getCacheDir(), "thumbs").isDirectory());
	}

	@Test
	public void tappingACoverShowsTheIssueDetails() throws Exception {
		serve("Paid2");
		openStore(1);
		ImageView cover = cover();
		Launcher.idleUntil(() -> cover.getDrawable() != null);
		cover.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Beats Magazine! Paid2", shadowOf(dialog).getTitle().toString());
		ViewGroup content = (ViewGroup) shadowOf(dialog).getView();
		// The dialog shows the very drawable the row's cover holds, not a fresh load.
		assertSame(cover.getDrawable(), ((ImageView) content.getChildAt(0)).getDrawable());
		assertEquals("About Paid2", ((TextView) content.getChildAt(1)).getText().toString());
		assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void issueDetailsShowAgainWhenTheSystemRecreatesThemAfterProcessDeath() throws Exception {
		serve("Paid2");
		openStore(1);
		cover().performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Bundle state = new Bundle();
		// Captures the state the system would keep across process death.
		mActivity.onSaveInstanceState(state);
		// The process dies: the dialog class's static fields are gone.
		for (Field field : IssueDetailDialog.class.getDeclaredFields()) {
			// Final fields are left alone. Only static state that a new process would not have is
			// cleared.
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}

		// Restoring from the saved bundle alone must rebuild the dialog with the same title and
		// text.
		Robolectric.buildActivity(MainActivity.class).setup(state);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Beats Magazine! Paid2", shadowOf(dialog).getTitle().toString());
		assertEquals("About Paid2", ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).getText().toString());
	}

	@Test
	public void issuesManagerLoadReturnsAndKeepsItsOwnLooperRunning() throws Exception {
		IssuesManager manager = new IssuesManager();
		// Both threads are daemons, so a hung load can't keep the test JVM alive.
		manager.setDaemon(true);
		Thread caller = new Thread(manager::load);
		caller.setDaemon(true);
		caller.start();
		// load must return within 5 s from a thread other than the manager's.
		caller.join(5000);
		// WAITING means the manager's own thread is still alive and parked, not finished.
		Launcher.idleUntil(() -> !caller.isAlive() && manager.getState() == Thread.State.WAITING);
	}
}
