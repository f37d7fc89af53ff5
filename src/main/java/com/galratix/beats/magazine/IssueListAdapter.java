/*
 * Binds each issue to a row with a cover, title, info, progress bar and one action button whose
 * label picks the action. An issue whose name maps to "bought" in the DMM_BEATS_PREFERENCES file
 * shows "View Issue", a free one shows "Free Preview", and the rest show "Buy $.99". The click
 * handler reads the label back: Buy starts a purchase on IssueFragment's shared processor, Free
 * starts a zip download, and anything else opens the reader. The button and progress bar carry
 * tags built from the issue name, which IssueFragment uses to find them.
 */
package com.galratix.beats.magazine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.galratix.beats.R;
import com.galratix.beats.ui.IssueDetailDialog;
import com.galratix.beats.ui.WebViewActivity;
import com.galratix.beats.utils.Utils;

import java.util.List;
import java.util.Locale;

public class IssueListAdapter extends ArrayAdapter<Issue> {

	private static final String TAG = "IssueListAdapter";
	private final FragmentActivity mContext;
	private final List<Issue> mIssueList;

	/**
	 * Holds each issue's purchase state, keyed by issue name; getView reads it to choose the
	 * label.
	 */
	private final SharedPreferences mSettings;

	public IssueListAdapter(FragmentActivity context, List<Issue> list) {

		super(context, R.layout.content_view);
		mContext = context;
		mIssueList = list;
		mSettings = mContext.getSharedPreferences(
				"DMM_BEATS_PREFERENCES",
				Context.MODE_PRIVATE);
	}

	/**
	 * Clears, then adds each item in order; null leaves the adapter empty, which onLoaderReset
	 * relies on.
	 */
	public void setData(List<Issue> data) {

		clear();
		if (data != null) {
			for (Issue issue : data) {
				add(issue);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final View view;
		
		// A new row is inflated and its views are kept in a ViewHolder stored as the row's tag; a
		// recycled row reuses its holder, so only the tags change.
		if (convertView == null) {
			
			view = mContext.getLayoutInflater().inflate(R.layout.content_view,
					null);
			// ViewHolder Pattern: Reusable view holder struct which caches views
			// to avoid unnecessary use of findViewById().
			
			final ViewHolder viewHolder = new ViewHolder();
			
			// Cache the action button and tag it with the issue name, which is
			// used later as the product location and to find the button.
			viewHolder.actionButton = (Button) view.findViewById(R.id.actionButton);
			viewHolder.actionButton.setTag(getItem(position).getName());
			
			// Cache our cover image view
			viewHolder.cover = (ImageView) view.findViewById(R.id.coverImage);

			// Cache our info text view
			viewHolder.info = (TextView) view.findViewById(R.id.infoTextView);

			// Cache our download progress
			viewHolder.progress = (ProgressBar) view.findViewById(R.id.issueDownloadProgressBar);
			
			// The progress bar is tagged with the issue name so the item it
			// belongs to can be found in the listview.
			viewHolder.progress.setTag("progressBar_" + getItem(position).getName());
			
			// Cache our title view
			viewHolder.title = (TextView) view.findViewById(R.id.titleTextView);

			view.setTag(viewHolder);
		} else {
			
			view = convertView;
			// Re-tag the recycled views for the current item.
			
			((ViewHolder) view.getTag()).actionButton.setTag(getItem(position).getName());
			((ViewHolder) view.getTag()).progress.setTag("progressBar_" + getItem(position).getName());
			
			
		}
		
		final ViewHolder holder = (ViewHolder) view.getTag();
		

		
		final Issue item = getItem(position);
		holder.info.setText(item.getInfo());

		// The label is chosen below: a stored value that equals "bought" exactly wins over the
		// free flag, and a missing key reads as empty and falls through.
		holder.title.setText(item.getTitle());
		
		// Here we fill in the overlay for the Single Issue Buy button
		
		if (mSettings.getString(item.getName(), "").matches("bought")) {
			//read status from shared preferences file here			
			holder.actionButton.setText("View Issue");
		
		}
		
		else if(item.getFree()) {
				holder.actionButton.setText("Free Preview");
			
			} 
		else {

			holder.actionButton.setText("Buy $.99");
			
		} 
		// The listener branches on the label, not on the issue, so the label set above picks the
		// action; "View Issue" contains neither "Buy" nor "Free" and opens the reader.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					if (holder.actionButton.getText().toString()
							.contains("Buy")) {
						
						setupBillingProcess() ;
							
					}
					else if(holder.actionButton.getText().toString().contains("Free"))
					{
						// The row's own button and progress bar go to the task so it can update
						// this row.
						IssueZipDownload izd = new IssueZipDownload(mContext, getItem(position).getName(), holder.actionButton, holder.progress);
						izd.execute(getItem(position).getUrl());	
						holder.progress.setVisibility(View.VISIBLE);
					}
					else {
						// We've already worked our way around the zipped resources, so open our main reader
						Intent i = new Intent(mContext,
								WebViewActivity.class);
						// The reader gets the issue name from the button tag, plus the page count.
						i.putExtra("productLocation", holder.actionButton.getTag().toString());
						i.putExtra("pageCount", getItem(position).getPageCount());
						mContext.startActivity(i);
						// Finishing the current activity leaves the reader as the screen the user
						// sees.
						mContext.finish();

						
					}
				}

			// Replaces IssueFragment's shared processor. The purchase is sent once billing
			// initializes, and a completed purchase starts this row's download and disables its
			// button so it cannot be tapped again.
			private void setupBillingProcess() {
				
				   IssueFragment.mBillingProcessor = new BillingProcessor(mContext, "YOUR_BASE64_ENCODED_PUBLIC_KEY", new BillingProcessor.IBillingHandler() {
				        @Override
				        public void onProductPurchased(final String productId, final TransactionDetails details) {
				            IssueFragment.mBillingProcessor.consumePurchase(productId);
				            Utils.showToast(mContext, "actionButton onProductPurchased") ;
				            IssueZipDownload izd = new IssueZipDownload(mContext, getItem(position).getName(), holder.actionButton, holder.progress);
			            	izd.execute(getItem(position).getUrl());	
			            	holder.progress.setVisibility(View.VISIBLE);
			            	holder.actionButton.setEnabled(false);
				      
				        }
				        @Override
				        public void onPurchaseHistoryRestored() {
				        	Utils.showToast(mContext, "actionButton onPurchaseHistoryRestored") ;

				        }
				        @Override
				        public void onBillingError(final int errorCode, final Throwable error) {
				        	Utils.showToast(mContext, "actionButton onBillingError") ;

				        }
				        @Override
				        public void onBillingInitialized() {
				        	Utils.showToast(mContext, "actionButton onBillingInitialized") ;
				            // The product id is the issue name lower-cased, e.g. "Issue01" becomes
				            // "issue01", the same id handleRestore checks.
				            IssueFragment.mBillingProcessor.purchase(mContext, getItem(position).getName().toLowerCase(Locale.ENGLISH));
				           
				        }
				    });
				}
			});
		// Tapping the cover opens a detail dialog with the issue's info and title.
		holder.cover.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					IssueDetailDialog.newInstance(holder.cover, getItem(position).getInfo(), getItem(position).getTitle()).show(mContext.getSupportFragmentManager(),TAG);

					
				}
			});
			
			// Covers load through IssueFragment's static fetcher, which onActivityCreated must
			// have built before rows are bound.
			IssueFragment.getImageFetcher().loadImage(item.getCover(),
					holder.cover);

		
		return view;
	}

	/**
	 * Holds a row's views so getView does not call findViewById again for recycled rows.
	 */
	static class ViewHolder {

		public Button actionButton;
		public ImageView cover;
		public TextView info;
		public ProgressBar progress;
		public TextView title;

	}
}
