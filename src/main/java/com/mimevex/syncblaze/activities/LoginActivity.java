/*
 * Signs the user in: it checks the typed email and password, sends a login request on a background
 * APIHandler task, and acts on the JSON reply. login() hides the keyboard and calls validate(),
 * which fills the shared fields (email, hashed and Base64 password, device id, login time).
 * login() then packs those fields into the request, so validate() must succeed before any request
 * is sent. When the task finishes, processResponse() starts the session and either returns
 * RESULT_OK to a folder-picker caller or opens the main screen. On failure it shows the server's
 * message and, for the wipe status, clears local data.
 */
package com.mimevex.syncblaze.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.JSONParser;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.SessionStateHandler;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends SyncFragmentActivity {

	 /**
     * The Constant TAG.
     */
    public static final String TAG = LoginActivity.class.getName(); 

	/**
	 * Set by validate() and read by login() and processResponse(); md5Password holds the raw typed
	 * text until validate() replaces it with the hash.
	 */
	private String server = "", strPort = "", emailID = "", md5Password = "", deviceID = "", base64Password;

	private long loginTime = 0;
	
	private int port = 0;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
      setContentView(R.layout.login);
      initialize();
	 }

	@Override
	protected void initialize() {
		EditText txtPassword = (EditText)findViewById(R.id.password);
		txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Either the keyboard's Done action or a hardware Enter key-down starts login;
				// returning true consumes the event so the editor does nothing further.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					login();
					handled = true;
				}
				return handled;
			}
		});		
	
		EditText txtEmailID = (EditText) findViewById(R.id.email);
		// A previously stored email is prefilled and focus moves to the password field, so the
		// user only has to type the password.
		if(SessionState.getSessionState().getEmailID() != null && SessionState.getSessionState().getEmailID().length() > 0){
			txtEmailID.setText(SessionState.getSessionState().getEmailID());
			txtPassword.requestFocus();
		}
		
		Button btnLogin = (Button) findViewById(R.id.login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
	        @Override
			public void onClick(View v) {
	        	login();
	        }
		});
		
		TextView txtForgotPassword = (TextView)findViewById(R.id.forgot_password);
		txtForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(ForgotPasswordActivity.class);
			}
		});		
		
        // 0: device deactivated, 2: device data wiped
        int status = getIntent().getIntExtra("activationStatus", 1);
        // When the extra is absent the default of 1 matches neither branch, so no message is shown
        // on a normal launch.
        if (status == 0) {
            showMessage(getResources().getString(R.string.device_deactivated,
                    Build.MODEL));
        } else if (status == 2) {
            showMessage(getResources().getString(R.string.device_deactivated,
                    Build.MODEL));
        }	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
        // Window animations are set to 0 first so the screen closes without a transition.
        this.getWindow().setWindowAnimations(0);
		finish();
	}	

	private void hideKeyboard (){
		InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		EditText txtEmailId = (EditText)findViewById(R.id.email);		
		imManager.hideSoftInputFromWindow(txtEmailId.getWindowToken(), 0);	
		EditText txtPassword = (EditText)findViewById(R.id.password);		
		imManager.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);		
	}
	
	private boolean validate(){
		EditText txtEmailID = (EditText)findViewById(R.id.email);
		EditText txtPassword = (EditText)findViewById(R.id.password);
		emailID = txtEmailID.getText().toString().trim().toLowerCase();
		md5Password = txtPassword.getText().toString();
		// The Base64 form is built from the raw typed password before hashing, and Base64.DEFAULT
		// adds a trailing line break to the result.
		base64Password = Base64.encodeToString(md5Password.getBytes(), Base64.DEFAULT);
		boolean accept = false;
		// An empty email or password shows login_empty; a badly formed email shows
		// invalid_username; only a well-formed email with a password returns true.
		if((emailID.length() > 0) && (md5Password.length() > 0)){
			Pattern pattern = Patterns.EMAIL_ADDRESS;
			Matcher matcher = pattern.matcher(emailID);
			if (!matcher.matches()) {
				showMessage(R.string.invalid_username);
			}else{
				accept = true;
				md5Password = Utilities.getMD5HashKey(md5Password);
				// The password is hashed twice
				md5Password = Utilities.getMD5HashKey(md5Password);
				// If the hash helper returns null, an empty string is sent instead, so no null
				// reaches the request array.
				if (md5Password == null){
					md5Password = "";
				}
				deviceID = Utilities.getDeviceID(context);
				loginTime = Utilities.getCurrentGMTTime();
			}
		}else {
			showMessage(R.string.login_empty);
		}
		return accept;
	}
	
	private void login() {
		hideKeyboard();
		if(validate()){
			APIHandler handler = new APIHandler(context){
				private ProgressDialog dialog = null;
				
				@Override
				protected void onPreExecute() {
					dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.logging_in));
				}
				
				@Override
				protected void onPostExecute(String response) {   
					dialog.dismiss();
					LoginActivity.this.processResponse(response);
				}
			};
			// Position in the array carries each value: the action ordinal first, then email,
			// hashed password, Base64 password, login time and device id.
			String[] params = {Integer.toString(Constants.API_ACTIONS.LOGIN.ordinal()),
					emailID, md5Password, base64Password, Long.toString(loginTime), deviceID};
			// When isLatest() is true the task runs on the thread pool instead of through plain
			// execute().
			if (!Utilities.isLatest()) {
				handler.execute(params);
			} else {
				handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
			}
		}		
	}
	
	private void processResponse(String response){
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.getJSONObject(response);
		// A reply that does not parse as JSON is shown to the user unchanged.
		if(jsonObject != null){
			int status = jsonParser.getIntegerValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.STATUS.toString());
			if (status == Constants.API_STATUS.API_STATUS_SUCCESS.getValue()) {
				SessionState.getSessionState().setAuthStatus(true);
				int userID = jsonParser.getIntegerValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.USERID.toString());
				String userName = jsonParser.getStringValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.USERNAME.toString());
				if (userName == null || userName.trim().length() == 0){
					userName = emailID;
				}
				SessionStateHandler sessionHandler = new SessionStateHandler();
				// Avoid deleting offline folder and cache folder if the user is already logged in and trying to re-login
				if (SessionState.getSessionState().getEmailID() != null && 
						SessionState.getSessionState().getEmailID().length() > 0 && !SessionState.getSessionState().getEmailID().equalsIgnoreCase(emailID)) {
					// Cleanup runs only when a different email was stored, compared ignoring case.
					// In that case the offline and cache folders and the file rows are removed
					// before the new session starts. An empty or missing stored email skips it.
					FileSystemManager fsHandler = new FileSystemManager();
					String offlinePath = Utilities.getOfflineFolderPath();
					fsHandler.delete(offlinePath);
					String cachePath = Utilities.getCacheFolderPath();
					fsHandler.delete(cachePath);
					
					DatabaseUtils dbUtils = new DatabaseUtils(context);
					// Clear file details from all tables
					dbUtils.removeFileDetailsFromAllTable();
				}
				// The session keeps the hashed and Base64 credentials, login time and device id so
				// later requests can reuse them.
				sessionHandler.initializeSession(context, emailID, md5Password, base64Password, loginTime, userID, userName, deviceID);
				String requestingClass = getIntent().getStringExtra("requestingClass");
				// A caller that passed FolderPickerActivity's class name gets RESULT_OK back; any
				// other caller leads to SyncActionBarActivity. In both cases this screen finishes.
				if(requestingClass != null && requestingClass.equals(FolderPickerActivity.class.getName())){
					setResult(RESULT_OK);
				}else{
					startActivity(SyncActionBarActivity.class);
				}
				finish();
			}else {
				// The server's message is preferred; without one the raw response text is shown.
				String message = jsonParser.getStringValueForKey(jsonObject, Constants.API_RESPONSE_KEYS.MESSAGE.toString());
				if(message != null && message.length() > 0){
					showMessage(message);
				}else{
					showMessage(response);
				}
				// The wipe status still shows the message first, then clears local data.
				if(status == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()){
					Utilities.wipeLocalData(this);
				}
			}
		}else{
			showMessage(response);
		}
	}
}
