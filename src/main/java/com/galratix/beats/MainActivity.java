/*
 * Hosts the issue list as the activity's only content and routes menu choices and billing results.
 * On first creation it adds an IssueFragment to the root content view. Menu items open web view
 * screens, show a dialog, or ask that fragment to restore purchases. Activity results go to the
 * billing processor that IssueFragment holds statically, so a purchase flow must have created it
 * before a result arrives.
 */
package com.galratix.beats;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.anjlab.android.iab.v3.Constants;
import com.galratix.beats.magazine.IssueFragment;
import com.galratix.beats.ui.ModalHelpWebViewActivity;
import com.galratix.beats.ui.ModalWebViewActivity;
import com.galratix.beats.ui.WebViewActivity;

public class MainActivity extends AppCompatActivity {

    private IssueFragment mIssueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();       
          
        
        // After rotation or a restore, the fragment manager already holds the fragment, so
        // checking the container keeps a second copy from being added; mIssueFragment is only set
        // on this path.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	mIssueFragment = new IssueFragment() ;
            fm.beginTransaction()
               .add(android.R.id.content, mIssueFragment)
               .commit();
        }
    }

    

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save a flag to determine whether an instance of this Activity has started
        outState.putBoolean("hasStarted", true);
    }
    
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Each handled item leaves retval true to mark the selection consumed; only unknown ids defer
	// to the superclass.
	boolean retval = true;
	switch (item.getItemId()) { 
		case  R.id.website :
			Intent ib = new Intent(this,ModalWebViewActivity.class);
			startActivity(ib);
		
			break;
		case R.id.helpme :
			Intent i = new Intent (this,ModalHelpWebViewActivity.class);
			startActivity(i);
			break ;
		case R.id.restore: 
			((IssueFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).handleRestore();
			break ;
		case R.id.about_us: 
			WebViewActivity.ShowDialogFragment.newInstance().show(getSupportFragmentManager(), "DMM");
			break ;
		
		default: 
		retval = super.onOptionsItemSelected(item);
		break ;

		}

	return retval;
	}



@Override
public boolean onCreateOptionsMenu(Menu menu) {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.main_menu, menu);
	return true;
	}       

@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result is forwarded whatever its request code, so the billing library can pick out
		// its own purchase responses.
		IssueFragment.mBillingProcessor.handleActivityResult(requestCode, resultCode, data);
		System.out.println("=== requestCode : "+requestCode) ;
		System.out.println("=== resultCode : "+resultCode) ;
		System.out.println("=== data : "+data) ;
		if(resultCode == Constants.BILLING_RESPONSE_RESULT_OK)
		{
			System.out.println("=== BILLING_RESPONSE_RESULT_OK : ") ;
		}
		
	}
}
