package com.galratix.beats.magazine;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.galratix.beats.utils.InterestingConfigChanges;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the issue list from list.json in the app's files directory and keeps the last result so a
 * restarted loader can deliver it again without rereading the file.
 */
public class IssueListLoader extends AsyncTaskLoader<List<Issue>> {

	private Context mContext;
	private List<Issue> mIssueList;
	
    // Used to determine when the configuration changes in some meaningful
    // way, so we can update the loader.
    final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
	
    public IssueListLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public List<Issue> loadInBackground() {
        Context context = getContext();
        File jsonFile = new File(context.getFilesDir().getAbsolutePath().concat(File.separator + "list.json"));
    	List<Issue> issues = new ArrayList<Issue>();
    	
    	// When the file is absent, no error is raised and the loader returns an empty list.
    	if(jsonFile.exists()) {
	    	StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(jsonFile), 8192);
				
				String line = null;
				while((line = reader.readLine()) != null) {
					sb.append(line);
				}
				
				reader.close();
				
			} catch(Exception e) {
				e.printStackTrace();
				Log.e("DMM", e.getLocalizedMessage());
			}
			
			// If reading failed partway, whatever text was read is still parsed. A parse failure
			// is only logged, and issues added before the failing entry are kept.
			String json = sb.toString();
			try {
				JSONArray jArr = new JSONArray(json);
				for(int i=0; i < jArr.length(); i++) {
					JSONObject jObject = jArr.getJSONObject(i);
					Issue issue  = new Issue();
					issue.setCover(jObject.getString("cover"));
					issue.setDate(jObject.getString("date"));
					// Only the exact string "yes" marks an issue free; any other value, including
					// "Yes", means not free.
					issue.setFree(jObject.getString("free").equals("yes"));
					issue.setInfo(jObject.getString("info"));
					// The cover path is keyed by array position, so entry 0 maps to 0.png, and
					// reordering the JSON changes which cover an issue points to.
					issue.setInternalCoverLocation(context.getFilesDir() + File.separator + i + ".png");
					issue.setIssueLocation(context.getFilesDir().getAbsolutePath() + File.separator + jObject.getString("name"));
					issue.setName(jObject.getString("name"));
					issue.setPageCount(jObject.getInt("pagecount"));
					issue.setTitle(jObject.getString("title"));
					issue.setUrl(jObject.getString("url"));
					issues.add(issue);
				}
				
				SharedPreferences settings = mContext.getSharedPreferences("DMM_BEATS_PREFERENCES", Context.MODE_PRIVATE);
				// JSON_COUNT is written only while it is still 0. Later loads with more or fewer
				// issues leave it unchanged, but an empty list stores 0, so the next load writes
				// it again.
				if(settings.getInt("JSON_COUNT", 0) == 0) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("JSON_COUNT", issues.size());
					editor.commit();
				}
				
			} catch (Exception e) {
				Log.e("DMM", e.getLocalizedMessage());
			}
	
    	}
	
    	// Newest issues first
    	Collections.reverse(issues);
        return issues;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override public void deliverResult(List<Issue> data) {
        
        mIssueList = data;	// Keep track of the data for later
        
        if(isStarted()) {
            super.deliverResult(data);	// Call if the loader is started
        }
    }


    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        // Release the cached issue list.
        if (mIssueList != null) {
        	mIssueList = null;
        }
    }

    @Override
    protected void onStartLoading() {
    	
        // Hand back the cached list at once; a fresh load may still follow below.
        if (mIssueList != null) {
            deliverResult(mIssueList);
        }

        // See if we have a new config that was applied since the last time
        // we saw one.
        boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());

        if (takeContentChanged() 
              || mIssueList == null 
              || configChange) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }
}
