package com.galratix.beats.magazine;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galratix.beats.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the issue list from the content server into list.json in the files directory, starts
 * the cover downloads, then tells its listener. A failed fetch leaves the stored list as it was.
 */
public class IssueDownloadTask extends AsyncTask<Void, Void, String> {

	public interface OnIssuesDownloadFinishedListener {
		void onIssuesDownloadFinished(String result);
	}

	private Context mContext;
	private OnIssuesDownloadFinishedListener mListener;

	public IssueDownloadTask(Context context) {
		mContext = context.getApplicationContext();
	}

	public void startDownloading(OnIssuesDownloadFinishedListener listener) {
		mListener = listener;
		execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(mContext.getString(R.string.issue_list_url)).openConnection();
			ByteArrayOutputStream json = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				json.write(buffer, 0, count);
			}
			in.close();

			File jsonFile = new File(mContext.getFilesDir(), "list.json");
			FileOutputStream out = new FileOutputStream(jsonFile);
			json.writeTo(out);
			out.close();
			new IssueThumbsDownloadTask(mContext, jsonFile).execute();
			return json.toString("UTF-8");
		} catch (Exception e) {
			Log.e("DMM", "Issue list download failed: " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mListener.onIssuesDownloadFinished(result);
	}
}
