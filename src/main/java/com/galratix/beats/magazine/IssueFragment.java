/*
 * Shows the issue list with two subscribe buttons and drives issue downloads and in-app billing
 * for it. onCreateView builds the list, an empty adapter and the buttons. onActivityCreated then
 * starts the issue download, sets up the thumbnail fetcher and cache, wires the buttons and starts
 * loader 0, whose results replace the adapter contents. The list view, adapter, fetcher and
 * billing processor are static, so IssueListAdapter and MainActivity reach the same instances.
 * Each subscribe, buy or restore action replaces the one billing processor. Rows are found in the
 * list by view tags that the adapter builds from the issue name.
 */
package com.galratix.beats.magazine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.galratix.beats.R;
import com.galratix.beats.utils.ImageCache;
import com.galratix.beats.utils.ImageFetcher;
import com.galratix.beats.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IssueFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<List<Issue>> {

	/**
	 * Subdirectory name given to ImageCacheParams for the thumbnail cache.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * Public and static so MainActivity and IssueListAdapter can forward results and start
	 * purchases on it; whichever flow ran last owns the current instance.
	 */
	public static BillingProcessor 	mBillingProcessor;
	private static ListView			mListView;
	private static IssueListAdapter	mAdapter;
	private static List<Issue>		mIssueList ;
	private static ImageFetcher		mImageFetcher;
	/**
	 * Read in onCreate and handed to ImageFetcher in onActivityCreated, which runs later, so the
	 * value is already set when it is used.
	 */
	private int						mImageThumbSize;
	
	private Button	mAnnualSubscribe;
	private Button	mMonthlySubscribe;
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results delivered to the fragment go to the same processor as those routed through
		// MainActivity.
		mBillingProcessor.handleActivityResult(requestCode, resultCode, data);
		System.out.println("=== requestCode : " + requestCode);
		System.out.println("=== Error In OnActivity Result : "+2) ;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// A retained fragment is not destroyed on configuration changes, but onCreateView and this
		// method still run again for the new activity.
		setRetainInstance(true);
		// The download runs each time this method runs; when it ends, loader 0 restarts so the
		// list is rebuilt from the stored issues.
		new IssueDownloadTask(getActivity()).startDownloading(new IssueDownloadTask.OnIssuesDownloadFinishedListener() {
			
			@Override
			public void onIssuesDownloadFinished(String result) {
				try	{
					
					// If the fragment has been detached before the download ends, the
					// IllegalStateException from here is swallowed and the refresh is skipped.
					getLoaderManager().restartLoader(0, null, IssueFragment.this);
					// This refreshes the list
					mAdapter.notifyDataSetChanged();
					}
				catch(IllegalStateException e) {
				}
				
			}
		});

	
		// Prep our fetchers and cache
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(getActivity(), 0.5f); 
		// The fetcher decodes thumbnails at mImageThumbSize and gets its cache through the
		// activity's fragment manager; onPause, onResume and onDestroy later flush, resume and
		// close that cache.
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(),
				cacheParams);
		// Setup in-app purchases for the annual subscriber button
		mAnnualSubscribe.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setupInAppAnnualSubscribe() ;
			}			
			// Each click builds a new processor, and the subscription request is sent only from
			// onBillingInitialized, once the billing service is ready.
			private void setupInAppAnnualSubscribe() {
				    mBillingProcessor = new BillingProcessor(getActivity(), "YOUR_BASE64_ENCODED_PUBLIC_KEY", new BillingProcessor.IBillingHandler() {
				        @Override
				        public void onProductPurchased(String productId, TransactionDetails details) {
				        	Utils.showToast(getActivity(), " mAnnualSubscribe onProductPurchased") ;
				            mBillingProcessor.consumePurchase(productId);
				            // Kick off downloading of the first issue not tagged as free.
				            for(int i = 0; i < mAdapter.getCount();i++){
				            	// Free issues are skipped, and the first non-free issue in adapter
				            	// order gets a zip download, then the break ends the loop. For
				            	// example, with items [free, paid A, paid B], only A starts
				            	// downloading.
				            	if(mAdapter.getItem(i).getFree() == true){
				            		continue;
				            	}
				            	else {
							            Log.v("", "TESTING: - > " + mAdapter.getItemId(i));
							            
							            // These tags match the ones IssueListAdapter.getView sets,
							            // so the progress bar and button belong to that issue's
							            // row.
							            ProgressBar pb = (ProgressBar) mListView.findViewWithTag("progressBar_" + mAdapter.getItem(i).getName());
							            pb.setVisibility(View.VISIBLE);
							            Button btn = (Button) mListView.findViewWithTag(mAdapter.getItem(i).getName());
							            IssueZipDownload izd = new IssueZipDownload(getActivity(), mAdapter.getItem(i).getName(), btn, pb);
							            izd.execute(mAdapter.getItem(i).getUrl());
							
							           break ;
					             	
					            }
				            }

				        }
				        @Override
				        public void onPurchaseHistoryRestored() {
				        	Utils.showToast(getActivity(), "mAnnualSubscribe onPurchaseHistoryRestored") ;

				        }
				        @Override
				        public void onBillingError(int errorCode, Throwable error) {
				        	Utils.showToast(getActivity(), "mAnnualSubscribe onBillingError") ;

				        }
				        @Override
				        public void onBillingInitialized() {
				            // The annual flow subscribes to "bmag12" and the monthly one to
				            // "bmag1"; apart from messages and logging, the two handlers are the
				            // same.
				            mBillingProcessor.subscribe(getActivity(), "bmag12");
				            Utils.showToast(getActivity(), "mAnnualSubscribe onBillingInitialized") ;

				        }
				    });
				}
		});
		
		
		// The monthly button follows the annual flow but uses its own product id and logs billing
		// errors.
		mMonthlySubscribe.setOnClickListener(new View.OnClickListener(){
						
			@Override
			public void onClick(View v) {
				setupInAppMonthlySubscribe() ;
			}
			
			private void setupInAppMonthlySubscribe() {
				    
				    mBillingProcessor = new BillingProcessor(getActivity(), "YOUR_BASE64_ENCODED_PUBLIC_KEY", new BillingProcessor.IBillingHandler() {
				        @Override
				        public void onProductPurchased(String productId, TransactionDetails details) {
				        	Utils.showToast(getActivity(), "mMonthlySubscribe onProductPurchased") ;
				            mBillingProcessor.consumePurchase(productId);
				            for(int i = 0; i < mAdapter.getCount();i++){
				            	if(mAdapter.getItem(i).getFree() == true){
				            		continue;
				            	}
				            	else {
						            Log.v("", "TESTING: - > " + mAdapter.getItemId(i));
						            
						            ProgressBar pb = (ProgressBar) mListView.findViewWithTag("progressBar_" + mAdapter.getItem(i).getName());
						            pb.setVisibility(View.VISIBLE);
						            Button btn = (Button) mListView.findViewWithTag(mAdapter.getItem(i).getName());
						            IssueZipDownload izd = new IssueZipDownload(getActivity(), mAdapter.getItem(i).getName(), btn, pb);
						            izd.execute(mAdapter.getItem(i).getUrl());
						
						           break ;
				             	}
				            }
				      
				        }
				        @Override
				        public void onPurchaseHistoryRestored() {
				        	Utils.showToast(getActivity(), "mMonthlySubscribe onPurchaseHistoryRestored") ;

				        }
				        @Override
				        public void onBillingError(int errorCode, Throwable error) {
				        	// The error code and throwable are logged before the toast; the annual
				        	// handler only shows the toast.
				        	Log.d("onBillingError : ", "mMonthlySubscribe ErrorCode : "+errorCode);
				        	Log.d("onBillingError : ", "mMonthlySubscribe error : "+error) ;
				        	Utils.showToast(getActivity(), " mMonthlySubscribe onBillingError") ;

				        }
				        @Override
				        public void onBillingInitialized() {
				        	Utils.showToast(getActivity(), "mMonthlySubscribe onBillingInitialized") ;
				            mBillingProcessor.subscribe(getActivity(), "bmag1");
				            
				        }
				    });
				}
		});

		
		// Loader 0 feeds onLoadFinished, and the download callback's restartLoader reuses this id,
		// so the same adapter is refreshed.
		getLoaderManager().initLoader(0, null, this);
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Fetcher Prep
		
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.store_list, container,
				false);
		mListView = (ListView) view.findViewById(R.id.storeListView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Image work pauses during a fling and resumes when scrolling slows or stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
					// Redrawing after a fling lets rows bound during the pause request their
					// covers again.
					mAdapter.notifyDataSetChanged();

				}

			}
		});
		
		// A new empty list and adapter are made each time the view is built; the loader fills the
		// adapter through setData.
		mIssueList = new ArrayList<>();
		mAdapter = new IssueListAdapter(getActivity(), mIssueList);
		mListView.setAdapter(mAdapter);
		// The buttons are found here but get listeners only in onActivityCreated, which runs after
		// this method.
		mAnnualSubscribe = (Button) view.findViewById(R.id.subscribeAnnual);
		mMonthlySubscribe = (Button) view.findViewById(R.id.subscribeMonthly);
		
		return view;
		
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		mImageFetcher.closeCache();
		Log.v("DMM", "onDestroy");
	}

	@Override
	public void onPause() {

		super.onPause();
		// While paused, running image tasks are told to end early and cached thumbnails are
		// flushed; onResume clears the flag and redraws the rows.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		Log.v("DMM", "onPause");
	}

	@Override
	public void onResume() {

		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
		Log.v("DMM", "onResume");
	}

	@Override
	public void onStart() {

		super.onStart();
		Log.v("DMM", "onStart");
	}

	@Override
	public void onStop() {

		super.onStop();
		Log.v("DMM", "onStop");
	}

	/**
	 * Static accessor that IssueListAdapter uses to load cover images.
	 */
	public static ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	@Override
	public Loader<List<Issue>> onCreateLoader(int id, Bundle args) {

		// Every loader created here is an IssueListLoader on the current activity.
		return new IssueListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<Issue>> loader,
			List<Issue> data) {

		// Replaces the adapter contents with the loaded list; setData clears first, so a reload
		// does not append duplicates.
		mAdapter.setData(data);
	}

	@Override
	public void onLoaderReset(Loader<List<Issue>> loader) {

		// Empties the list when the loader's data is discarded.
		mAdapter.setData(null);
	}

	/**
	 * Shows an explanatory dialog, then builds a new billing processor whose initialization
	 * callback starts a download for every issue the account owns; its other callbacks do nothing.
	 */
	public void handleRestore() {
		
		HelpDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "DMM");
		mBillingProcessor = new BillingProcessor(getActivity(), "YOUR_BASE64_ENCODED_PUBLIC_KEY", new BillingProcessor.IBillingHandler() {
			@Override
			public void onProductPurchased(String productId, TransactionDetails details) {
			}
			@Override
			public void onPurchaseHistoryRestored() {
			}
			@Override
			public void onBillingError(int errorCode, Throwable error) {
			}
			@Override
			public void onBillingInitialized() {
				// Ask the store again what this account owns, then download each owned issue.
				mBillingProcessor.loadOwnedPurchasesFromGoogle();
				for(int i = 0; i < mAdapter.getCount();i++){
					Issue issue = mAdapter.getItem(i);
					// Product ids are issue names lower-cased with Locale.ENGLISH, the same id
					// IssueListAdapter buys, so "Issue01" is checked as "issue01". Unlike the
					// subscribe flows, every owned issue starts a download, not just the first.
					if(mBillingProcessor.isPurchased(issue.getName().toLowerCase(Locale.ENGLISH))) {
						ProgressBar pb = (ProgressBar) mListView.findViewWithTag("progressBar_" + issue.getName());
						pb.setVisibility(View.VISIBLE);
						Button btn = (Button) mListView.findViewWithTag(issue.getName());
						new IssueZipDownload(getActivity(), issue.getName(), btn, pb).execute(issue.getUrl());
					}
				}
			}
		});
	}
	/**
	 * A static nested class, so the framework can recreate it through its no-argument constructor;
	 * the OK button only closes the dialog.
	 */
	public static class HelpDialogFragment extends DialogFragment	
	  {
		  public static HelpDialogFragment newInstance(){
			  return new HelpDialogFragment();
	  }
		  @Override
		  public Dialog onCreateDialog(Bundle savedInstanceState){
			  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		       
			  builder.setMessage("For the restore to function properly you must be logged into the same Google account that you originally purchased the item(s) through. If all is correct, the download will start automatically for all issues that you have purchased.").setTitle("Beats Magazine")
		                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    }
		                });

		         return builder.create();
		  }		
	  }
}
