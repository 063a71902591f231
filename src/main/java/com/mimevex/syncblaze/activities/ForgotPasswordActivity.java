package com.mimevex.syncblaze.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.JSONParser;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The Class ForgotPasswordActivity is used to
 * Activity class for Forgot password dialog screen.
 * 
 */
public class ForgotPasswordActivity extends SyncFragmentActivity {
	
	public static final String TAG = ForgotPasswordActivity.class.getName();
	private String emailID = "";
	private String md5Password = "";
	private String deviceID = "";
	private long loginTime = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        initialize();
    }
	
	@Override
	protected void initialize() {
		// Forgot password submit button click
		Button btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}
	
	/**
	 * Method to validate the entered email ID.
	 *  
	 * @return true/false - valid/invalid email ID
	 */
	private boolean validate() {
		EditText txtEmailID = (EditText)findViewById(R.id.email);
		emailID = txtEmailID.getText().toString().trim().toLowerCase();
		
		if( emailID != null && emailID.length()>0) {              // Username Existing Validation
			
			Pattern pattern = Patterns.EMAIL_ADDRESS;			  // Email ID Format Validation
			Matcher matcher = pattern.matcher(emailID);
			if(matcher.matches()) {
				deviceID = Utilities.getDeviceID(context);
				loginTime = Utilities.getCurrentGMTTime();
				
				md5Password = "";
				return true;
			}
			else {
				showMessage(R.string.invalid_username);
			}
		} else {
			showMessage(R.string.invalid_username);
		}
		return false;
   }
	
	/**
	 * Method to reset the password.
	 */
	private void resetPassword() {
		
		if(validate()) {
			hideKeyBoard();
			APIHandler handler = new APIHandler(this) {
				private ProgressDialog dialog = null;
				@Override
				protected void onPreExecute() {
					dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
				}
				
				@Override
				protected void onPostExecute(String response) {
					dialog.dismiss();
					ForgotPasswordActivity.this.processResponse(response);
				}
			};
			String params[] = {Integer.toString(Constants.API_ACTIONS.FORGOTPASSWORD.ordinal()), emailID, md5Password, "", Long.toString(loginTime), deviceID};
			
			if (! Utilities.isLatest()) {
				handler.execute(params);
			}
			else {
				handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
			}
		}
	}
	
	
	/**
	 * Method to parse the response from the server.
	 * 
	 * @param response - response data from the server
	 */
	private void processResponse(String response) {
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.getJSONObject(response);
		
		if(jsonObject != null) {
			int status = jsonParser.getIntegerValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.STATUS.toString());
			String message = jsonParser.getStringValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.MESSAGE.toString());
			if(status == Constants.API_STATUS.API_STATUS_FORGOT_PASSWORD.getValue()) {	// Reset request accepted
				
				if (message != null && message.length() > 0) {
					showMessage(message);
				}
				
				finish();
			}
			else {
				if (message != null && message.length() > 0) {
					showMessage(message);
				}
				else {
					// No message in the response, show the raw response
					showMessage(response);
				}
			}
		}
		else {
			// Response is not JSON (e.g. server error), show it as message
			showMessage(response);
		}
	}
	
	
	/**
	 * Method to hide soft keyboard from screen.
	 */
	private void hideKeyBoard() {
		EditText txtEmailID = (EditText)findViewById(R.id.email);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtEmailID.getWindowToken(), 0);
	}
}
