package com.galratix.beats.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows an issue's cover beside its description, with a single Close button.
 */
public class IssueDetailDialog extends DialogFragment {

	private static final String TAG = "IssueDetailDialog";
	 
	private String mDescription;
	private String mName;
	private static ImageView mCoverImage;
	
	/**
	 * The description and name go into the fragment's arguments, so a dialog that the system
	 * recreates shows them again. The cover view goes into a static field and is gone after the
	 * process is.
	 */
	public static IssueDetailDialog newInstance(ImageView coverImage, String description, String name) {
        	
		IssueDetailDialog idd = new IssueDetailDialog();
		
		mCoverImage = coverImage;
		Bundle args = new Bundle();
		args.putString("description", description);
		args.putString("name", name);
		idd.setArguments(args);
		
		return idd;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	mDescription = getArguments().getString("description");
    	mName = getArguments().getString("name");
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LinearLayout ll = new LinearLayout(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView iv = new ImageView(getActivity());
		// Reuses the drawable already shown in the passed ImageView instead of loading the cover
		// again; a dialog recreated after the process died has none.
		if (mCoverImage != null)
			iv.setImageDrawable(mCoverImage.getDrawable());
		iv.setPadding(5, 5, 5, 5);
		
		TextView tv = new TextView(getActivity());
		tv.setText(mDescription);
		tv.setPadding(5, 5, 5, 5);
		
		ll.addView(iv);
		ll.addView(tv);
		
		// The title drops the first "beats " from the name, so "beats 12" gives "Beats Magazine!
		// 12". The match is case-sensitive, so "Beats 12" is left unchanged.
		builder.setView(ll)
		// Set some dialog text and buttons.
		.setTitle("Beats Magazine! " + mName.replaceFirst("beats ", ""))
		.setPositiveButton("Close", null);
		
		return builder.create();
    }
}
