/*
 * Holds the signed-in user's credentials, passcode-lock settings and a few UI navigation flags in
 * one lazily created object shared by the whole process. readValuesFromPreferences fills the
 * credential and passcode fields from the app's private SharedPreferences file, while the setters
 * change only the in-memory copy. isLoggedIn derives the login state from three of those fields.
 * clearSession resets the credential and passcode fields but leaves the device, context and
 * navigation fields alone. SessionStateHandler in the same package sets values here and in
 * preferences together.
 */
package com.mimevex.syncblaze.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is to maintain the session state of the application
 * Please use this class to store and retrieve any session state variable of the application
 *
 */

public class SessionState {
  
  private static final String TAG = SessionState.class.getName();
  
  /**
   * Created on the first getSessionState call and kept for the life of the process.
   */
  private static SessionState  instance       = null;
  
  
  /**
   * String fields start as empty strings, but readValuesFromPreferences can leave userID and
   * loginTime null when their keys are missing, and clearSession sets most of them to null, so
   * readers must allow for null.
   */
  private String               emailID        = "";
  private String               md5Password    = "";
  private String               userName       = "";
  private String               base64Pswd     = "";
  private String               passcodeHash   = "";
  private String               userID         = "";
  private String               loginTime      = "";
  /**
   * The passcode fields are loaded from preferences by readValuesFromPreferences and zeroed by
   * clearSession; their setters change memory only and store nothing.
   */
  private long               lastPasscodeFailedAttemptTime = 0l;
  private int                  passcodeFailedAttempCnt = 0;
  /**
   * authSuccess starts true and is neither loaded from preferences nor reset by clearSession.
   */
  private boolean authSuccess = true;
  private boolean              isTablet       = false;

  private boolean              isPasscodeEnabled       = false;
  private boolean              passcodeEraseDataOnMaxFailAttempts       = false;
  
  private boolean isSearchFiles = false;
  /**
   * readValuesFromPreferences keeps the first non-null context it is given and reuses it on later
   * calls; only setAppContext can replace it.
   */
  private Context appContext = null;
  
  /**
   * The four navigation flags live only in memory: no method reads them from preferences, and
   * clearSession leaves them as they are.
   */
  private boolean isFrmSetting = false;
  private boolean isFrmFileOpenOption = false;
  private boolean isFrmOfflineFileViewerOption = false;
  private boolean isFrmUploadConflictCancel = false;

  private SessionState() {

  }

  /**
   * Each call after the first returns the same object, so a value set anywhere is seen by every
   * caller.
   */
  public static SessionState getSessionState() {
    if (instance == null) {
      instance = new SessionState();
    }
    return instance;
  }

  /**
   * True only when emailID, md5Password and loginTime are all non-null and non-empty; userID is
   * not checked. For example, after clearSession emailID is null, so the result is false.
   */
  public boolean isLoggedIn() {
    if (emailID != null && emailID.length() > 0 && md5Password != null && md5Password.length() > 0 &&  loginTime != null && loginTime.length() > 0)
      return true;
    return false;
  }

  public void readValuesFromPreferences(Context context) {

    // A context passed in is used only when none is held yet; if both are null, no field is read
    // and all values stay as they were.
    if(appContext == null)
    	appContext = context;
    
    if (appContext != null) {
      SharedPreferences pref = appContext.getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
      
      try {
        // The null default means a missing key sets userID to null rather than leaving the empty
        // string.
        userID = pref.getString(Constants.PREFERENCES.USERID.toString(), null);
        
      } catch (Exception ex) {
        String tempID = pref.getString(Constants.PREFERENCES.USERID.toString(), null);
        if(tempID != null && tempID.length()>0)
        {
	         try{
	           userID = tempID;
	         } catch(Exception iex){
	        	 userID = "";
	         }
        }
        
        SharedPreferences.Editor edit = appContext.getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE).edit();
        edit.putString(Constants.PREFERENCES.USERID.toString(), userID);
        edit.commit();
      }
      
      try {
        // As with userID, a missing key makes loginTime null, which isLoggedIn treats as logged
        // out.
        loginTime = pref.getString(Constants.PREFERENCES.LOGINTIME.toString(), null);
        
      } catch (Exception ex) {
        String tempID = pref.getString(Constants.PREFERENCES.LOGINTIME.toString(), null);
        if(tempID != null && tempID.length()>0)
        {
	         try{
	        	 loginTime = tempID;
	         } catch(Exception iex){
	        	 loginTime = "";
	         }
        }
        SharedPreferences.Editor edit = appContext.getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE).edit();
        edit.putString(Constants.PREFERENCES.LOGINTIME.toString(), loginTime);
        edit.commit();
      }
      
      // Missing email, password-hash and user-name keys give empty strings, so isLoggedIn returns
      // false on a fresh install.
      emailID = pref.getString(Constants.PREFERENCES.EMAILID.toString(), "");
      md5Password = pref.getString(Constants.PREFERENCES.MD5PASSWORD.toString(), "");
      // Log-in keeps the Base64 password in memory only, so a value already held stays
      base64Pswd = pref.getString(Constants.PREFERENCES.BASE64PASSWORD.toString(), base64Pswd);
      userName = pref.getString(Constants.PREFERENCES.USERNAME.toString(), ""); 

      // Passcode defaults when keys are absent: lock disabled, no erase, zero failed attempts,
      // empty hash and a zero last-failure time.
      isPasscodeEnabled = pref.getBoolean(Constants.PREFERENCES.PASSCODE_ENABLED_STATUS.toString(), false);
      passcodeEraseDataOnMaxFailAttempts = pref.getBoolean(Constants.PREFERENCES.PASSCODE_CAN_ERASE_DATA_ON_FAIL.toString(), false);
      passcodeFailedAttempCnt = pref.getInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), 0);
      passcodeHash = pref.getString(Constants.PREFERENCES.PASSCODE_KEY_HASH.toString(), "");      
      lastPasscodeFailedAttemptTime = pref.getLong(Constants.PREFERENCES.PASSCODE_LAST_FAILED_ATTEMPT_TIME.toString(), 0);
      
    }

  }

  public void saveValuesToPreferences() {
    
  }

  /**
   * Credential fields become null except userID, which becomes an empty string; authSuccess,
   * isTablet, appContext, the search flag and the navigation flags keep their values. Preferences
   * are not touched here.
   */
  public void clearSession() {
	    emailID = null;
	    md5Password = null;
	    base64Pswd = null;
	    userName = null;
	    loginTime =null;
	    userID="";
	    passcodeHash = null;
	    isPasscodeEnabled = false;
	    passcodeEraseDataOnMaxFailAttempts = false;
	    passcodeFailedAttempCnt = 0;
	    lastPasscodeFailedAttemptTime = 0; 
	 }

  public String getEmailID() {
    return emailID;
  }

  public void setEmailID(String emailID) {
    this.emailID = emailID;
  }

  public String getMD5Password() {
    return md5Password;
  }

  public void setMD5Password(String password_hash) {
    this.md5Password = password_hash;
  }
 
  public String getBase64Password() {
	    return base64Pswd;
	  }

  public void setBase64Password(String password_hash) {
    this.base64Pswd = password_hash;
  }
  public String getLoginTime() {
    return loginTime;
  }

  public void setLoginTime(String LoginTime) {
    this.loginTime = LoginTime;
  }
  
  
  public String getUserID() {
    return userID;
  }

  public void setUserID(String UserId) {
    this.userID = UserId;
  }

  
  public String getUserName() {
    return userName;
  }

  public void setUserName(String user) {
    this.userName = user;
  }
  public boolean getAuthStatus(){
    return authSuccess;
  }
  public void setAuthStatus(boolean authSuccess){
    this.authSuccess = authSuccess;
  }
    
  public void setIsTablet(boolean isTablet)
  {
    this.isTablet = isTablet;
  }
  public boolean getIsTablet()
  {
    return isTablet;
  } 
  
  /**
   * Replaces any held context, unlike readValuesFromPreferences, which keeps the first one it
   * received.
   */
  public void setAppContext(Context context)
  {
	appContext = context;
  }
  public Context getAppContext()
  {
	return appContext;
  }


  public boolean getIsPasscodeLockEnabled(){
	    return isPasscodeEnabled;
	  }
  public void setIsPasscodeLockEnabled(boolean canEnableLock){
	System.out.println("setIsPasscodeLockEnabled-----------------"+canEnableLock );
    this.isPasscodeEnabled = canEnableLock;
  }
  
  public boolean getCanEraseDataAfterMaxFailAttempts(){
	    return passcodeEraseDataOnMaxFailAttempts;
	  }
  public void setCanEraseDataAfterMaxFailAttempts(boolean canErase){
    this.passcodeEraseDataOnMaxFailAttempts = canErase;
  }
  
  public int getPasscodeFailedApptemptCount(){
	    return passcodeFailedAttempCnt;
	  }
public void setPasscodeFailedApptemptCount(int failedCount){
	this.passcodeFailedAttempCnt = failedCount;
}

public long getLastPasscodeFailedAttemptTime(){
    return lastPasscodeFailedAttemptTime;
  }
public void setLastPasscodeFailedAttemptTime(long lastFailedTime){
this.lastPasscodeFailedAttemptTime = lastFailedTime;
}

/**
 * Holds whatever hash the caller supplies; no hashing or comparison happens in this class.
 */
public String getPasscodeHash() {
    return passcodeHash;
  }

  public void setPasscodeHash(String passcodeHash) {
    this.passcodeHash = passcodeHash;
  }  
  
  
  /**
   * Memory-only flag, like the navigation flags below; it is neither loaded nor reset by
   * clearSession.
   */
  public boolean getIsSearchPerformed()
  {
	  return isSearchFiles;
  }
  
  public void setIsSearchPerformed(boolean search)
  {
	  isSearchFiles = search;
  }
  
  public boolean getIsFrmSetting()
  {
	  return isFrmSetting;
  }
  
  public void setIsFrmSetting(boolean isFrm)
  {
	  isFrmSetting = isFrm;
  }
  
  public boolean getIsFrmFileOpenOption()
  {
	  return isFrmFileOpenOption;
  }
  
  public void setIsFrmFileOpenOption(boolean isFrm)
  {
	  isFrmFileOpenOption = isFrm;
  }
  
  public boolean getIsFrmOfflineFileViewerOption()
  {
	  return isFrmOfflineFileViewerOption;
  }
  
  public void setIsFrmOfflineFileViewerOption(boolean isFrm)
  {
	  isFrmOfflineFileViewerOption = isFrm;
  }
  
  public boolean getIsFrmUploadConflictCancel()
  {
	  return isFrmUploadConflictCancel;
  }
  
  public void setIsFrmUploadConflictCancel(boolean isFrm)
  {
	  isFrmUploadConflictCancel = isFrm;
  }
  
}
