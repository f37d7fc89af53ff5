package com.galratix.beats.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.beats.R;
import com.galratix.beats.utils.Utils;

import java.io.File;

/**
 * Shows one page of the issue in a zoomable WebView with JavaScript enabled.
 */
public class WebViewFragment extends Fragment {

	/**
	 * Static, so the field is shared by all instances. It is set and used within one onCreateView
	 * call, so each fragment loads its own page.
	 */
	private static int mPageNumber;
	private static final String TAG = "WebViewFragment";
	private WebView mWebView;
	
	public static WebViewFragment newInstance(int page) {
		WebViewFragment wvf = new WebViewFragment();
		
		Bundle args = new Bundle();
		args.putInt("pageNum", page);
		
		wvf.setArguments(args);
		return wvf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.web_fragment, container, false);
		WebView web = (WebView) v.findViewById(R.id.webContainer);
		
		// The pager position is 0-based and the file loaded is position + 1, so position 0 loads
		// 1.html. With no arguments the position defaults to 1, which loads 2.html.
		mPageNumber = getArguments() != null? getArguments().getInt("pageNum"):1;
		// Reads the hosting activity's "productLocation" extra to find the folder.
		Bundle b = getActivity().getIntent().getExtras();
		
		web.setWebViewClient(new WebViewClient());
		WebSettings webSettings = web.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setLightTouchEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		web.loadUrl("file:///" + getActivity().getFilesDir() + File.separator + b.getString("productLocation") + File.separator + (mPageNumber+1) + ".html");
		web.setInitialScale(0);
		
		// Touches are passed to the activity only when it implements OnTouchListener and the
		// device runs Honeycomb or later. This is what drives the tap-to-toggle index in
		// WebViewActivity.
		if (getActivity() instanceof View.OnTouchListener && Utils.hasHoneycomb()) {
			web.setOnTouchListener((View.OnTouchListener) getActivity());
		}
		
		return v;
	}
}
