package com.mimevex.syncblaze.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.Constants.PASSCODE_ACTION_TYPE;
import com.mimevex.syncblaze.utils.SessionState;

/**
 * Unlike SyncActivity, this base class does not reload SessionState from preferences in onCreate.
 */
public abstract class SyncPreferenceActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** Initialize all the views and the data **/
	protected abstract void initialize();

	/**
	 * Shows toast message
	 * @param text Resource id of the text to be shown
	 */
	public void showMessage(int text) {
		Toast.makeText(SyncPreferenceActivity.this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Checks whether passcode authentication needs to be performed
	 * @return checkStatus
	 */
	protected boolean shouldAuthenticatePasscode() {
		// Reflects the SessionState values cached in memory at the time of the call.
		boolean checkStatus = SessionState.getSessionState().getIsPasscodeLockEnabled();
		return checkStatus;
	}

	/**
	 * Authenticate passcode
	 */
	protected void authenticatePasscodeLock() {
		Intent passcodeAuthIntent = new Intent(SyncPreferenceActivity.this, PasscodeLockActivity.class);
		passcodeAuthIntent.putExtra(Constants.PASSCODE_ACTION, PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE);
		passcodeAuthIntent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_AUTHENTICATE_PASSCODE);
		// Uses the same request code SyncActionBarActivity uses for its unlock prompt;
		// subclasses handle the result.
		startActivityForResult(passcodeAuthIntent, Constants.REQUEST_AUTHENTICATE_PASSCODE);
	}
}
