/*
 * Builds the main settings screen, filling summaries from SessionState and the local cache
 * database, and wiring the contact, review, logout, clear-cache and passcode entries. At creation
 * it loads session values and then fetches account details in the background. processResponse then
 * sets the used-space summary or handles an auth, deactivation or wipe status. Like the passcode
 * settings screen, it arms reqPasscodeAuth in onPause and shows the unlock screen in onResume. It
 * clears the flag when child screens started with the matching request codes return.
 */
package com.mimevex.syncblaze.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.AccountDetailsDEM;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.JSONParser;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.SessionStateHandler;
import com.mimevex.syncblaze.utils.Utilities;

import org.json.JSONObject;

public class SettingsActivity extends SyncPreferenceActivity{
	
	/**
	 * Its tick always mirrors the SessionState lock flag and is set in onResume.
	 */
	CheckBoxPreference passcodePref;
	
	/**
	 * A new APIHandler is made on each call; only its onPostExecute is overridden.
	 */
	private APIHandler handler = null;
	
	private AccountDetailsDEM accountDem = null;
	
	boolean reqPasscodeAuth = false;
	
	protected Context context = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before initialize because initialize reads the email and passcode flag from the
		// session.
		SessionState.getSessionState().readValuesFromPreferences(this);
		initialize();
		getSyncSettingsFromServer();
	}
	
	@Override
	protected void initialize() {
		SessionState.getSessionState().setIsFrmSetting(true);
		addPreferencesFromResource(R.xml.settings);
	
		Preference userName = findPreference("sync_user_name");
		userName.setSummary(SessionState.getSessionState().getEmailID());
		
		//APP VERSION
		Preference appVersion = findPreference("sync_app_version");
		appVersion.setSummary(Constants.PRODUCT_VERSION);

		//CACHE DETAILS
		setAppCacheSummary();

		//CONTACT US CLICK LISTENER
		Preference emailSupport = findPreference("sync_contact_support");
		emailSupport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openEmail();
				return false;
			}
		});
		
		//RATE REVIEW CLICK LISTENER
		Preference writeReview = findPreference("sync_write_review");
		writeReview.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openAppinGooglePlayStore();
				return false;
			}
		});
		
		//LOGOUT CLICK LISTENER
		Preference logout = findPreference("sync_logout");
		logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				confirmLogout();
				return false;
			}
		});
		
		//CLEAR CACHE CLICK LISTENER
		Preference clearCache = findPreference("sync_clear_cache");
		clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				clearCache();
				return false;
			}
		});
		
		reqPasscodeAuth = SessionState.getSessionState().getIsPasscodeLockEnabled();
		// The extra 1 means the caller has already authenticated, so the first resume asks for no
		// passcode.
		if(reqPasscodeAuth) {//Check if the Activity is launched after authentication (@Main Settings Activity)
			if(getIntent().getIntExtra(Constants.PASSCODE_AUTH_STATUS, -1) == 1) {
				reqPasscodeAuth = false;
			}
		}
		
		passcodePref = (CheckBoxPreference) findPreference("settings_passcode_lock");
		passcodePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				showPasscodeSettings();//The passcode settings interface is shown. Whether the checkbox will be checked or not depends on the number of times the 
									   //User logs into the passcode options View. So the onResume() method takes care of updating the checkbox state. 
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LOGOUT from any child is passed up with RESULT_CANCELED and ends this screen before any
		// flag handling.
		if(data != null) {
			Constants.PASSCODE_ACTION_RESULT res = (Constants.PASSCODE_ACTION_RESULT) data.getSerializableExtra(Constants.PASSCODE_RESULT);
			if(res != null && res == Constants.PASSCODE_ACTION_RESULT.LOGOUT) {
				setResult(RESULT_CANCELED, data);
				finish();
				return;
			}
		}
		
		if(requestCode == Constants.REQUEST_AUTHENTICATE_PASSCODE) {
			if(resultCode ==  RESULT_OK) {
				reqPasscodeAuth = false;
			}
		} else if(requestCode == Constants.REQUEST_AUTHENTICATION_COMPLETED) {
			// This request code is shared by the passcode settings, email chooser and market
			// screens. OK and CANCELED both clear the flag, so a back press from any of them asks
			// for no passcode.
			if((resultCode ==  RESULT_OK) || (resultCode ==  RESULT_CANCELED)) {//The Back press on the Passcode Settings Activity
				reqPasscodeAuth = false;
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving without finishing, such as opening a child screen, arms the prompt for the next
		// resume.
		if(!isFinishing()) {//Check if Back button is pressed
			if(SessionState.getSessionState().getIsPasscodeLockEnabled()) {
				reqPasscodeAuth = true;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The tick follows SessionState on every resume because the change listener returns false
		// and never changes it.
		if(SessionState.getSessionState().getIsPasscodeLockEnabled()) {
			if(reqPasscodeAuth) {
				Intent intent = new Intent(this, PasscodeLockActivity.class);
				intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE);
				intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_AUTHENTICATE_PASSCODE);
				startActivityForResult(intent, Constants.REQUEST_AUTHENTICATE_PASSCODE);
			}
			passcodePref.setChecked(true);
		} else {
			passcodePref.setChecked(false);
		}
	}
	
	private void showPasscodeSettings() {
		//Need to get back from the Passcode Option View before or after making a choice for retaining the check box choices.
		Intent intent = new Intent(this, PasscodeLockSettingsActivity.class);
		// The extra tells PasscodeLockSettingsActivity to skip its own first unlock, since this
		// screen already guards entry.
		intent.putExtra(Constants.PASSCODE_AUTH_STATUS, 1);
		startActivityForResult(intent, Constants.REQUEST_AUTHENTICATION_COMPLETED);
	}
	
	private void getSyncSettingsFromServer() {
		
		handler = new APIHandler(this) {
		
			@Override
			protected void onPostExecute(String response) {
				processResponse(response);
			}
			
		};
		
		// The values are positional and are passed to the handler in this order: action ordinal,
		// email, MD5 password, base64 password, login time.
		String params[] = new String[5];
		params[0] = Integer.toString(Constants.API_ACTIONS.GETACCOUNTDETAILS.ordinal());
		params[1] = SessionState.getSessionState().getEmailID();
		params[2] = SessionState.getSessionState().getMD5Password();
		params[3] = SessionState.getSessionState().getBase64Password();
		params[4] = SessionState.getSessionState().getLoginTime();
		
		// When Utilities.isLatest() is true, the thread-pool executor runs the call alongside
		// other AsyncTasks instead of queueing behind them.
		if(!Utilities.isLatest()) {
			handler.execute(params);
		} else {
			handler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
			
	}
	
	/**
	 * Runs on the main thread from onPostExecute. A "totlaUsage" key marks success; otherwise
	 * "status" chooses the outcome. Invalid request clears auth and closes the screen. Device or
	 * user deactivation clears auth and shows login with 0. Wipe deletes local data and shows
	 * login with 2. A null object or any other status changes nothing, and exceptions are caught
	 * here.
	 */
	private void processResponse(String response) {
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.getJSONObject(response);
		try {
			if(jsonObject != null) {
				
				if(jsonObject.has("totlaUsage")) {
					SessionState.getSessionState().setAuthStatus(true);
					accountDem = new AccountDetailsDEM(jsonObject);
					Preference usedSpace = findPreference("sync_used_space");
					String text = "";
					// Above 0 the summary shows used of allotted through R.string.used_space;
					// otherwise it shows only the used size.
					if(accountDem.getUISavedStatus() > 0) {
						String allotedSpaceStr = Utilities.convertBytesToReadableString(accountDem.getSpaceAllocatedForUser()); 
						String usedSpaceStr = Utilities.convertBytesToReadableString(accountDem.getTotalUsedspace());
						text = getResources().getString(R.string.used_space,usedSpaceStr,allotedSpaceStr);
					
					}else{
						text = Utilities.convertBytesToReadableString(accountDem.getTotalUsedspace());
					}
					usedSpace.setSummary(text);
				} else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()){
					SessionState.getSessionState().setAuthStatus(false);
					finish();
				} else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()){
					SessionState.getSessionState().setAuthStatus(false);
					Utilities.showLoginUIOnDeviceDeactivation(this,0);
					
				} else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()){
					SessionState.getSessionState().setAuthStatus(false);
					Utilities.showLoginUIOnDeviceDeactivation(this,0);
				} 
				else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()){
					Utilities.wipeLocalData(this);
					Utilities.showLoginUIOnDeviceDeactivation(this,2);
				}
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Reads the size from the database's offline cache records and formats it into
	 * R.string.cache_details; called at setup and again after clearCache.
	 */
	private void setAppCacheSummary() {
		DatabaseUtils dbUtils = new DatabaseUtils(this);
		double cSize = dbUtils.getOfflineCacheSize();
		String cacheSizeStr = Utilities.convertBytesToReadableString(cSize);
		Preference cacheFolderSize = findPreference("sync_app_cache");
		String cacheSize = String.format(getText(R.string.cache_details).toString(), cacheSizeStr);
		cacheFolderSize.setSummary(cacheSize);
	}
	
	private void openEmail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);	
		String subject = getResources().getString(R.string.support_email_sub, Constants.PRODUCT_NAME, Constants.PRODUCT_VERSION);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		// The message/rfc822 type limits the chooser to mail apps; the shared request code stops
		// the return from prompting for the passcode.
		emailIntent.setType("message/rfc822");
		startActivityForResult(Intent.createChooser(emailIntent, getResources().getString(R.string.complete_action)),Constants.REQUEST_AUTHENTICATION_COMPLETED);
	}
	
	/**
	 * The null negative listener just closes the dialog, and only the positive button starts
	 * logout.
	 */
	private void confirmLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.logout_alert))
		.setPositiveButton(getText(R.string.logout), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   logout();
           }
       })
       .setNegativeButton(getText(R.string.cancel), null).show();
	}
	
	/**
	 * The progress dialog is shown on the main thread. The background step deletes the offline and
	 * cache folders, clears file details from all tables, then removes the session. After that the
	 * dialog is dismissed and the screen finishes.
	 */
	private void logout() {
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			private ProgressDialog dialog = null;
			@Override
			protected void onPreExecute() {
				dialog = ProgressDialog.show(SettingsActivity.this, "", getResources().getString(R.string.logging_out));
			}
			
			@Override
			protected String doInBackground(String... params) {
				FileSystemManager manager = new FileSystemManager();
				String offlinePath = Utilities.getOfflineFolderPath();
				manager.delete(offlinePath);
				String cachePath = Utilities.getCacheFolderPath();
				manager.delete(cachePath);
				DatabaseUtils dbUtils = new DatabaseUtils(SettingsActivity.this);
				dbUtils.removeFileDetailsFromAllTable();
				
				SessionStateHandler sessionHandler = new SessionStateHandler();
				sessionHandler.removeSession(SettingsActivity.this);
				return null;
			}
			
			@Override
			protected void onPostExecute(String response) {
				dialog.dismiss();
				SettingsActivity.this.finish();
			}
			
		};
		
		task.execute("");
	}
	
	/**
	 * Runs on the main thread: it deletes the folder, removes the cache rows, and only then
	 * recomputes the summary, so it shows the size left after removal.
	 */
	private void clearCache() {
		String cachePath = Utilities.getCacheFolderPath();
		FileSystemManager manager = new FileSystemManager();
		manager.delete(cachePath);
		DatabaseUtils dbUtils = new DatabaseUtils(this);
		dbUtils.removeAllCacheDetails();
		setAppCacheSummary();
		showMessage(R.string.cache_cleared);
	}
	
	private void openAppinGooglePlayStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    // The market URI opens the details page for Constants.APP_ID; the shared request code
	    // stops the return from prompting for the passcode.
	    intent.setData(Uri.parse("market://details?id=" + Constants.APP_ID));
	    startActivityForResult(intent, Constants.REQUEST_AUTHENTICATION_COMPLETED);
	}

}
