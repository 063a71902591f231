/*
 * Shows the passcode lock options (turn the lock on or off, change the passcode, erase data after
 * too many failed attempts) and sends each action to PasscodeLockActivity for a result.
 * onActivityResult then matches the request code to update titles, enabled states and the stored
 * erase flag. The reqPasscodeAuth flag is shared by the lifecycle methods. onPause sets it, the
 * launch extra or a successful result clears it, and onResume reads it to decide whether to show
 * the unlock screen. A LOGOUT result is passed back to the caller.
 */
package com.mimevex.syncblaze.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.SessionState;

public class PasscodeLockSettingsActivity extends SyncPreferenceActivity{
	
	/**
	 * True means the next onResume must show the unlock screen; it only matters while SessionState
	 * reports the lock as enabled.
	 */
	boolean reqPasscodeAuth = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
	}
	
	@Override
	protected void initialize() {
		addPreferencesFromResource(R.xml.passcode_lock_settings);
		
		Preference passcodeLock = findPreference("passcode_settings_toggle");
		// The title offers the opposite of the current state, so with the lock on it offers
		// turning it off.
		if(SessionState.getSessionState().getIsPasscodeLockEnabled()) {
			passcodeLock.setTitle(R.string.passcode_settings_toggle_off);
		} else {
			passcodeLock.setTitle(R.string.passcode_settings_toggle_on);
		}
		passcodeLock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				togglePasscodeLock();
				return false;
			}
		});
		
		Preference cngPasscodeLock = findPreference("passcode_settings_change");
		// Changing the passcode and erasing data on failure only apply while a lock exists;
		// REQUEST_SET_PASSCODE and REQUEST_REMOVE_PASSCODE results switch them on and off later.
		cngPasscodeLock.setEnabled(SessionState.getSessionState().getIsPasscodeLockEnabled());
		cngPasscodeLock.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				changePasscodeLock();
				return false;
			}
		});
		
		final CheckBoxPreference eraseDataPref = (CheckBoxPreference) findPreference("passcode_settings_erase_data");
		eraseDataPref.setEnabled(SessionState.getSessionState().getIsPasscodeLockEnabled());
		eraseDataPref.setChecked(SessionState.getSessionState().getCanEraseDataAfterMaxFailAttempts());
		eraseDataPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Turning the option on is stored at once in SessionState and the preference file,
				// and returning true lets the box show the tick. Turning it off first asks for the
				// passcode and returns false, so the box stays ticked until
				// REQUEST_PASSCODE_ERASE_DATA succeeds.
				boolean result = false;
				if((Boolean) newValue) {
					result = true;
					SessionState.getSessionState().setCanEraseDataAfterMaxFailAttempts(true);
					SharedPreferences settings = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE);
	        		SharedPreferences.Editor editor = settings.edit();
	        		editor.putBoolean(Constants.PREFERENCES.PASSCODE_CAN_ERASE_DATA_ON_FAIL.toString(), true);
	        		editor.commit();
				} else {
					toggleEraseDataOnFailure();
				}
				return result;
			}
		});
		
		// With the lock on, the first resume asks for the passcode unless the caller passed
		// PASSCODE_AUTH_STATUS 1, as SettingsActivity.showPasscodeSettings does.
		reqPasscodeAuth = SessionState.getSessionState().getIsPasscodeLockEnabled();
		if(reqPasscodeAuth) {//Check if the Activity is launched after authentication (@Main Settings Activity)
			if(getIntent().getIntExtra(Constants.PASSCODE_AUTH_STATUS, -1) == 1) {
				reqPasscodeAuth = false;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On return from a child screen, onActivityResult runs before this. For example,
		// cancelling the remove-passcode screen leaves the flag that onPause set, so the unlock
		// screen opens next.
		if(SessionState.getSessionState().getIsPasscodeLockEnabled()) {
			if(reqPasscodeAuth) {
				Intent intent = new Intent(this, PasscodeLockActivity.class);
				intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE);
				intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_AUTHENTICATE_PASSCODE);
				startActivityForResult(intent, Constants.REQUEST_AUTHENTICATE_PASSCODE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving without finishing, such as opening a child screen or going to the background,
		// arms the prompt; a back press finishes and leaves the flag alone.
		if(!isFinishing()) {//Check if Back button is pressed
			if(SessionState.getSessionState().getIsPasscodeLockEnabled()) {
				reqPasscodeAuth = true;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(data != null) {
			// LOGOUT is passed up with RESULT_CANCELED and the same data so the caller closes as
			// well, and no preference updates run.
			Constants.PASSCODE_ACTION_RESULT res = (Constants.PASSCODE_ACTION_RESULT) data.getSerializableExtra(Constants.PASSCODE_RESULT);
			if(res != null && res == Constants.PASSCODE_ACTION_RESULT.LOGOUT) {
				setResult(RESULT_CANCELED, data);
				finish();
				return;
			}
		}
		
		// A passcode screen that ends in success has just checked or set the code, so the pause
		// for it asks for no unlock
		if(resultCode == RESULT_OK) {
			reqPasscodeAuth = false;
		}
		Preference passcodeLock = findPreference("passcode_settings_toggle");
		final CheckBoxPreference eraseDataPref = (CheckBoxPreference) findPreference("passcode_settings_erase_data");
		Preference cngPasscodeLock = findPreference("passcode_settings_change");
		if(requestCode == Constants.REQUEST_SET_PASSCODE) {
			if(resultCode == RESULT_OK) {
				passcodeLock.setTitle(R.string.passcode_settings_toggle_off);
				eraseDataPref.setEnabled(true);//Enable
				// A new passcode starts with erase-on-failure off.
				eraseDataPref.setChecked(false);
				cngPasscodeLock.setEnabled(true);
			}
		} else if(requestCode == Constants.REQUEST_CHANGE_PASSCODE) {
			//Do Nothing
		} else if(requestCode == Constants.REQUEST_PASSCODE_ERASE_DATA) {
			if(resultCode ==  RESULT_OK) {
				// The change listener returned false and left the box ticked, so the box,
				// SessionState and the preference file are all cleared here.
				eraseDataPref.setEnabled(true);//Enable
				eraseDataPref.setChecked(false);
				SessionState.getSessionState().setCanEraseDataAfterMaxFailAttempts(false);
				SharedPreferences settings = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE);
        		SharedPreferences.Editor editor = settings.edit();
        		editor.putBoolean(Constants.PREFERENCES.PASSCODE_CAN_ERASE_DATA_ON_FAIL.toString(), false);
        		editor.commit();
			}
		} else if(requestCode == Constants.REQUEST_REMOVE_PASSCODE) {
			if(resultCode ==  RESULT_OK) {
				passcodeLock.setTitle(R.string.passcode_settings_toggle_on);
				eraseDataPref.setEnabled(false);//Disable
				eraseDataPref.setChecked(false);
				cngPasscodeLock.setEnabled(false);
			}
		} else if(requestCode == Constants.REQUEST_AUTHENTICATE_PASSCODE) {
			if(resultCode ==  RESULT_OK) {
					reqPasscodeAuth = false;
			}
		}
	}

	/**
	 * Set or remove follows the current SessionState flag, and each uses its own request code for
	 * onActivityResult.
	 */
	private void togglePasscodeLock() {
		Intent intent = new Intent(this, PasscodeLockActivity.class);
		if(!SessionState.getSessionState().getIsPasscodeLockEnabled()) {//Set
			intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.SET_PASSCODE_LOCK);
			intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_SET_PASSCODE);
			startActivityForResult(intent, Constants.REQUEST_SET_PASSCODE);
		} else {//Turn Off
			intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.REMOVE_PASSCODE_LOCK);
			intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_REMOVE_PASSCODE);
			startActivityForResult(intent, Constants.REQUEST_REMOVE_PASSCODE);
		}
	}
	
	private void changePasscodeLock() {
		Intent intent = new Intent(this, PasscodeLockActivity.class);
		intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.CHANGE_PASSCODE_LOCK);
		intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_CHANGE_PASSCODE);
		startActivityForResult(intent, Constants.REQUEST_CHANGE_PASSCODE);
	}
	
	/**
	 * Uses the unlock action so the right passcode is needed before erase-on-failure can be turned
	 * off.
	 */
	private void toggleEraseDataOnFailure() {
		Intent intent = new Intent(this, PasscodeLockActivity.class);
		intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE);
		intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_PASSCODE_ERASE_DATA);
		startActivityForResult(intent, Constants.REQUEST_PASSCODE_ERASE_DATA);
	}
}
