package com.galratix.beats.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.beats.MainActivity;
import com.galratix.beats.R;

import java.io.File;

/**
 * Pages through an issue's HTML files with a ViewPager, one fragment per page, under an index
 * WebView. A single tap toggles the index, and selecting a page hides it.
 */
public class WebViewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {
	
	private static final String TAG = "WebViewActivity";
	private WebViewAdapter mAdapter;
	private WebView mWebView;
	private ViewPager mPager;	
	private int mPageCount;
	private GestureDetector mGestureDetector;
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_pager);
		
        // The intent must carry "pageCount" and "productLocation" extras. pageCount sets the
        // number of pager pages.
        mPageCount = getIntent().getExtras().getInt("pageCount");
        mWebView = (WebView) findViewById(R.id.indexView);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mAdapter = new WebViewAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.web_pager);
        mPager.setAdapter(mAdapter);
        
        // Using the page count as the offscreen limit keeps every page fragment and its WebView
        // alive, so memory grows with the length.
        mPager.setOffscreenPageLimit(mPageCount);
        mPager.setAlwaysDrawnWithCacheEnabled(true);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(this);
        mGestureDetector = new GestureDetector(this, new GestureListener());
        
        Bundle b = getIntent().getExtras();
        
        mWebView.setBackgroundResource(android.R.color.transparent);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // The index WebView loads index.html from the folder under the files directory.
        mWebView.loadUrl("file:///" + File.separator + getFilesDir().getAbsolutePath() + File.separator + b.getString("productLocation") + File.separator + "index.html");
	}
	
	public static class ShowDialogFragment extends DialogFragment {
		
		public static ShowDialogFragment newInstance() {
			return new ShowDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Beats Magazine is the magazine that is here to promote Producers and DJ's in the Hip Hop and Rap genre. We look forward to providing the best information to and about the best producers. Thank you for getting the iPad app and check out the magazine for the latest news and reviews on the technology used today to produce the best music. The world knows where the beats come from and thus the world will know Beats Magazine. We are here to stay.").setTitle("Beats Magazine")
				   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public  void onClick(DialogInterface dialog, int which) {
						}
			});
			
			// Create the AlertDialog object and return it
			return builder.create();
		}
    }
	
	private class WebViewAdapter extends FragmentStatePagerAdapter {

		public WebViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return WebViewFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return mPageCount;
		}
	}

	private class SimpleWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Index links must end in N.html, with N starting at 1, so "5.html" moves the pager to
			// position 4. A last segment that is not a number throws NumberFormatException.
			Uri uri = Uri.fromFile(new File(url));
			String page = uri.getLastPathSegment().replace(".html", "");
			mPager.setCurrentItem(Integer.parseInt(page) - 1);
			
			Log.v("DMM", "shouldOverrideUrlLoading: " + page);
			// Returning true stops the index WebView from navigating itself; only the pager moves.
			return true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.v(TAG, "DMM - onPageScrollStateChanged: " + state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.v(TAG, "DMM - onPageScrolled: " + position);
	}

	@Override
	public void onPageSelected(int pageNumber) {
		// Choosing a page, whether by swipe or by an index link, hides the index overlay.
		mPager.setCurrentItem(pageNumber, true);
		if(mWebView.getVisibility() == View.VISIBLE) {
			mWebView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated here; returning true still allows the menu to be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Going home starts MainActivity again and finishes this activity.
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.about_us:
			ShowDialogFragment.newInstance().show(getSupportFragmentManager(), TAG);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "Double Tapped");
			return super.onDoubleTap(e);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			// A confirmed single tap, not a double tap, toggles the index between visible and
			// invisible. An index that is GONE is left as it is.
			if(mWebView.getVisibility() == View.INVISIBLE) {
				mWebView.setVisibility(View.VISIBLE);
			} else if(mWebView.getVisibility() == View.VISIBLE) {
				mWebView.setVisibility(View.INVISIBLE);
			}
			
			return super.onSingleTapConfirmed(event);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Page WebViews forward their touches here through WebViewFragment, but only on Honeycomb
		// and later.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is started again and this activity is
		// finished.
		super.onBackPressed();
		
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
}
