/*
 * Moves session and server settings between the app's preferences, reached through
 * PreferencesHandler, and their in-memory homes in SessionState and the static fields of
 * Constants. One initializeSession overload restores a saved session into SessionState. The other
 * records a fresh login in memory and in preferences at once. removeSession wipes both stores.
 * initServerDetails copies the stored server name and port into Constants before calling
 * Constants.init.
 */
package com.mimevex.syncblaze.utils;

import android.content.Context;

/**
 * This class is to handle the storing and retrieving of all the session state
 * variables. This class depends on the SessionState class to set the values
 * 
 */

public class SessionStateHandler {

	private static final String TAG = SessionStateHandler.class.getName();

	/**
	 * Persists the current static server name and port, which initServerDetails later reads back.
	 */
	public void storeServerDetails(Context context) {
		PreferencesHandler prefHandler = new PreferencesHandler(context);
		prefHandler.setPreference(
				Constants.PREFERENCES.SERVERNAME.toString(),
				Constants.SERVER_NAME);
		prefHandler.setPreference(
				Constants.PREFERENCES.PORTNUMBER.toString(),
				Constants.PORT_NUMBER);
	}

	public void initServerDetails(Context context) {
		String strVal = null;
		PreferencesHandler prefHandler = new PreferencesHandler(context);

		strVal = prefHandler.getPreference(Constants.PREFERENCES.SERVERNAME
				.toString());
		// A missing or empty stored value keeps the value Constants already holds.
		if (strVal != null && strVal.length() > 0)
			Constants.SERVER_NAME = strVal;

		strVal = prefHandler.getPreference(Constants.PREFERENCES.PORTNUMBER
				.toString());
		if (strVal != null && strVal.length() > 0)
			Constants.PORT_NUMBER = strVal;

		// Called after both assignments so it runs with the stored server details in place.
		Constants.init();
	}

	/**
	 * Copies each stored value into SessionState only when it is non-empty, so a missing key keeps
	 * whatever the singleton already holds; passcode settings are not read here.
	 */
	public void initializeSession(Context context) {
		String strVal = null;
		PreferencesHandler prefHandler = new PreferencesHandler(context);

		strVal = prefHandler.getPreference(Constants.PREFERENCES.EMAILID
				.toString());
		if (strVal != null && strVal.length() > 0)
			SessionState.getSessionState().setEmailID(strVal);
		
		strVal = prefHandler.getPreference(Constants.PREFERENCES.MD5PASSWORD
				.toString());
		if (strVal != null && strVal.length() > 0)
			SessionState.getSessionState().setMD5Password(strVal);
		
		// A Base64 password is found here only if a stored copy exists, since the login overload
		// removes that key.
		strVal = prefHandler.getPreference(Constants.PREFERENCES.BASE64PASSWORD
				.toString());
		if (strVal != null && strVal.length() > 0)
			SessionState.getSessionState().setBase64Password(strVal);

		strVal = prefHandler.getPreference(Constants.PREFERENCES.LOGINTIME
				.toString());
		if (strVal != null && strVal.length() > 0) {
			try {
				SessionState.getSessionState().setLoginTime(strVal);
			} catch (Exception e) {
			}
		}
		strVal = prefHandler.getPreference(Constants.PREFERENCES.USERID
				.toString());
		if (strVal != null && strVal.length() > 0) {
			try {
				SessionState.getSessionState().setUserID(strVal);

			} catch (Exception e) {
			}
		}
		strVal = prefHandler.getPreference(Constants.PREFERENCES.USERNAME
				.toString());
		if (strVal != null && strVal.length() > 0)
			SessionState.getSessionState().setUserName(strVal);

	}

	/**
	 * Each argument is applied only when present: strings must be non-null and non-empty, and
	 * loginTime and userID must be positive. For example, userID 0 leaves both the stored and
	 * in-memory ID unchanged, while 42 is stored as "42".
	 */
	public void initializeSession(Context context, String emailID,
			String md5Password, String base64Password, long loginTime, int userID, String userName, String deviceID) {
		PreferencesHandler prefHandler = new PreferencesHandler(context);
		String tempVal = null;

		if (emailID != null && emailID.length() > 0) {
			SessionState.getSessionState().setEmailID(emailID);
			prefHandler.setPreference(Constants.PREFERENCES.EMAILID.toString(),
					emailID);
		}
		if (md5Password != null && md5Password.length() > 0) {
			SessionState.getSessionState().setMD5Password(md5Password);
			prefHandler.setPreference(
					Constants.PREFERENCES.MD5PASSWORD.toString(), md5Password);
		}
		
		// The Base64 password stays in memory only: a copy in the preferences would give the
		// password back to anyone who reads them. A copy stored earlier is removed.
		if (base64Password != null && base64Password.length() > 0) {
			SessionState.getSessionState().setBase64Password(base64Password);
			prefHandler.removePreference(
					Constants.PREFERENCES.BASE64PASSWORD.toString());
		}
		if (loginTime > 0) {
		  // The numeric time is kept as its decimal string, so 1500 becomes "1500", the form the
		  // other overload and SessionState read back.
		  tempVal = String.valueOf(loginTime);
			SessionState.getSessionState().setLoginTime(tempVal);
			prefHandler.setPreference(Constants.PREFERENCES.LOGINTIME.toString(), tempVal);
		}
		if (userID > 0) {
		  tempVal = String.valueOf(userID);
		  SessionState.getSessionState().setUserID(tempVal);
      prefHandler.setPreference(
          Constants.PREFERENCES.USERID.toString(),
          Integer.toString(userID));
		}
		if (userName != null && userName.length() > 0) {
			SessionState.getSessionState().setUserName(userName);

			prefHandler.setPreference(
					Constants.PREFERENCES.USERNAME.toString(), userName);
		}
		// The device ID goes to preferences only; SessionState has no field for it.
		if (deviceID != null && deviceID.length() > 0) {
			prefHandler.setPreference(Constants.PREFERENCES.DEVICEID.toString(),deviceID);
		}
	}

	/**
	 * Preferences are cleared before the in-memory state, and fields that clearSession skips, such
	 * as the navigation flags and appContext, keep their values.
	 */
	public void removeSession(Context context) {
		PreferencesHandler prefHandler = new PreferencesHandler(context);
		prefHandler.removeAllPreferences();
		SessionState.getSessionState().clearSession();
	}
}
