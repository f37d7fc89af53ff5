/*
 * Gives each test a store screen to run against. Before each test it binds PlayBillingService.
 * serve writes a list.json, covers and zips into a temporary folder and starts a ContentServer on
 * it. openStore builds MainActivity and waits for the expected number of rows. After each test the
 * server is stopped. Helpers find a row's button by issue name and read the "bought" preference.
 */
package com.galratix.beats;

import android.app.Application;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ContentServer;
import standin.Launcher;
import standin.PlayBillingService;

/** The store screen as MainActivity builds it, on issues that a test serves through the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {

	/**
	 * Used both as each issue's pagecount and as the number of page files in its zip.
	 */
	static final int PAGES = 2;

	@Rule
	public TemporaryFolder mContent = new TemporaryFolder();
	protected Application mApp;
	protected PlayBillingService mBilling;
	protected MainActivity mActivity;
	protected ListView mList;
	private ContentServer mServer;

	@Before
	public void bindBilling() {
		mApp = RuntimeEnvironment.getApplication();
		mBilling = PlayBillingService.bind(mApp);
	}

	@After
	public void stopServer() {
		// StoreListTest also calls this mid-test. Nulling the field makes the later After call a
		// no-op.
		if (mServer != null)
			mServer.stop();
		mServer = null;
	}

	/** Serves list.json with these issues, oldest first; a name starting "Free" is a free one. */
	protected void serve(String... names) throws Exception {
		String listUrl = mApp.getString(R.string.issue_list_url);
		// Everything up to and including the last slash of the list address, so covers and zips
		// are served beside list.json.
		String base = listUrl.substring(0, listUrl.lastIndexOf('/') + 1);
		JSONArray list = new JSONArray();
		for (String name : names) {
			// free is the string "yes" or "no", not a JSON boolean.
			list.put(new JSONObject().put("cover", base + name + ".png").put("date", "2026")
					.put("free", name.startsWith("Free") ? "yes" : "no").put("info", "About " + name)
					.put("name", name).put("pagecount", PAGES).put("title", "beats " + name)
					.put("url", base + name + ".zip"));
			// Every issue gets a copy of the same cover image.
			Files.copy(new File("stubs/content/covers/1.png").toPath(), new File(mContent.getRoot(), name + ".png").toPath());
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(mContent.getRoot(), name + ".zip")));
			zip.putNextEntry(new ZipEntry("index.html"));
			// The index links to 1.html and 2.html, matching PAGES = 2 and the index link the
			// reading test follows.
			zip.write("<a href=\"1.html\">1</a> <a href=\"2.html\">2</a>".getBytes());
			for (int page = 1; page <= PAGES; page++) {
				zip.putNextEntry(new ZipEntry(page + ".html"));
				zip.write(("Page " + page).getBytes());
			}
			zip.close();
		}
		// Written after the loop, so the list holds every served issue in the order given.
		Files.write(new File(mContent.getRoot(), "list.json").toPath(), list.toString().getBytes());
		mServer = new ContentServer(mContent.getRoot(), listUrl);
	}

	/** Starts MainActivity and waits until its list shows rows issues. */
	protected void openStore(int rows) throws Exception {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mList = (ListView) mActivity.findViewById(R.id.storeListView);
		// Waits for both the adapter count and the laid-out child views, since the tests read rows
		// through getChildAt.
		Launcher.idleUntil(() -> mList.getCount() == rows && mList.getChildCount() == rows);
	}

	protected Button button(String name) {
		// Each row's button is tagged with its issue name.
		return (Button) mList.findViewWithTag(name);
	}

	protected boolean bought(String name) {
		// An unset key reads as "", so the result is false.
		return "bought".equals(mApp.getSharedPreferences("DMM_BEATS_PREFERENCES", 0).getString(name, ""));
	}
}
