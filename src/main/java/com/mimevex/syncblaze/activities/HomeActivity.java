/*
 * Shows a splash screen while a background thread loads the session state (app context, stored
 * preferences, tablet flag) and waits splashTime milliseconds. It then opens SyncActionBarActivity
 * when logged in, or LoginActivity otherwise, and finishes itself.
 */
package com.mimevex.syncblaze.activities;

import android.os.Bundle;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

/**
 * The Class HomeActivity is used to
 * Activity class for home screen.
 * 
 */
public class HomeActivity extends SyncActivity {

	public static final String TAG = HomeActivity.class.getName();
	/**
	 * Pause of 1.5 seconds, added after the session values are loaded.
	 */
	private static final long splashTime = 1500;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initialize();
	}
	
	@Override
	protected void initialize() {
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					// Load session state
					SessionState.getSessionState().setAppContext(getApplicationContext());
					SessionState.getSessionState().readValuesFromPreferences(context);
					
					// Check device is Tablet or Handheld Device
					if (Utilities.isTablet(context)) {
						SessionState.getSessionState().setIsTablet(true);
					} else {
						SessionState.getSessionState().setIsTablet(false);
					}
					
					sleep(splashTime);
				} catch (Exception e) { 
					
				} finally {
					// Runs in finally so the next screen opens even if loading or the sleep
					// throws; it is called on the background thread.
					startActivity();
				}
			}
		};
		splashThread.start();
	}
	
	private void startActivity() {
		if (SessionState.getSessionState().isLoggedIn()) {
			startActivity(SyncActionBarActivity.class);
		}
		else {			
			startActivity(LoginActivity.class);
		}
		finish();
	}
}
