/*
 * A four-digit passcode keypad screen that, depending on the action type in its launch intent,
 * sets a new passcode, changes it, removes it, or checks it to unlock. Each keypad tap goes from
 * onClick to setTextBoxValues, which hands it to one process method; that method builds the digits
 * in passcode or confirm_passcode, mirrors them into the four digit boxes, and acts once four
 * digits are present. Passcode state is kept both in the SessionState singleton and in the app's
 * SharedPreferences file, and every change here writes both. Failed checks raise a saved counter
 * with a timestamp; reaching the maximum shows either a timed lockout dialog or a logout dialog
 * that wipes local data, and onResume checks the lockout again.
 */
package com.mimevex.syncblaze.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.Date;

public class PasscodeLockActivity extends Activity implements View.OnClickListener  {
	
	TextView title;	
	
	EditText txt_digit_1;
	EditText txt_digit_2;
	EditText txt_digit_3;
	EditText txt_digit_4;
	
	/**
	 * Digits typed in the first entry step, never more than four; cleared after each four-digit
	 * check, and in the change flow reused for the new passcode once the old one is accepted.
	 */
	String passcode = "";
	/**
	 * Digits typed in the second, confirming step of the set flow; compared with passcode once it
	 * reaches four digits.
	 */
	String confirm_passcode = "";
	/**
	 * Comes from the launch intent; if the extra is missing it is null, and setTextBoxValues then
	 * treats taps as unlock input.
	 */
	Constants.PASSCODE_ACTION_TYPE passcodeActionType;	
	/**
	 * Set only for the set and change flows; it stays null for unlock and remove, whose process
	 * methods never read it.
	 */
	SET_PASSCODE_STATUS lock_state;
	
	boolean allowBackBtnAction = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_screen);
		passcodeActionType = (Constants.PASSCODE_ACTION_TYPE) getIntent().getSerializableExtra(Constants.PASSCODE_ACTION);
		if(passcodeActionType == Constants.PASSCODE_ACTION_TYPE.SET_PASSCODE_LOCK){
			lock_state = SET_PASSCODE_STATUS.SET_PASSCODE;
		}else if(passcodeActionType == Constants.PASSCODE_ACTION_TYPE.CHANGE_PASSCODE_LOCK){
			lock_state = SET_PASSCODE_STATUS.AUTH_CURRENT_PASSCODE;
		}
		// Back is refused only when unlocking for the authentication request code, so the screen
		// cannot simply be dismissed; every other launch may go back.
		if( (passcodeActionType == Constants.PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE) && (Constants.REQUEST_AUTHENTICATE_PASSCODE == getIntent().getIntExtra(Constants.REQUEST_CODE, -1)) ) {
			allowBackBtnAction = false;
		}else {
			allowBackBtnAction = true;
		}
		// An explicit extra equal to 1 overrides the rule above and always allows back.
		if(getIntent().getIntExtra("allowBackButtonAction", -1) == 1) {
			allowBackBtnAction = true;
		}
		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.passcode_screen);
		initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every return to the foreground, so a lockout still running shows its dialog
		// again even after the user left through the dialog's OK.
		if(isPasscodeLockedTime()){
			showPasscodeLockDisabledPopup();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// When back is refused, the launcher home screen is opened instead; this activity is not
		// finished, so it stays on top of its task.
		if(allowBackBtnAction) {
			super.onBackPressed();
		} else {
			openHomeScreen();
		}
	}
	
	private void initialize(){
		
		txt_digit_1 = (EditText) findViewById(R.id.passcode_lock_digit_1);
		if(txt_digit_1 != null) {
			// With no key listener the boxes only display digits; input comes solely from the
			// keypad buttons.
			txt_digit_1.setKeyListener(null);
		}
		txt_digit_2 = (EditText) findViewById(R.id.passcode_lock_digit_2);
		if(txt_digit_2 != null) {
			txt_digit_2.setKeyListener(null);
		}
		txt_digit_3 = (EditText) findViewById(R.id.passcode_lock_digit_3);
		if(txt_digit_3 != null) {
			txt_digit_3.setKeyListener(null);
		}
		txt_digit_4 = (EditText) findViewById(R.id.passcode_lock_digit_4);
		if(txt_digit_4 != null) {
			txt_digit_4.setKeyListener(null);
		}
		
		ImageButton but_num_0 = (ImageButton) findViewById(R.id.passcode_lock_pin0);
		if(but_num_0 != null) {
			but_num_0.setOnClickListener(this);
		}
		ImageButton but_num_1 = (ImageButton) findViewById(R.id.passcode_lock_pin1);
		if(but_num_1 != null) {
			but_num_1.setOnClickListener(this);
		}
		ImageButton but_num_2 = (ImageButton) findViewById(R.id.passcode_lock_pin2);
		if(but_num_2 != null) {
			but_num_2.setOnClickListener(this);
		}
		ImageButton but_num_3 = (ImageButton) findViewById(R.id.passcode_lock_pin3);
		if(but_num_3 != null) {
			but_num_3.setOnClickListener(this);
		}
		ImageButton but_num_4 = (ImageButton) findViewById(R.id.passcode_lock_pin4);
		if(but_num_4 != null) {
			but_num_4.setOnClickListener(this);
		}
		ImageButton but_num_5 = (ImageButton) findViewById(R.id.passcode_lock_pin5);
		if(but_num_5 != null) {
			but_num_5.setOnClickListener(this);
		}
		ImageButton but_num_6 = (ImageButton) findViewById(R.id.passcode_lock_pin6);
		if(but_num_6 != null) {
			but_num_6.setOnClickListener(this);	
		}
		ImageButton but_num_7 = (ImageButton) findViewById(R.id.passcode_lock_pin7);
		if(but_num_7 != null) {
			but_num_7.setOnClickListener(this);
		}
		ImageButton but_num_8 = (ImageButton) findViewById(R.id.passcode_lock_pin8);
		if(but_num_8 != null) {
			but_num_8.setOnClickListener(this);
		}
		ImageButton but_num_9 = (ImageButton) findViewById(R.id.passcode_lock_pin9);
		if(but_num_9 != null) {
			but_num_9.setOnClickListener(this);
		}
		ImageButton but_del = (ImageButton) findViewById(R.id.passcode_lock_pin_del);
		if(but_del != null) {
			but_del.setOnClickListener(this);
		}		
		
		title = (TextView) findViewById(R.id.passcode_lock_title);
		// Default title; setTitleAndTextboxValues overwrites it for the set and change flows,
		// while unlock and remove keep it.
		title.setText(R.string.passcode_action_enter);
		setTitleAndTextboxValues();
	}
	
	/**
	 * Picks the title and which buffer to display from the action type and lock_state; for
	 * example, change in its confirm step shows the re-enter-new title with confirm_passcode.
	 */
	private void setTitleAndTextboxValues(){
		String tmpstr = "";
		if(passcodeActionType == Constants.PASSCODE_ACTION_TYPE.SET_PASSCODE_LOCK){
			if(lock_state == SET_PASSCODE_STATUS.CONFIRM_PASSCODE){
				title.setText(R.string.passcode_action_reenter);
				tmpstr = confirm_passcode;
			}else{
				title.setText(R.string.passcode_action_enter);
				tmpstr = passcode;
			}
		}else if(passcodeActionType == Constants.PASSCODE_ACTION_TYPE.CHANGE_PASSCODE_LOCK){
			if(lock_state == SET_PASSCODE_STATUS.AUTH_CURRENT_PASSCODE){
				title.setText(R.string.passcode_action_old_enter);
				tmpstr = passcode;
			}else if(lock_state == SET_PASSCODE_STATUS.SET_PASSCODE){
				title.setText(R.string.passcode_action_new_enter);
				tmpstr = passcode;
			}else{
				title.setText(R.string.passcode_action_new_reenter);
				tmpstr = confirm_passcode;
			}
		}else if( (passcodeActionType == Constants.PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE) || (passcodeActionType == Constants.PASSCODE_ACTION_TYPE.REMOVE_PASSCODE_LOCK)){
			tmpstr = passcode;
		}
		updateTextBoxValues(tmpstr);
	}

	@Override
	public void onClick(View view) {

		// Maps each keypad button to its digit; buttons with other ids fall through and do
		// nothing.
		switch(view.getId()){
		case R.id.passcode_lock_pin0: setTextBoxValues(0);
										break;
		case R.id.passcode_lock_pin1: setTextBoxValues(1);
										break;
		case R.id.passcode_lock_pin2: setTextBoxValues(2);
										break;
		case R.id.passcode_lock_pin3: setTextBoxValues(3);
										break;
		case R.id.passcode_lock_pin4: setTextBoxValues(4);
										break;
		case R.id.passcode_lock_pin5: setTextBoxValues(5);
										break;
		case R.id.passcode_lock_pin6: setTextBoxValues(6);	
										break;
		case R.id.passcode_lock_pin7: setTextBoxValues(7);
										break;
		case R.id.passcode_lock_pin8: setTextBoxValues(8);
										break;
		case R.id.passcode_lock_pin9: setTextBoxValues(9);
										break;
		// -1 stands for deleting the last digit
		case R.id.passcode_lock_pin_del: setTextBoxValues(-1);
										break;
		}
		
	}
	
	private void setTextBoxValues(Integer pin){
		// Any action type other than set, change or remove, null included, is handled as unlock.
		if(passcodeActionType == Constants.PASSCODE_ACTION_TYPE.SET_PASSCODE_LOCK)
		{
			processSetLockcode(pin);
		}
		else if(passcodeActionType == Constants.PASSCODE_ACTION_TYPE.CHANGE_PASSCODE_LOCK)
		{
			processChangeLockcode(pin);
		}
		else if(passcodeActionType == Constants.PASSCODE_ACTION_TYPE.REMOVE_PASSCODE_LOCK)
		{
			processRemoveLock(pin);
		}
		else
		{
			processUnlock(pin);
		}
	}
	
	/**
	 * Shows one character per box and blanks the rest; for example "12" gives "1", "2", "", "". A
	 * length above four matches no case and leaves the boxes as they were. An exception, such as a
	 * box missing from the layout, is printed instead of thrown.
	 */
	private void updateTextBoxValues(String passcode){
		try
		{
			switch(passcode.length()){
			case 0: txt_digit_1.setText("");
					txt_digit_2.setText("");
					txt_digit_3.setText("");
					txt_digit_4.setText("");
					break;
			case 1: txt_digit_1.setText(passcode.substring(0,1));
					txt_digit_2.setText("");
					txt_digit_3.setText("");
					txt_digit_4.setText("");					
					break;
			case 2: txt_digit_1.setText(passcode.substring(0,1));
					txt_digit_2.setText(passcode.substring(1,2));
					txt_digit_3.setText("");
					txt_digit_4.setText("");
					break;
			case 3: txt_digit_1.setText(passcode.substring(0,1));
					txt_digit_2.setText(passcode.substring(1,2));
					txt_digit_3.setText(passcode.substring(2,3));
					txt_digit_4.setText("");
					break;
			case 4: txt_digit_1.setText(passcode.substring(0,1));
					txt_digit_2.setText(passcode.substring(1,2));
					txt_digit_3.setText(passcode.substring(2,3));
					txt_digit_4.setText(passcode.substring(3,4));
					break;
			}
		}
		catch(Exception e)
		{
			System.out.println(e.getLocalizedMessage());
		}
		
	}
	
	/**
	 * Two steps: first collect passcode, then collect confirm_passcode and compare. The change
	 * flow reaches here too, after the old passcode has been accepted.
	 */
	private void processSetLockcode(Integer pin)
	{
		if(lock_state == SET_PASSCODE_STATUS.SET_PASSCODE)
		{
			// Digits are appended only while fewer than four are present; a delete on an empty
			// buffer changes nothing.
			if(pin > -1){
				if(passcode.length() < 4){
					passcode += pin;
				} 
			}else{
				if(passcode.length() > 0 ){ 
					passcode = passcode.substring(0, (passcode.length()-1));
				}
			}			
			updateTextBoxValues(passcode);
			if(passcode.length() == 4){
				// The title depends on the action type because the change flow shares this method
				// and needs the new-passcode wording.
				title.setText(passcodeActionType == Constants.PASSCODE_ACTION_TYPE.CHANGE_PASSCODE_LOCK ? R.string.passcode_action_new_reenter : R.string.passcode_action_reenter);
				lock_state = SET_PASSCODE_STATUS.CONFIRM_PASSCODE;
				confirm_passcode = "";
				// The boxes are cleared so the confirm step starts from an empty display.
				updateTextBoxValues(confirm_passcode);
			}
		}
		else if(lock_state == SET_PASSCODE_STATUS.CONFIRM_PASSCODE)
		{
			if(pin > -1){
				if(confirm_passcode.length() < 4){
					confirm_passcode += pin;
				}
			}
			else{
				if(confirm_passcode.length() > 0 ){ 
					confirm_passcode = confirm_passcode.substring(0, (confirm_passcode.length()-1));
				}
			}
			updateTextBoxValues(confirm_passcode);			
			if(confirm_passcode.length() == 4){
				if(passcode.equals(confirm_passcode)){
					// Only the hash of the passcode is kept, and all failure counters and the
					// erase flag are reset so the new passcode starts clean.
					String passcodeHash = Utilities.getMD5HashKey(passcode);
					SessionState.getSessionState().setIsPasscodeLockEnabled(true);
					SessionState.getSessionState().setPasscodeHash(passcodeHash);
					SessionState.getSessionState().setPasscodeFailedApptemptCount(0);
					SessionState.getSessionState().setLastPasscodeFailedAttemptTime(0);
					SessionState.getSessionState().setCanEraseDataAfterMaxFailAttempts(false);					
					SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE).edit();
					editor.putBoolean(Constants.PREFERENCES.PASSCODE_ENABLED_STATUS.toString(), true);
					editor.putBoolean(Constants.PREFERENCES.PASSCODE_CAN_ERASE_DATA_ON_FAIL.toString(), false);
					editor.putString(Constants.PREFERENCES.PASSCODE_KEY_HASH.toString(), passcodeHash);
					editor.putInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), 0);
					editor.putLong(Constants.PREFERENCES.PASSCODE_LAST_FAILED_ATTEMPT_TIME.toString(), 0);
					// commit writes synchronously, so the preferences are stored before the
					// activity finishes.
					editor.commit();
					
					Intent intent = new Intent();
					intent.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.SUCCESS);
					// The caller learns of success through RESULT_OK and the SUCCESS extra.
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					// On a mismatch both buffers are emptied and the first step starts again; in
					// the change flow this goes back to entering the new passcode, not to checking
					// the old one.
					showToastMessage(R.string.passcode_error_mismatch);
					lock_state = SET_PASSCODE_STATUS.SET_PASSCODE;
					passcode = "";
					confirm_passcode = "";
					setTitleAndTextboxValues();
				}
			}
		}
	}		
	
	private void processChangeLockcode(Integer pin)
	{
		// In the first step the four typed digits are hashed and compared with the stored hash
		// before a new passcode may be set.
		if(lock_state == SET_PASSCODE_STATUS.AUTH_CURRENT_PASSCODE)
		{
			if(pin > -1){
				if(passcode.length() < 4){
					passcode += pin;
				} 
			}else{
				if(passcode.length() > 0 ){ 
					passcode = passcode.substring(0, (passcode.length()-1));
				}
			}
			
			if(passcode.length() == 4){
				String passcodeHash = Utilities.getMD5HashKey(passcode);
				int failAttempt = SessionState.getSessionState().getPasscodeFailedApptemptCount();
				if(SessionState.getSessionState().getPasscodeHash().equals(passcodeHash)){
					// On a match the flow moves to new-passcode entry; the buffer is emptied
					// below, so the new passcode starts blank.
					lock_state = SET_PASSCODE_STATUS.SET_PASSCODE;
					title.setText(R.string.passcode_action_new_enter);
					failAttempt = 0;
					SessionState.getSessionState().setLastPasscodeFailedAttemptTime(new Date().getTime());
					SessionState.getSessionState().setPasscodeFailedApptemptCount(failAttempt);
					SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE).edit();
					editor.putLong(Constants.PREFERENCES.PASSCODE_LAST_FAILED_ATTEMPT_TIME.toString(), SessionState.getSessionState().getLastPasscodeFailedAttemptTime());
					editor.putInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), failAttempt);
					editor.commit();
				}else{
					// On a failure the count read from SessionState is raised by one and saved
					// with the current time in both SessionState and the preferences.
					failAttempt++;  
					SessionState.getSessionState().setLastPasscodeFailedAttemptTime(new Date().getTime());
					SessionState.getSessionState().setPasscodeFailedApptemptCount(failAttempt);
					SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE).edit();
					editor.putLong(Constants.PREFERENCES.PASSCODE_LAST_FAILED_ATTEMPT_TIME.toString(), SessionState.getSessionState().getLastPasscodeFailedAttemptTime());
					editor.putInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), failAttempt);
					editor.commit();
					// The test is equality, so the dialog appears on the attempt that brings the
					// count to the maximum; later lockout checks in onResume use greater-or-equal.
					if(failAttempt == Constants.MAX_PASSCODE_FAIL_ATTEMPTS){
						if(SessionState.getSessionState().getCanEraseDataAfterMaxFailAttempts()) {
							showlogoutAlert();
						} else {
							showPasscodeLockDisabledPopup();
						}						
					} else {
						showToastMessage(R.string.passcode_error);
					}					
				}
				
				// Emptied after every four-digit check, pass or fail, so the next tap starts a
				// fresh entry.
				passcode = "";
			}
			updateTextBoxValues(passcode);
		}
		else
		{
			// Steps after the check are the same as setting a passcode.
			processSetLockcode(pin);
		}
	}
	
	private void processRemoveLock(Integer pin)
	{
		// Collects up to four digits the same way as the other flows, then checks them against the
		// stored hash.
		if(pin > -1){
			if(passcode.length() < 4){
				passcode += pin;
			} 
		}else{
			if(passcode.length() > 0 ){ 
				passcode = passcode.substring(0, (passcode.length()-1));
			}
		}
		
		if(passcode.length() == 4){
			String passcodeHash = Utilities.getMD5HashKey(passcode);
			// On a match the lock is turned off and the stored hash blanked in both SessionState
			// and preferences, then the activity finishes with SUCCESS.
			if(SessionState.getSessionState().getPasscodeHash().equals(passcodeHash)){
				SessionState.getSessionState().setIsPasscodeLockEnabled(false);
				SessionState.getSessionState().setPasscodeHash("");
				SessionState.getSessionState().setPasscodeFailedApptemptCount(0);
				SessionState.getSessionState().setLastPasscodeFailedAttemptTime(0);
				SessionState.getSessionState().setCanEraseDataAfterMaxFailAttempts(false);
				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE).edit();
				editor.putBoolean(Constants.PREFERENCES.PASSCODE_ENABLED_STATUS.toString(), false);
				editor.putBoolean(Constants.PREFERENCES.PASSCODE_CAN_ERASE_DATA_ON_FAIL.toString(), false);
				editor.putString(Constants.PREFERENCES.PASSCODE_KEY_HASH.toString(), "");
				editor.putInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), 0);
				editor.putLong(Constants.PREFERENCES.PASSCODE_LAST_FAILED_ATTEMPT_TIME.toString(), 0);
				editor.commit();
				
				Intent intent = new Intent();
				intent.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.SUCCESS);
				setResult(Activity.RESULT_OK, intent);
				finish();
				
			}else{
				// Failure handling matches the change and unlock flows: raise the count, save it
				// with a timestamp, then show a dialog at the maximum or a toast otherwise.
				int failAttempt = SessionState.getSessionState().getPasscodeFailedApptemptCount();
				failAttempt++;  
				SessionState.getSessionState().setLastPasscodeFailedAttemptTime(new Date().getTime());
				SessionState.getSessionState().setPasscodeFailedApptemptCount(failAttempt);
				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE).edit();
				editor.putLong(Constants.PREFERENCES.PASSCODE_LAST_FAILED_ATTEMPT_TIME.toString(), SessionState.getSessionState().getLastPasscodeFailedAttemptTime());
				editor.putInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), failAttempt);
				editor.commit();
				
				if(failAttempt == Constants.MAX_PASSCODE_FAIL_ATTEMPTS){
					if(SessionState.getSessionState().getCanEraseDataAfterMaxFailAttempts()) {
						showlogoutAlert();
					} else {
						showPasscodeLockDisabledPopup();
					}					
				} else {
					showToastMessage(R.string.passcode_error);
				}
			}
			passcode = "";
		}
		updateTextBoxValues(passcode);
	}
	
	private void processUnlock(Integer pin)
	{
		// Collects up to four digits; the fourth triggers the hash check below.
		if(pin > -1){
			if(passcode.length() < 4){
				passcode += pin;
			} 
		}else{
			if(passcode.length() > 0 ){ 
				passcode = passcode.substring(0, (passcode.length()-1));
			}
		}
		
		if(passcode.length() == 4){
			String passcodeHash = Utilities.getMD5HashKey(passcode);
			int failAttempt = SessionState.getSessionState().getPasscodeFailedApptemptCount();
			if(SessionState.getSessionState().getPasscodeHash().equals(passcodeHash)){	
				// A correct passcode clears the counter and sets the failure time to zero before
				// returning SUCCESS to the caller.
				failAttempt = 0;
				SessionState.getSessionState().setLastPasscodeFailedAttemptTime(0);
				SessionState.getSessionState().setPasscodeFailedApptemptCount(failAttempt);
				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE).edit();
				editor.putLong(Constants.PREFERENCES.PASSCODE_LAST_FAILED_ATTEMPT_TIME.toString(), SessionState.getSessionState().getLastPasscodeFailedAttemptTime());
				editor.putInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), failAttempt);
				editor.commit();
				
				Intent intent = new Intent();
				intent.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.SUCCESS);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{				
				// With the stored count one below the maximum, this failure makes it equal and
				// brings up the lockout or logout dialog instead of the toast.
				failAttempt++;
				SessionState.getSessionState().setLastPasscodeFailedAttemptTime(new Date().getTime());
				SessionState.getSessionState().setPasscodeFailedApptemptCount(failAttempt);
				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE).edit();
				editor.putLong(Constants.PREFERENCES.PASSCODE_LAST_FAILED_ATTEMPT_TIME.toString(), SessionState.getSessionState().getLastPasscodeFailedAttemptTime());
				editor.putInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), failAttempt);
				editor.commit();
				
				if(failAttempt == Constants.MAX_PASSCODE_FAIL_ATTEMPTS){
					if(SessionState.getSessionState().getCanEraseDataAfterMaxFailAttempts()) {
						showlogoutAlert();
					} else {
						showPasscodeLockDisabledPopup();
					}					
				} else {
					showToastMessage(R.string.passcode_error);
				}
			}	
			passcode = "";
		}
		updateTextBoxValues(passcode);
	}
	
	// Locked out for 10 minutes after 10 failed attempts; the counter resets once that time has passed
	private boolean isPasscodeLockedTime()
	{
		boolean ret = false;
		// A lockout is only reported while the passcode lock is enabled and the counter has
		// reached the maximum.
		if(SessionState.getSessionState().getIsPasscodeLockEnabled()){
			if(SessionState.getSessionState().getPasscodeFailedApptemptCount() >= Constants.MAX_PASSCODE_FAIL_ATTEMPTS) {
				long diffTimeInMilliSecs = new Date().getTime() - SessionState.getSessionState().getLastPasscodeFailedAttemptTime();
				// Inside the window the screen stays locked.
				if((diffTimeInMilliSecs > 0) && (diffTimeInMilliSecs <= Constants.PASSCODE_LOCKOUT_TIME_MILLISECS)){
					ret = true;
				} else if((diffTimeInMilliSecs > 0) && (diffTimeInMilliSecs > Constants.PASSCODE_LOCKOUT_TIME_MILLISECS)) {
					SessionState.getSessionState().setPasscodeFailedApptemptCount(0);
					SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(Constants.PREF_FILE, MODE_PRIVATE).edit();
					editor.putInt(Constants.PREFERENCES.PASSCODE_FAILED_ATTEMPTS_CNT.toString(), 0);
					editor.commit();
					ret = false;
				}
			}
		}
		return ret;
	}
	
	private int getRemainingPasscodeLockoutMins()
	{
		// Returns 0 outside the lockout window. Inside it, the remaining time is divided into
		// whole minutes and one is added so a partial minute counts; for example, 90,000 ms left
		// gives 1 after integer division, 1 after the modulo, then 2.
		int mins = 0;
		if(SessionState.getSessionState().getPasscodeFailedApptemptCount() >= Constants.MAX_PASSCODE_FAIL_ATTEMPTS) {
			long diffTimeInMilliSecs = new Date().getTime() - SessionState.getSessionState().getLastPasscodeFailedAttemptTime();
			if( (diffTimeInMilliSecs > 0) && (diffTimeInMilliSecs <= Constants.PASSCODE_LOCKOUT_TIME_MILLISECS) ) {
				mins = (int) ( (Constants.PASSCODE_LOCKOUT_TIME_MILLISECS - diffTimeInMilliSecs) / (1000 * 60)%60) + 1;
			}
		}
		return mins;
	}
	
	private void showPasscodeLockDisabledPopup(){
		
		// The dialog cannot be dismissed by back or an outside tap; OK opens the launcher home
		// screen and leaves this activity in place, so onResume checks again on return.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		String msg;
		int mins = getRemainingPasscodeLockoutMins();
		
		// One minute uses its own string; any other count, including zero, is passed into the
		// formatted string.
		if(mins == 1) {
			msg = getString(R.string.passcode_lockout_msg_onemin);
		} else {
			msg = getString(R.string.passcode_lockout_msg_moremins, mins);
		}
		
		builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {							
							openHomeScreen();
						}
					});
		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	private void showlogoutAlert(){
		// Shown when the maximum is reached and data erasure is enabled; OK is the only way out
		// and it wipes data.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		
		builder.setMessage(R.string.passcode_logout_max_failure)
			.setCancelable(false)
			.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							logoutAndOpenHomeScreen();
						}
					});
			
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void openHomeScreen()
	{
		// Opens the device home screen and sends this app to the background without finishing the
		// activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    // NEW_TASK lets the home activity start in its own task.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);		
	}
	
	private void logoutAndOpenHomeScreen(){
	    // Local data is wiped before navigating, so HomeActivity starts with the data already
	    // removed.
	    Utilities.wipeLocalData(getApplicationContext());
	    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.LOGOUT);
		// The result is set before finish so the caller receives CANCELED with the LOGOUT extra.
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
		startActivity(intent);
	}
	
	private void showToastMessage(int resourceId)
	{
		Toast.makeText(this, resourceId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Steps of the set and change flows; AUTH_CURRENT_PASSCODE is used only when changing, before
	 * SET_PASSCODE and CONFIRM_PASSCODE.
	 */
	enum SET_PASSCODE_STATUS{
		SET_PASSCODE,
		CONFIRM_PASSCODE,
		AUTH_CURRENT_PASSCODE
	}
}
