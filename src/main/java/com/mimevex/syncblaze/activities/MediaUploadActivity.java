/*
 * Shows the device's images and videos in a grid, lets the user tick files and choose a
 * destination folder, and then hands the selection to FileSystemManager for upload. The public
 * add/remove methods maintain selectedFiles and enable the upload button only while the list is
 * non-empty. Upload needs fileList, the names of the files already in the destination. If the
 * folder picker did not return that list, it is first fetched from the server, and the upload
 * starts when the reply arrives. Leaving the app sets reqPasscodeAuth so that onResume asks for
 * the passcode. Results from the picker or the passcode screen clear that flag.
 */
package com.mimevex.syncblaze.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.DataManagementFileListDEM;
import com.mimevex.syncblaze.entities.UploadFileDEM;
import com.mimevex.syncblaze.fragments.MediaListAdapter;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.JSONParser;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the images and videos available on the SD card for upload.
 */
public class MediaUploadActivity extends SyncFragmentActivity {

	/** The gallery list adapter for image/video list *. */
	private MediaListAdapter galleryListAdapter = null;

	/** The folder picker history *. */
	private ArrayList<DataManagementFileDEM> folderPickerHistory = new ArrayList<DataManagementFileDEM>();

	/** The names of the files in the destination folder *. */
	private ArrayList<String> fileList = null;

	/** The pickedFolder *. */
	private DataManagementFileDEM pickedFolder = null;

	/** The list of selected images *. */
	private ArrayList<UploadFileDEM> selectedFiles = new ArrayList<UploadFileDEM>();

	/** The api handler */
	private APIHandler handler = null;
	
	/** required to request passcode auth. */
	boolean reqPasscodeAuth = false;

	/**
	 * initialize() must run first because it sets the content view; listImagesAndVideos() looks up
	 * the grid in that view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
		listImagesAndVideos();
	}

	@Override
	public void onBackPressed() {
		// Back reports RESULT_CANCELED with a SUCCESS passcode result, the same as the Cancel
		// button does.
		Intent intent = new Intent();
		intent.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.SUCCESS);
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses caused by finishing are ignored, so only moving away while the lock is enabled
		// arms the passcode prompt. Starting the folder picker also counts as moving away.
		if (!isFinishing() && SessionState.getSessionState().getIsPasscodeLockEnabled()) {
			reqPasscodeAuth = true;
		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// If the user is no longer logged in or authenticated, the screen closes instead of asking
		// for the passcode.
		if (!(SessionState.getSessionState().isLoggedIn() && SessionState.getSessionState().getAuthStatus())) {
			finish();
		} else {
			if (SessionState.getSessionState().getIsPasscodeLockEnabled() && reqPasscodeAuth) {
				Intent intent = new Intent(this, PasscodeLockActivity.class);	
				intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE);
				intent.putExtra("allowBackButtonAction", 1);
				intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_AUTHENTICATE_PASSCODE);		
				// The passcode screen runs for a result, so it returns through onActivityResult
				// and clears the flag there.
				startActivityForResult(intent, Constants.REQUEST_AUTHENTICATE_PASSCODE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
		// A LOGOUT result from any child screen is passed on to this screen's caller and closes
		// the screen, skipping the checks below.
		if(data != null){
			Constants.PASSCODE_ACTION_RESULT res = (Constants.PASSCODE_ACTION_RESULT) data.getSerializableExtra(Constants.PASSCODE_RESULT);
			if(res != null && res == Constants.PASSCODE_ACTION_RESULT.LOGOUT){
				setResult(RESULT_CANCELED, data);
				finish();
				return;
			}
		}	    
		if ((requestCode == Constants.REQUEST_PICK_FOLDER) && (resultCode == RESULT_OK)) {
			// Clearing the flag here matters: onPause armed it when the picker opened, so without
			// this the user would be asked for the passcode just for coming back from the picker.
			reqPasscodeAuth = false; 
			pickedFolder = (DataManagementFileDEM) data.getSerializableExtra("pickedFolder");
			fileList = (ArrayList<String>) data.getSerializableExtra("fileList");
			folderPickerHistory = (ArrayList<DataManagementFileDEM>) data.getSerializableExtra("folderPickerHistory");
			Button btnPickFolder = (Button) findViewById(R.id.gallery_folder_picker_button);
			// A null folder means none was picked, and the button falls back to the my_files
			// label.
			if(pickedFolder != null) {
				btnPickFolder.setText(pickedFolder.getFileName());
			}else {
				btnPickFolder.setText(getResourceString(R.string.my_files));  
			}
		} else if ((requestCode == Constants.REQUEST_PICK_FOLDER) && (resultCode == RESULT_CANCELED)) {
			reqPasscodeAuth = false; 
		} else if (requestCode == Constants.REQUEST_AUTHENTICATE_PASSCODE && (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {
			// Passcode success or cancel both clear the flag so onResume does not prompt again
			// straight away.
			reqPasscodeAuth = false;
		}
	}	
	
	/**
	 * Gets the list of selected image/video files.
	 * @return  the list of selected sync items
	 */
	public ArrayList<UploadFileDEM> getSelectedFiles() {
		// This returns the live list, so the caller's changes affect the selection directly.
		return selectedFiles;
	}	
	
	@Override
	protected void initialize() {
		setContentView(R.layout.gallery_list);

		Button btnPickFolder = (Button) findViewById(R.id.gallery_folder_picker_button);
		btnPickFolder.setOnClickListener(new View.OnClickListener() {
			@Override			
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("pickedFolder", pickedFolder);
				bundle.putSerializable("folderPickerHistory",folderPickerHistory);
				bundle.putSerializable(Constants.PASSCODE_AUTH_STATUS, 1);
				startActivityForResult(FolderPickerActivity.class, Constants.REQUEST_PICK_FOLDER, bundle);
			}			
		});		
		
		Button btnUpload = (Button) findViewById(R.id.gallery_file_list_ok_button);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override			
			public void onClick(View v) {
				// With the destination names already known the upload starts at once; otherwise
				// they are fetched first and the upload starts in the reply callback.
				if (fileList != null) {
					startUpload();
				} else {
					getSyncFileListFromServer();
				}
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.gallery_file_list_cancel_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override			
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.SUCCESS);
				setResult(RESULT_CANCELED, result);
				finish();
			}
		});		
		
		setUploadSelectionStatus();
	}

	/**
	 * Sets the status of upload selection.
	 */
	private void setUploadSelectionStatus(){
		Button btnUpload = (Button) findViewById(R.id.gallery_file_list_ok_button);
		// The button is enabled only with at least one selected file; for example, adding then
		// removing the same file disables it again.
		if (selectedFiles != null && selectedFiles.size() > 0) {
			btnUpload.setEnabled(true);
		} else {
			btnUpload.setEnabled(false);
		}
	}
	
	/**
	 * Show/hide inline message
	 * 
	 * @param message
	 *            is the message text to be shown
	 * @param visibility
	 *           is the visibility option
	 */
	private void showInlineMessage(String message, int visibility) {
		TextView txtLoading = (TextView) findViewById(R.id.empty_folder);
		txtLoading.setText(message);
		txtLoading.setVisibility(visibility);
	}	
	
	/**
	 * List images and videos present in SDCard (media folder) and set it to
	 * gallery list adapter for displaying it in UI
	 */
	private void listImagesAndVideos() {
		FileSystemManager fileSystemManager = new FileSystemManager();
		// Without an SD card nothing is listed and no message is shown.
		if (fileSystemManager.isSDCardAvailable()) {
			ArrayList<UploadFileDEM> imageAndVideoList = fileSystemManager.getAllImagesAndVideos(this);
			if (imageAndVideoList.size() > 0) {
				galleryListAdapter = new MediaListAdapter(this, R.layout.gallery_list_item, imageAndVideoList);
				GridView gridView = (GridView) findViewById(R.id.thumbnail_list);
				gridView.setAdapter(galleryListAdapter);
			} else {
				showInlineMessage(getResourceString(R.string.empty_file_list), View.VISIBLE);
			}
		}
	}

	/**
	 * Start upload of selected files
	 */
	private void startUpload() {		
		// A copy is handed on, so selectedFiles and the list given to the upload are separate
		// objects.
		ArrayList<UploadFileDEM> uploadingFiles = new ArrayList<UploadFileDEM>();
		uploadingFiles.addAll(selectedFiles);
        FileSystemManager fsHelper = new FileSystemManager();
        fsHelper.processUploadingFiles(this, uploadingFiles, pickedFolder, fileList, 0);
	}
	
	/**
	 * Adds the file details to selected files list when checking the check
	 * box in UI. 
	 * @param fileDem the file details
	 */
	public void addToSelectedFiles(UploadFileDEM fileDem) {
		// A null list is recreated so a tick after a reset still records the file.
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<UploadFileDEM>();
		}
		selectedFiles.add(fileDem);
		setUploadSelectionStatus();
	}
	
	/**
	 * Removes the file details from 
	 * selected files list
	 * @param fileDem
	 *            the file details
	 */
	public void removeFromSelectedFiles(UploadFileDEM fileDem) {
		if (selectedFiles != null) {
			selectedFiles.remove(fileDem);
		}
		setUploadSelectionStatus();
	}
	
	/**
	 * Gets the sync file list from server when clicking OK option
	 *
	 */
	public void getSyncFileListFromServer() {
			// The listing is requested for the root sync directory, and deleted files are excluded
			// by the flag "0".
			String syncPathFolder = Constants.SERVER_ROOT_DIR_NAME;
			String directoryType = "SubDir";
			String fileFolderId = "-1";
			String showDeletedFiles = "0";
			Constants.API_ACTIONS apiAction = Constants.API_ACTIONS.GETSYNCFILELIST;
			handler = new APIHandler(context) {
	            private ProgressDialog dialog = null;    
	            @Override
	            protected void onPreExecute() {
	            	dialog = ProgressDialog.show(context, "", 
						context.getResources().getString(R.string.processing));
	            }	            
	            @Override
	            protected void onPostExecute(String response) {   
	            	// The reply is processed before the check below, because processResponse() is
	            	// what sets fileList. If the reply failed or was not a listing, fileList stays
	            	// null and no upload starts.
	            	MediaUploadActivity.this.processResponse(response);
	                dialog.dismiss();	                
	                // Start upload of selected files once the server gave the names of its files
					if (fileList != null) {
						MediaUploadActivity.this.startUpload();
					}
	            }
	        };
	        // The credentials come from the session that LoginActivity stored, in the same order
	        // the handler receives for every request.
	        String[] params = { Integer.toString(apiAction.ordinal()), SessionState.getSessionState().getEmailID(),
					SessionState.getSessionState().getMD5Password(), SessionState.getSessionState().getBase64Password(),
					SessionState.getSessionState().getLoginTime(), directoryType, syncPathFolder, fileFolderId, showDeletedFiles };
			// Execute the handler 
			if (!Utilities.isLatest()) {
				handler.execute(params);
			} else {
				handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
			}		
	}
	
	/**
	 * Process the response got from server and collects the names of
	 * the files in the sync folder
	 *
	 * @param response
	 *            the response got from server
	 */
	public void processResponse(String response) {
		JSONParser jsonParser = new JSONParser();
		JSONObject jsonObject = jsonParser.getJSONObject(response);
		try {	
			if (jsonObject != null){
			   // A dataManagementFileLists key means the server accepted the request, so
			   // authentication is marked valid even when the error code below is non-zero.
			   if (jsonObject.has("dataManagementFileLists")) {	
	                SessionState.getSessionState().setAuthStatus(true);
					DataManagementFileListDEM  syncFileLists = new DataManagementFileListDEM(jsonObject);
					if (syncFileLists.getDataServiceErrorCode() == 0) {
						ArrayList<DataManagementFileDEM> syncFiles = syncFileLists.getDataManagementFileLists();	
						// Collect the names of the files, skipping directories
						if (syncFiles != null) {
							  // fileList is replaced, not appended to, and holds only file names.
							  // For example, a folder with three files and one subfolder yields
							  // three names.
							  fileList = new ArrayList<String>();
							  for (DataManagementFileDEM syncFile : syncFiles) {
								 if (!syncFile.getIsDirectory()) {
									 fileList.add(syncFile.getFileName());
								 }
							  }
						}
					}
				} else {
					// Without a listing, the status decides what happens. An invalid request drops
					// authentication and closes this screen. A deactivated device or user drops
					// authentication and shows the login screen with 0. A wipe status clears local
					// data and shows it with 2.
					if (jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()) {
						SessionState.getSessionState().setAuthStatus(false);
						finish();
					} else if (jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
						SessionState.getSessionState().setAuthStatus(false);
						Utilities.showLoginUIOnDeviceDeactivation(this, 0);
					} else if (jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {
						SessionState.getSessionState().setAuthStatus(false);
						Utilities.showLoginUIOnDeviceDeactivation(this, 0);
					} else if (jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {
						Utilities.wipeLocalData(this);
						Utilities.showLoginUIOnDeviceDeactivation(this, 2);
					}
				}								
			}
		} catch (Exception e) {
		}
	}
}
