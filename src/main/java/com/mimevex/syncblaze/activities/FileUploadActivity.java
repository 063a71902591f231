/*
 * Lets the user browse the SD card, select files and a destination folder, and hand them to
 * FileSystemManager for upload. The folder on screen is kept in currentFolder, and the folders
 * above it are kept on the history stack, which back navigation unwinds before leaving. Selections
 * live in selectedFiles, and the upload button is enabled only while that list is non-empty.
 * Before uploading, the names of files already on the server are fetched once into fileList and
 * passed on with the picked folder. A passcode prompt is armed by a pause and shown on the next
 * resume, unless a picker or passcode result clears it first.
 */
package com.mimevex.syncblaze.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.DataManagementFileListDEM;
import com.mimevex.syncblaze.entities.UploadFileDEM;
import com.mimevex.syncblaze.fragments.SDCardFileListAdapter;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.JSONParser;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONObject;

public class FileUploadActivity extends SyncFragmentActivity {
	private SDCardFileListAdapter fileListAdapter = null; 
	/**
	 * Folders left by openFolder, newest on top; popping one goes back a level.
	 */
	private Stack<UploadFileDEM> history = new Stack<UploadFileDEM>();
	private UploadFileDEM currentFolder = null;
	/**
	 * Returned by FolderPickerActivity and handed back to it on the next pick, together with
	 * pickedFolder.
	 */
	private ArrayList<DataManagementFileDEM> folderPickerHistory = new ArrayList<DataManagementFileDEM>();
	/**
	 * Names of non-directory server entries. It stays null until the server list is fetched or the
	 * picker returns one, and its null check decides whether the upload button fetches first.
	 */
	private ArrayList<String> fileList = null;
	/**
	 * Destination folder; when null, the picker button shows the my_files label.
	 */
	private DataManagementFileDEM pickedFolder = null;
	private ArrayList<UploadFileDEM> selectedFiles = new ArrayList<UploadFileDEM>();
	private ImageButton btnBack = null;
	private APIHandler handler = null;
	
	/**
	 * Set when the passcode screen must appear on the next resume. Results from the picker or
	 * passcode screen clear it, so returning from them does not prompt again.
	 */
	boolean reqPasscodeAuth = false;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Preferences are loaded before initialize, which reads the passcode lock setting from the
		// session.
		SessionState.getSessionState().readValuesFromPreferences(context);
		initialize();
		// initialize has set currentFolder to the SD card root, so the first listing shows that
		// root.
		listFilesAndFolders(currentFolder);		
	}	
	
	@Override
	public void onPause() {
		super.onPause();	
		// A pause caused by finishing needs no prompt. Any other pause, including starting the
		// picker, arms the prompt when the lock is enabled.
		if(!isFinishing() && SessionState.getSessionState().getIsPasscodeLockEnabled()) {			
			reqPasscodeAuth = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A session that is logged out or no longer authenticated closes the activity instead of
		// prompting.
		if (SessionState.getSessionState().isLoggedIn() && SessionState.getSessionState().getAuthStatus()) {			
			if(SessionState.getSessionState().getIsPasscodeLockEnabled() && reqPasscodeAuth) {				
				Intent intent = new Intent(this, PasscodeLockActivity.class);
				intent.putExtra(Constants.PASSCODE_ACTION, Constants.PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE);
				intent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_AUTHENTICATE_PASSCODE);
				startActivityForResult(intent, Constants.REQUEST_AUTHENTICATE_PASSCODE);
			}
		} else {                   
			finish();                                
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A LOGOUT from the passcode screen is passed on to this activity's caller with the same
		// data, before any request code is checked.
		if(data != null){
			Constants.PASSCODE_ACTION_RESULT res = (Constants.PASSCODE_ACTION_RESULT)data.getSerializableExtra(Constants.PASSCODE_RESULT);
			if(res != null && res == Constants.PASSCODE_ACTION_RESULT.LOGOUT){
				setResult(RESULT_CANCELED, data);
				finish();
				return;
			}
		}
		
		if (requestCode == Constants.REQUEST_PICK_FOLDER && resultCode == RESULT_OK) {
			reqPasscodeAuth = false;
			// The picker also returns fileList, so after a pick the upload button may skip the
			// server fetch.
			pickedFolder = (DataManagementFileDEM)data.getSerializableExtra("pickedFolder");
			fileList = (ArrayList<String>)data.getSerializableExtra("fileList");
			folderPickerHistory = (ArrayList<DataManagementFileDEM>)data.getSerializableExtra("folderPickerHistory");
			
			Button btnPickFolder = (Button)findViewById(R.id.folder_picker_button);
			if (pickedFolder != null) {
				btnPickFolder.setText(pickedFolder.getFileName());				
			} else {
				btnPickFolder.setText(this.getResourceString(R.string.my_files));
			}
		} else if (requestCode == Constants.REQUEST_PICK_FOLDER && resultCode == RESULT_CANCELED) {
			reqPasscodeAuth = false;
		} else if(requestCode == Constants.REQUEST_AUTHENTICATE_PASSCODE && resultCode == RESULT_OK) {
			reqPasscodeAuth = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back walks up the browsed folders first. Only at the root does it leave, returning
		// RESULT_CANCELED with a SUCCESS passcode result, as the cancel button does.
		if (!history.empty()) {
			currentFolder = history.pop();
			listFilesAndFolders(currentFolder);
		} else {
			Intent intent = new Intent();
			intent.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.SUCCESS);
			setResult(RESULT_CANCELED, intent);
			super.onBackPressed();
		}
	}

	public ArrayList<UploadFileDEM> getSelectedFiles() {
		return selectedFiles;
	}
	
	@Override
	protected void initialize() {		
		setContentView(R.layout.sdcard_file_list);
		initCurrentFolder();
		btnBack = (ImageButton) findViewById(R.id.sdcard_file_list_back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		Button btnPickFolder = (Button) findViewById(R.id.folder_picker_button);
		btnPickFolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("pickedFolder", pickedFolder);
				bundle.putSerializable("folderPickerHistory", folderPickerHistory);								
				// Passes status 1, the same value that initialize below treats as already
				// authenticated.
				bundle.putSerializable(Constants.PASSCODE_AUTH_STATUS, 1);
				startActivityForResult(FolderPickerActivity.class, Constants.REQUEST_PICK_FOLDER, bundle);
			}
		});
		
		Button btnUpload  = (Button) findViewById(R.id.sdcard_file_list_ok_button);
		btnUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a known server file list the upload starts now; otherwise the list is
				// fetched and the upload starts when the reply arrives.
				if(fileList!=null){
					startUpload();
				}else{
					getSyncFileListFromServer();
				}
			}
		});
		
		Button btnCancel  = (Button) findViewById(R.id.sdcard_file_list_cancel_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(Constants.PASSCODE_RESULT, Constants.PASSCODE_ACTION_RESULT.SUCCESS);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		
		setUploadSelectionStatus();
		
		reqPasscodeAuth = SessionState.getSessionState().getIsPasscodeLockEnabled();
		
		// Skip the passcode prompt when the caller has already authenticated
		if(reqPasscodeAuth){
			// A missing extra gives -1, so only an explicit 1 from the caller skips the prompt.
			int passcodeAuthStatus = getIntent().getIntExtra(Constants.PASSCODE_AUTH_STATUS, -1);
			if(passcodeAuthStatus == 1)
				reqPasscodeAuth = false;
		}
	}

	private void initCurrentFolder() {
		currentFolder = new UploadFileDEM();
		currentFolder.setFilePath(FileSystemManager.PATH_TO_SD_CARD);
		currentFolder.setFileName(this.getResourceString(R.string.sd_card_folder));
		currentFolder.setIsDirectory(true);
	}
	
	private void addToHistoryStack() {
		// Stack.add pushes onto the top just as push does, so the next pop returns this folder.
		history.add(currentFolder);
	}
	
	private void setListTitle(String folderName) {
		TextView txtTitle = (TextView)findViewById(R.id.sdcard_file_list_title);
		txtTitle.setText(folderName);
	}
	
	private void showHideBackButton() {
		if (!history.empty()) {			
			btnBack.setVisibility(View.VISIBLE);
			// The border view may be absent from the layout, hence the null checks.
			View btnBackBorder = findViewById(R.id.sdcard_file_list_back_button_border);
			if (btnBackBorder != null) 				
				btnBackBorder.setVisibility(View.VISIBLE);
		} else {			
			btnBack.setVisibility(View.INVISIBLE);
			View btnBackBorder = findViewById(R.id.sdcard_file_list_back_button_border);
			if (btnBackBorder != null)				
				btnBackBorder.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setUploadSelectionStatus() {
		TextView txtSelectionStatus  = (TextView)findViewById(R.id.file_select_status_text); 
		Button btnUpload = (Button) findViewById(R.id.sdcard_file_list_ok_button);
		
		if (selectedFiles!=null && selectedFiles.size()>0) {
			String status;
			int count = selectedFiles.size();
			// One file uses the singular text, while two or more fill the count into the plural
			// format; for example, 3 selected gives the multiple-files text with 3.
			if (count>1) {
				status = String.format(this.getResourceString(R.string.upload_multiple_files), count);
			} else {
				status = this.getResourceString(R.string.upload_single_file);				
			}
			txtSelectionStatus.setText(status);
			btnUpload.setEnabled(true);
			
		} else {
			txtSelectionStatus.setText(this.getResourceString(R.string.select_files_to_upload));
			btnUpload.setEnabled(false);
		}
	}	
	
	private void showInlineMessage(String message, int visibility) {
		TextView txtLoading = (TextView)findViewById(R.id.empty_folder);
		txtLoading.setText(message);
		txtLoading.setVisibility(visibility);
	}
	
	private void listFilesAndFolders(UploadFileDEM fileDem) {
		setListTitle(fileDem.getFileName());
		showHideBackButton();
		
		FileSystemManager fileManager = new FileSystemManager();

		// Without an SD card only the error message is shown, and the previous list stays in
		// place.
		if (fileManager.isSDCardAvailable()) {
			ArrayList<UploadFileDEM> files = fileManager.getLocalFilesAndFolders(fileDem.getFilePath());
			// A null listing leaves the list and message as they were. An empty one clears the
			// list and shows the empty-folder text.
			if(files!=null){	
				showInlineMessage("", View.GONE);
				// The adapter is created once and then refilled on each folder change.
				if (fileListAdapter == null) {
					fileListAdapter = new SDCardFileListAdapter(this, R.layout.sdcard_file_list_item, files);
				} else {
					fileListAdapter.clear();
					fileListAdapter.addAll(files);
				}
				
				ListView listView = (ListView) findViewById(R.id.sdcard_file_list);
				if( listView != null){
					listView.setAdapter(fileListAdapter);
				}
				
				if(files.size() == 0){
					showInlineMessage(getResourceString(R.string.empty_file_list), View.VISIBLE);
				}
			}
		} else {			
			showInlineMessage(getResourceString(R.string.no_sd_card_error), View.VISIBLE);
		}
	}
	
	private void startUpload() {
		// The upload gets a copy, so later selection changes do not alter the list handed to
		// FileSystemManager.
		ArrayList<UploadFileDEM> uploadFiles = new ArrayList<UploadFileDEM>();
		uploadFiles.addAll(selectedFiles);
		new FileSystemManager().processUploadingFiles(this, uploadFiles, pickedFolder, fileList, 0);
	}
	
	public void openFolder(UploadFileDEM fileDem) {
		// The folder being left is pushed before switching, so onBackPressed can return to it.
		addToHistoryStack();
		currentFolder = fileDem;
		listFilesAndFolders(currentFolder);
	}
	
	public void addToSelectedFiles(UploadFileDEM fileDem) {
		if (selectedFiles == null) {
			selectedFiles = new ArrayList<UploadFileDEM>();
		}
		
		selectedFiles.add(fileDem);
		setUploadSelectionStatus();
	}
	
	public void removeFromSelectedFiles(UploadFileDEM fileDem) {
		// Removing a file that was never selected changes nothing, but the status is still
		// refreshed.
		if (selectedFiles != null) {
			selectedFiles.remove(fileDem);
		}
		setUploadSelectionStatus();
	}
	
	public void getSyncFileListFromServer(){
		// The action is sent as the enum ordinal, so reordering API_ACTIONS changes the request
		// that is sent.
		String dirPath = Constants.SERVER_ROOT_DIR_NAME;
		String dirMode = "SubDir";
		Constants.API_ACTIONS eAPIName = Constants.API_ACTIONS.GETSYNCFILELIST;
		String getDeleted = "0";
		
		handler = new APIHandler(context){
	    	private ProgressDialog dialog = null;
	    	@Override
	    	protected void onPreExecute(){    		
	    		 // The dialog stays up until the reply has been processed in onPostExecute.
	    		 dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.processing));
	    	}
	   
	    	@Override
	    	protected void onPostExecute(String response){
	    		// processResponse runs before the dialog is dismissed, and on a status reply it
	    		// may finish the activity or open the login screen.
	    		processResponse(response);
	    		dialog.dismiss();
	    		// The list stays null unless the server gave it, so a failed reply uploads nothing
	    		if (fileList != null) {
	    			startUpload();
	    		}
	    	}
	    };
	    
	    String[] params = {Integer.toString(eAPIName.ordinal()), SessionState.getSessionState().getEmailID(), 
		    					SessionState.getSessionState().getMD5Password(), SessionState.getSessionState().getBase64Password(), 
		    					SessionState.getSessionState().getLoginTime(), dirMode, dirPath, "-1", getDeleted};
	    
	    // When isLatest is false plain execute is used; otherwise the request runs on the shared
	    // thread pool executor.
	    if(!Utilities.isLatest()){
	    	handler.execute(params);
	    }else {
			handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
		}		
	}
	
	public void processResponse(String response){
		JSONParser jsonParser = new JSONParser();
		// A null object leaves fileList untouched, so onPostExecute starts no upload.
		JSONObject jsonObject = jsonParser.getJSONObject(response);
		try{
			if(jsonObject != null) {
				if(jsonObject.has("dataManagementFileLists")){
					// Any reply carrying the file lists marks the session authenticated, even
					// before its error code is checked.
					SessionState.getSessionState().setAuthStatus(true);
					DataManagementFileListDEM syncFileLists = new DataManagementFileListDEM(jsonObject);				
						// Only error code 0 fills fileList; any other code leaves it unchanged.
						if(syncFileLists.getDataServiceErrorCode() == 0) {
						ArrayList<DataManagementFileDEM> syncFiles = syncFileLists.getDataManagementFileLists();				
						if(syncFiles != null){
							// Directories are skipped, so fileList holds only file names; for
							// example, entries a.txt and a folder Photos give [a.txt].
							fileList = new ArrayList<String>();
							for(DataManagementFileDEM syncFile : syncFiles) {
								if(!syncFile.getIsDirectory()) {
									fileList.add(syncFile.getFileName());									
								}
							}
						}
					}
				}else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()){
					SessionState.getSessionState().setAuthStatus(false);
					finish();
				}else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()){
					SessionState.getSessionState().setAuthStatus(false);
					Utilities.showLoginUIOnDeviceDeactivation(this, 0);
				}else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()){
					SessionState.getSessionState().setAuthStatus(false);
					Utilities.showLoginUIOnDeviceDeactivation(this, 0);
				}else if(jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()){
					Utilities.wipeLocalData(this);
					Utilities.showLoginUIOnDeviceDeactivation(this, 2);
				}
			}
		}catch (Exception e) {}
	}
}
