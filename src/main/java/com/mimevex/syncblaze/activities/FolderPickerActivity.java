/*
 * Lets the user browse remote folders one level at a time and pick one, either returning it to the
 * calling activity or, for share intents, handing the shared files to FileSystemManager for that
 * folder. The shown folder is held in syncFileDem and its parents in the history stack:
 * openFileBrowser pushes, back pops, and each change calls getSyncFileListFromServer. That call
 * runs an APIHandler task that shows the loading screen and then passes the reply to
 * processResponse, which fills the adapter with folders and fileList with file names. Login and
 * passcode checks follow the lifecycle through reqLoginResult and reqPasscodeAuth, and a failed
 * check or a logout result finishes the activity.
 */
package com.mimevex.syncblaze.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.DataManagementFileListDEM;
import com.mimevex.syncblaze.fragments.FolderListAdapter;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.JSONParser;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.SessionStateHandler;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONObject;

/**
 * The Class FolderPickerActivity lets the user choose a remote folder,
 * e.g. as the target for shared files.
 * 
 */

public class FolderPickerActivity extends SyncFragmentActivity{
	
	/**
	 * Parent folders of the shown one, the nearest on top; a null entry stands for the root,
	 * because openFileBrowser pushes the current value even when it is null.
	 */
	protected Stack<DataManagementFileDEM> history = new Stack<DataManagementFileDEM>();
	/**
	 * Folder currently shown; null means the server root, which hides the back button and lists
	 * Constants.SERVER_ROOT_DIR_NAME.
	 */
	protected DataManagementFileDEM syncFileDem = null;
	
	/**
	 * Built on the first successful listing and reused after that; showHideLoading empties it
	 * before new entries are added.
	 */
	protected FolderListAdapter folderListAdapter = null;
	
	protected ImageButton btnBack = null;
	protected Button btnChoose = null;
	/**
	 * Latest listing request, replaced on each getSyncFileListFromServer call, so cancel only
	 * reaches the most recent one.
	 */
	protected APIHandler handler = null;
	
	/**
	 * Set when the activity pauses without finishing while passcode lock is on, so onResume asks
	 * for the passcode; cleared after a successful unlock or when the launching intent reports
	 * one.
	 */
	boolean reqPasscodeAuth = false;
	/**
	 * True while the login screen started from onCreate is pending, which keeps onResume from
	 * finishing the activity before login completes.
	 */
	boolean reqLoginResult = false;
	/**
	 * Names of the non-directory entries in the last listed folder, sent back with the result or
	 * passed to processSharedFiles.
	 */
	private ArrayList<String> fileList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
		
		// initialize has to run first: it sets the layout, btnBack and btnChoose that the listing
		// uses, and restores syncFileDem and history from the intent.
		if (SessionState.getSessionState().isLoggedIn()) {
			getSyncFileListFromServer();
		}
		else {
			// Not logged in: open LoginActivity, telling it which class asked; the listing then
			// starts from onActivityResult once login succeeds.
			Bundle bundle = new Bundle();
			bundle.putString("requestingClass", FolderPickerActivity.class.getName());
			reqLoginResult = true;
			startActivityForResult(LoginActivity.class, Constants.REQUEST_LOG_IN, bundle);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A finishing activity is not locked again; any other pause makes onResume ask for the
		// passcode.
		if (!isFinishing() && SessionState.getSessionState().getIsPasscodeLockEnabled()) {
			reqPasscodeAuth = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only an authenticated session may stay here; without one the activity closes unless it
		// is still waiting for the login result.
		if (SessionState.getSessionState().isLoggedIn() && SessionState.getSessionState().getAuthStatus()) {
			if (SessionState.getSessionState().getIsPasscodeLockEnabled() && reqPasscodeAuth) {
				Intent intent = new Intent(FolderPickerActivity.this, PasscodeLockActivity.class);
				intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE);
				intent.putExtra("allowBackButtonAction", 1);
				intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_AUTHENTICATE_PASSCODE);
				// Back is allowed on the passcode screen; its outcome comes to onActivityResult
				// under REQUEST_AUTHENTICATE_PASSCODE.
				startActivityForResult(intent, Constants.REQUEST_AUTHENTICATE_PASSCODE);
			}
		}
		else if (!reqLoginResult) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Stops any running listing first so its late reply cannot fill the list after the folder
		// has changed.
		cancel();
		// Back moves up one level by popping the parent (null for root) and reloading; with an
		// empty history the system back closes the picker.
		if (!history.empty()) {
			syncFileDem = history.pop();
			getSyncFileListFromServer();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any login result clears the pending flag, so onResume can finish the activity later if
		// the user is still not logged in.
		if (requestCode == Constants.REQUEST_LOG_IN)
			reqLoginResult = false;

		// Check if logout action is performed
		if (data != null) {
			// A LOGOUT result is passed back to the caller as RESULT_CANCELED with the same data,
			// before any other handling.
			Constants.PASSCODE_ACTION_RESULT res = (Constants.PASSCODE_ACTION_RESULT)data.getSerializableExtra(Constants.PASSCODE_RESULT);
			if (res != null && res == Constants.PASSCODE_ACTION_RESULT.LOGOUT) {
				setResult(RESULT_CANCELED, data);
				finish();
				return;
			}
		}

		// Even a successful login result finishes the activity when the session is not logged in.
		if (requestCode == Constants.REQUEST_LOG_IN && resultCode == RESULT_OK) {
			if (SessionState.getSessionState().isLoggedIn())
				getSyncFileListFromServer();
			else
				finish();
		} else if (requestCode == Constants.REQUEST_AUTHENTICATE_PASSCODE) {
			if (resultCode == RESULT_OK) {
				reqPasscodeAuth = false;
			}
			else {
				finish();
			}
		} else {
			// Reached for a cancelled or failed login and for any other request code, so the
			// picker closes.
			finish();
		}
	}
	
	/**
	 * This method will initialize the Folder picker view and
	 * Other initializations.
	 */
	@Override
	protected void initialize() {
		// requestWindowFeature has to come before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.folder_picker);

        // Set application context and read stored values
        if (SessionState.getSessionState().getAppContext() == null) {
        	// When the session has no app context yet, load it as HomeActivity does: context,
        	// stored preferences and the tablet flag.
        	SessionState.getSessionState().setAppContext(getApplicationContext());
    		SessionState.getSessionState().readValuesFromPreferences(context);
    		
        	// Check device is Tablet or Handheld Device
    		if (Utilities.isTablet(context)) {
    			SessionState.getSessionState().setIsTablet(true);
    		} else {
    			SessionState.getSessionState().setIsTablet(false);
    		}
        }
        
        Intent intent = getIntent();
		String action = intent.getAction();
		// Share intents, single or multiple, start at the root and only need a session restored
		// from storage; other callers pass the folder and history to resume from.
		if (action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE))) {
			if (! SessionState.getSessionState().isLoggedIn()) {
				SessionStateHandler sessionHandler = new SessionStateHandler();
				sessionHandler.initializeSession(context);
			}
		}
		else {
			syncFileDem = (DataManagementFileDEM) intent.getSerializableExtra("pickedFolder");
			// Reads the parent stack from the same list form that onClickChoose returns under this
			// key.
			history.addAll((ArrayList) intent.getSerializableExtra("folderPickerHistory"));
		}
        
		
		btnBack = (ImageButton) findViewById(R.id.folder_list_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnChoose = (Button) findViewById(R.id.folder_picker_ok_button);
		btnChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickChoose();
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.folder_picker_cancel_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
        
        // By default get the setting whether passcode is enabled
     	reqPasscodeAuth = SessionState.getSessionState().getIsPasscodeLockEnabled();
     	
        // Check for Passcode results
     	if (reqPasscodeAuth) {
     		// A status of 1 from the launcher skips one passcode prompt; a missing extra gives -1
     		// and keeps the prompt.
     		int result = getIntent().getIntExtra(Constants.PASSCODE_AUTH_STATUS, -1);
     		if (result == 1) // Success - disable passcode once
     			reqPasscodeAuth = false;
     	}
	}
	
	private void onClickChoose() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// Share intents upload to the chosen folder through FileSystemManager; otherwise the
		// folder, its file names and the history go back to the caller.
		if (action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE))) {
			FileSystemManager fsMgr = new FileSystemManager();
			fsMgr.processSharedFiles(this, intent, syncFileDem, fileList, 1);
		}
		else {
			Intent data = new Intent();
			data.putExtra("pickedFolder", syncFileDem);
			data.putExtra("fileList", fileList);
			// The stack is copied into an ArrayList so it travels in the list form initialize
			// reads back.
			data.putExtra("folderPickerHistory", new ArrayList<DataManagementFileDEM>(history));
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	public void cancel() {
		// Does nothing when no request has run yet or the latest one is already cancelled.
		if (handler != null && !handler.isCancelled()) 
			handler.cancel(true);
	}
	
	public void openFileBrowser(DataManagementFileDEM syncFileDem) {
		// The current folder is pushed even when it is null for the root, so back can return to
		// it.
		history.push(this.syncFileDem);
		this.syncFileDem = syncFileDem;
		getSyncFileListFromServer();
	}
	
	/**
	 * Method will hide/show the loading screen.
	 *
	 * @param visibility - show/hide
	 */
	protected void showHideLoading(int visibility) {
		// Clears old entries both when loading starts and when it ends; processResponse adds the
		// new folders after the second call.
		if (folderListAdapter != null) {
			folderListAdapter.clear();
		}
		
		// Show loading textview
		TextView txtLoading = (TextView) findViewById(R.id.folder_list_loading_message);
		if (visibility == View.VISIBLE) {
			txtLoading.setText(R.string.loading);
			// Choosing is disabled while loading so a folder cannot be chosen before its listing
			// arrives.
			btnChoose.setEnabled(false);
		}
		else {
			txtLoading.setText("");
			btnChoose.setEnabled(true);
		}
			
		// Show loading progress bar
		ProgressBar progressLoading = (ProgressBar) findViewById(R.id.folder_list_loading);
		progressLoading.setVisibility(visibility);
		
		// Show loading screen
		FrameLayout frameLoading = (FrameLayout) findViewById(R.id.folder_list_loading_screen);
		frameLoading.setVisibility(visibility);
	}
	
	private void showInlineMessage(int resourceId) {
		showInlineMessage(getResourceString(resourceId));
	}
	
	private void showInlineMessage(String message) {
		// Show info message
		TextView txtLoading = (TextView) findViewById(R.id.folder_list_loading_message);
		txtLoading.setText(message);
		
		// Hide loading progress bar
		ProgressBar progressLoading = (ProgressBar) findViewById(R.id.folder_list_loading);
		// Unlike showHideLoading, the overlay stays visible without the spinner, so the message
		// remains until the next load.
		progressLoading.setVisibility(View.GONE);
		
		// Show loading screen
		FrameLayout frameLoading = (FrameLayout) findViewById(R.id.folder_list_loading_screen);
		frameLoading.setVisibility(View.VISIBLE);
	}
	
	/*###################################
	 * Folder List
	 ###################################*/
	/**
	 * Method will get the file list from server.
	 */
	public void getSyncFileListFromServer() {
		String directoryType = "SubDir";
		Constants.API_ACTIONS apiAction = Constants.API_ACTIONS.GETSYNCFILELIST;
		String syncFolderPath = "";
		
		TextView txtFileListHeader = (TextView)findViewById(R.id.folder_list_title);

		// Root when no folder is selected: no back button, the server root path and the My Files
		// title.
		if (syncFileDem == null) {
			btnBack.setVisibility(View.INVISIBLE);

			View btnBackBorder = findViewById(R.id.folder_list_back_button_border);
			if(btnBackBorder != null) {
				btnBackBorder.setVisibility(View.INVISIBLE);
			}

			syncFolderPath = Constants.SERVER_ROOT_DIR_NAME;
			txtFileListHeader.setText(R.string.my_files);
		} else {
			btnBack.setVisibility(View.VISIBLE);
			View btnBackBorder = findViewById(R.id.folder_list_back_button_border);
			if(btnBackBorder != null) {
				btnBackBorder.setVisibility(View.VISIBLE);
			}
			
			txtFileListHeader.setText(syncFileDem.getFileName());

			syncFolderPath = syncFileDem.getFilePath();
			// Builds the child path as parent path plus name plus a trailing slash, adding a
			// separator only when missing: path "/docs" with name "a" gives "/docs/a/", and
			// "/docs/" with "a" gives the same.
			if (!syncFolderPath.endsWith("/"))
				syncFolderPath += "/" + syncFileDem.getFileName() + "/";
			else
				syncFolderPath += syncFileDem.getFileName() + "/";
		}

		String showDeletedFiles = "0"; //0 - Not to show deleted files
		
		// A new handler per request; onPreExecute shows the loading screen, and onPostExecute
		// hides it and hands the raw reply to processResponse.
		handler = new APIHandler(context) {
			
			@Override
			protected void onPreExecute() {
				FolderPickerActivity.this.showHideLoading(View.VISIBLE);
			}
			
			@Override
			protected void onPostExecute(String response) {
				FolderPickerActivity.this.showHideLoading(View.GONE);
				FolderPickerActivity.this.processResponse(response);
			}
		};
		// Positional parameters: action ordinal, session credentials and login time, directory
		// type, folder path, a fixed "-1" and the deleted-files flag.
		String params[] = {Integer.toString(apiAction.ordinal()), SessionState.getSessionState().getEmailID(), 
							SessionState.getSessionState().getMD5Password(), SessionState.getSessionState().getBase64Password(), 
							SessionState.getSessionState().getLoginTime(), directoryType, 
							syncFolderPath, "-1", showDeletedFiles};

		// When Utilities.isLatest is true the task runs on the thread pool executor; otherwise
		// plain execute is used.
		if (! Utilities.isLatest()) {
			handler.execute(params);
		}
		else {
			handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
		}
	}
	
	/**
	 * Method will parse the file list get from the server.
	 *
	 * @param response - data response
	 */
	public void processResponse(String response) {
		JSONParser jsonParser = new JSONParser();
		// A listing key means success or a service error code; otherwise a status value for
		// invalid request, deactivation or wipe decides the outcome, and a reply that is not JSON
		// is shown as text.
		JSONObject jsonObject = jsonParser.getJSONObject(response);

		try {
			if (jsonObject != null) {
				if (jsonObject.has("dataManagementFileLists")) {
					// Having the listing key means the credentials were accepted.
					SessionState.getSessionState().setAuthStatus(true);
					
					DataManagementFileListDEM syncFileLists = new DataManagementFileListDEM(jsonObject);
					if (syncFileLists.getDataServiceErrorCode() == 0) {
						ArrayList<DataManagementFileDEM> syncFiles = syncFileLists.getDataManagementFileLists();
						if (syncFiles != null) {
							ArrayList<DataManagementFileDEM> uploadToFolders = new ArrayList<DataManagementFileDEM>();
							
							// Refilled on each listing so it only names files of the shown folder.
							fileList.clear();
							
							// Add only directories
							for (DataManagementFileDEM syncFile: syncFiles) {
								if(syncFile.getIsDirectory()) {
									if ((syncFile.getIsFileCllbrtd() == 1 && syncFile.getFilePermission() == 2 && syncFile.getFileIsSync() == 0) || syncFile.getIsDeleted() == 1) {
										// Skip unsynced collaborated folders with permission 2, and deleted folders.
										continue;
									}
									
									uploadToFolders.add(syncFile);
								} else {
									// Files are not shown in the list, only kept by name for the
									// result.
									fileList.add(syncFile.getFileName());
								}
							}
							
							uploadToFolders.trimToSize();
							syncFiles = uploadToFolders;
							
							// Later listings reuse the adapter, which showHideLoading has already
							// emptied, so addAll replaces the old folders.
							if (folderListAdapter == null) {
								folderListAdapter = new FolderListAdapter(this, R.layout.file_list_item, syncFiles);
							} else {
								folderListAdapter.addAll(syncFiles);
							}
							
							// If there are no folders, show message
							if (syncFiles.size() == 0) {
								showInlineMessage(R.string.empty_file_list);
							}
							
							ListView listView = (ListView) findViewById(R.id.folder_list);
							// The adapter is set on the list only once; later updates go through
							// the same adapter.
							if (listView.getAdapter() == null) {
								listView.setAdapter(folderListAdapter);
							}
							
							return;
						}
					} else {
						// An error code with no message leaves the emptied list and no text.
						if (syncFileLists.getDataServiceErrorCodeMsg() != null && syncFileLists.getDataServiceErrorCodeMsg().length() > 0)
							showInlineMessage(syncFileLists.getDataServiceErrorCodeMsg());
					}
				} else if (jsonObject.has("status") && 
						jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()) {
					SessionState.getSessionState().setAuthStatus(false);
					finish(); // Invalid request as user authorization failed, finish the activity
				} else if(jsonObject.has("status")
						&& jsonObject.getInt("status")==Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()){
					SessionState.getSessionState().setAuthStatus(false);
					// Deactivated device or user: mark the session unauthenticated and show the
					// login screen with argument 0.
					Utilities.showLoginUIOnDeviceDeactivation(this, 0);
				} else if(jsonObject.has("status")
						&& jsonObject.getInt("status")==Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()){
					SessionState.getSessionState().setAuthStatus(false);
					Utilities.showLoginUIOnDeviceDeactivation(this, 0);
				} else if(jsonObject.has("status")
						&& jsonObject.getInt("status")== Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()){
					// A wipe clears local data before showing the login screen with argument 2;
					// the auth status is not changed on this path.
					Utilities.wipeLocalData(this);
					Utilities.showLoginUIOnDeviceDeactivation(this, 2);
				}
			}
			else {
				// Response is not JSON (e.g. server error), show it as message
				showInlineMessage(response);
			}
		} catch (Exception ex) {
			// Any failure here, such as a status that is not an integer, shows the generic server
			// error.
			showInlineMessage(R.string.server_error);
		}
	}
}
