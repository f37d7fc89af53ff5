/*
 * Runs one fetch of the issue list off the main thread and writes it to list.json in the files
 * directory. On success it returns the text and starts IssueThumbsDownloadTask on that same file.
 * On failure it returns null. Either way it then calls the listener on the main thread.
 */
package com.galratix.beats.magazine;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galratix.beats.R;
import com.galratix.beats.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fetches the issue list from the content server into list.json in the files directory, starts
 * the cover downloads, then tells its listener. A failed fetch leaves the stored list as it was.
 */
public class IssueDownloadTask extends AsyncTask<Void, Void, String> {

	public interface OnIssuesDownloadFinishedListener {
		void onIssuesDownloadFinished(String result);
	}

	private Context mContext;
	private File mJsonFile;
	private OnIssuesDownloadFinishedListener mListener;

	public IssueDownloadTask(Context context) {
		// The application context keeps the task from holding on to an activity while it runs.
		mContext = context.getApplicationContext();
		mJsonFile = new File(mContext.getFilesDir(), "list.json");
	}

	public void startDownloading(OnIssuesDownloadFinishedListener listener) {
		// onPostExecute calls this listener without a null check, so it has to be set before
		// execute runs.
		mListener = listener;
		execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The whole body is downloaded before the file is opened, so a network failure never
			// truncates the list.json already stored.
			byte[] json = Utils.download(mContext.getString(R.string.issue_list_url));
			FileOutputStream out = new FileOutputStream(mJsonFile);
			out.write(json);
			out.close();
			// Decoded as UTF-8 only after the bytes are on disk, so the returned text and the file
			// match.
			return new String(json, "UTF-8");
		} catch (Exception e) {
			Log.e("DMM", "Issue list download failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Covers are fetched only after a successful list fetch, since they read the file written
		// above.
		if (result != null)
			new IssueThumbsDownloadTask(mContext, mJsonFile).execute();
		// Called on failure too, with null as the result.
		mListener.onIssuesDownloadFinished(result);
	}
}
