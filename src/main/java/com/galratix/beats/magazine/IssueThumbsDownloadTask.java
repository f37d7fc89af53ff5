/*
 * Reads a JSON array from the given file and starts one nested download task for each entry's
 * "cover" URL. Each of those tasks saves the image into the app's files directory under the last
 * path segment of its URL. The outer task does not wait for the downloads, and no bitmap is
 * produced for onPostExecute.
 */
package com.galratix.beats.magazine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueThumbsDownloadTask extends AsyncTask<String, Void, Bitmap> {
	
	private Context mContext;
	private File mJsonFile;
	
	public IssueThumbsDownloadTask(Context ctx, File file) {
		this.mContext = ctx;
		this.mJsonFile = file;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
	}
	
	// Downloads a single cover image into the app's files directory.
	private class HttpImagesDownloader extends AsyncTask<String, Void, Bitmap> {
		
		@Override
	    protected Bitmap doInBackground(String... param) {
	        
			HttpURLConnection connection = null;
		    BufferedInputStream in = null;
		    BufferedOutputStream out = null;
		    
			try {
				URL url = new URL(param[0]);
		        connection = (HttpURLConnection) url.openConnection();

		        // Text after the last '/' becomes the file name, so "a/b/c.png" gives "c.png"; a
		        // URL without '/' gives lastIndexOf -1 and keeps the whole string.
		        int loc = param[0].lastIndexOf("/");
		        String imageName = param[0].substring(loc + 1);
		        
		        in = new BufferedInputStream(connection.getInputStream(), 8192);
		        // An existing file with the same name is overwritten.
		        out = new BufferedOutputStream(new FileOutputStream(new File(mContext.getFilesDir().getAbsolutePath() + File.separator + imageName)), 8192);
			    int i;
			    // Copies one byte at a time; the 8192-byte buffers on both streams keep this from
			    // hitting the network or disk per byte.
			    while ((i = in.read()) != -1) {
			      out.write(i);
			    }

			} catch (Exception e) {	
				// Any failure, from a malformed URL to an HTTP error, is only logged at verbose
				// level, and that cover is not retried.
				Log.v("DMM", e.getLocalizedMessage());
			} finally {
				if(connection != null)
					connection.disconnect();
	
				// Closing out before in flushes its buffered bytes into the file; errors while
				// closing are ignored.
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
			}
			return null;
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		
		StringBuilder sb = new StringBuilder();
		try {
			// Lines are joined without separators, which keeps the JSON valid because JSON strings
			// cannot hold raw newlines.
			BufferedReader reader = new BufferedReader(new FileReader(mJsonFile), 8192);
			
			String line = null;
			while((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("DMM", e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("DMM", e.getLocalizedMessage());
		}
		
		String json = sb.toString();
		try {
			JSONArray jArr = new JSONArray(json);
			for(int i=0; i < jArr.length(); i++) {
				JSONObject jObject = jArr.getJSONObject(i);
				// A "cover" that is not a string throws ClassCastException, which ends the loop
				// and skips the remaining entries.
				new HttpImagesDownloader().execute((String) jObject.get("cover"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
