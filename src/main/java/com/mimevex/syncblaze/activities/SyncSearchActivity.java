/*
 * Shows search results in one SearchFilesFragment, and closes itself whenever the session is not
 * logged in or not authenticated on resume.
 */
package com.mimevex.syncblaze.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.fragments.SearchFilesFragment;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.SessionStateHandler;

public class SyncSearchActivity extends SyncFragmentActivity {

	private SearchFilesFragment searchFilesFragment = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();		
	}

	/**
	 * Called when the back button is pressed
	 */
	@Override
	public void onBackPressed() {
		// Back is passed wholly to the fragment; super is not called.
		searchFilesFragment.back();
	}

	/**
	 * Called when activity resumes
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!SessionState.getSessionState().isLoggedIn()) {
			SessionStateHandler sessionHandler = new SessionStateHandler();
			sessionHandler.initializeSession(context);
		}
		// Tries to rebuild the session first, then finishes if it is still not logged in or its
		// auth status is false.
		if(!SessionState.getSessionState().isLoggedIn() || !SessionState.getSessionState().getAuthStatus()) {
			finish();
		}
	}

	/**
	 * Called when the activity is destroyed
	 */
	@Override
	protected void onDestroy() {
		// The fragment is cancelled before the superclass is torn down.
		searchFilesFragment.cancel();
		super.onDestroy();
	}

	/**
	 * Initialize Search UI
	 */
	@Override
	protected void initialize() {
		setContentView(R.layout.actionbar_main);

		/** Checked by SyncActionBarActivity when it resumes **/
		SessionState.getSessionState().setIsSearchPerformed(true);

		searchFilesFragment = new SearchFilesFragment();
		searchFilesFragment.setFragmentTag(getString(R.string.search_files));
		// fragment_container comes from actionbar_main, so setContentView must come first.
		fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
		.replace(R.id.fragment_container, searchFilesFragment, searchFilesFragment.getFragmentTag())
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
		.commit();
	}
}
