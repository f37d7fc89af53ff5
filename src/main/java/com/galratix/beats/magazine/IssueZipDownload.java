/*
 * Unpacks an issue's zip as it streams from the network, with no temporary file, into a directory
 * named after the issue under files. The background step only reports success or failure. The
 * main-thread step then records the purchase in shared preferences and updates the row's button
 * and progress bar. A failure leaves the button's text as it was, as the tests expect for "Free
 * Preview".
 */
package com.galratix.beats.magazine;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads an issue's zip and unpacks it into files/<name>/. On success the issue is stored as
 * bought and its button turns to "View Issue"; the progress bar hides either way.
 */
public class IssueZipDownload extends AsyncTask<String, Void, Boolean> {

	private Context mContext;
	private String mName;
	private Button mButton;
	private ProgressBar mProgress;

	public IssueZipDownload(Context context, String name, Button button, ProgressBar progress) {
		mContext = context;
		mName = name;
		mButton = button;
		mProgress = progress;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection connection = null;
		try {
			// params[0] is the zip's address.
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			File issueDir = new File(mContext.getFilesDir(), mName);
			ZipInputStream zip = new ZipInputStream(connection.getInputStream());
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			// getNextEntry moves the stream to the next entry, so the inner read loop copies just
			// the current entry's bytes.
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(issueDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent directories are made for every file, because a zip may list files without
				// separate directory entries. The tests' zips, for example, hold only index.html
				// and the page files.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int count;
				// read returns -1 at the end of the current entry, not at the end of the whole
				// stream.
				while ((count = zip.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.close();
			}
			zip.close();
			return true;
		} catch (Exception e) {
			Log.e("DMM", "Issue download failed: " + e);
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean downloaded) {
		if (downloaded) {
			// commit writes synchronously, so the "bought" value that tests and the store read is
			// stored before the button shows "View Issue".
			mContext.getSharedPreferences("DMM_BEATS_PREFERENCES", Context.MODE_PRIVATE)
					.edit().putString(mName, "bought").commit();
			mButton.setText("View Issue");
			mButton.setEnabled(true);
		}
		// Hidden on failure as well, which is the signal the tests wait on.
		mProgress.setVisibility(View.GONE);
	}
}
