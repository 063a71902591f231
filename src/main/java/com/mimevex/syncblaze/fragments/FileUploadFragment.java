/*
 * Lists queued uploads and recently uploaded files in one list, starts the upload service when a
 * file or media picker returns OK, and keeps the list current through local broadcasts. The
 * receiver is registered and the service bound in onResume, and both are released in onPause. Two
 * flags keep each register or bind matched by a single unregister or unbind. listFiles puts
 * waiting uploads first, then a header marker (ID -1), then recent uploads newest first, or an
 * empty-list marker (ID -2) when there are none.
 */
package com.mimevex.syncblaze.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.FileUploadActivity;
import com.mimevex.syncblaze.activities.MediaUploadActivity;
import com.mimevex.syncblaze.entities.UploadFileDEM;
import com.mimevex.syncblaze.services.FileUploadService;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.SessionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileUploadFragment extends FileBrowserFragment {

	private FileUploadService uploadService = null;
	
	/**
	 * These flags make repeated calls harmless: onResume and startUploadService can both ask to
	 * register or bind, but only the first call acts.
	 */
	private boolean isReceiverRegistered = false;
	private boolean isServiceBounded = false;
	
	private UploadFileListAdapter uploadListAdapter = null;
	
	/**
	 * These are placeholder items, not real uploads; initialize gives them upload IDs -1 and -2,
	 * and listFiles inserts the same two instances on every rebuild.
	 */
	private UploadFileDEM headerDem = new UploadFileDEM();
	private UploadFileDEM emptyList = new UploadFileDEM();
	
	/**
	 * Handles only the two actions added in registerReceiver.
	 */
	private final BroadcastReceiver uploadProgressReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if(action.equals(FileUploadService.INTENT_UPLOAD_PROGRESS)) {

				if(uploadListAdapter != null) {
					// The progress value arrives in the intent's flags field, not in an extra.
					uploadListAdapter.updateProgress(intent.getFlags());
				}
				
			}
			else if(action.equals(FileUploadService.INTENT_REFRESH_UPLOAD_LIST)) {
				
				// A refresh broadcast rebuilds the whole list from the database instead of
				// patching single rows.
				listFiles();
			}
			
		}
	};
	
	/**
	 * uploadService is non-null only between onServiceConnected and onServiceDisconnected, so
	 * callers must check it before use, as updateProgress does.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			uploadService = ((FileUploadService.FileUploadServiceBinder)service).getService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			uploadService = null;
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)     {
		super.onCreateView(inflater, container, savedInstanceState);

		// Overwrites the inherited view field with the upload layout, so the later findViewById
		// lookups search this layout.
		view = inflater.inflate(R.layout.file_upload_list, container, false);
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers use this request code. A missing "uploadFiles" extra counts as true, so
		// the upload starts.
		if((requestCode == Constants.REQUEST_SELECT_FILES_TO_UPLOAD) && (resultCode == Activity.RESULT_OK)) {
			boolean upload = data.getBooleanExtra("uploadFiles", true);
			if(upload == true) {
				startUploadService();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		SessionState sessionState = SessionState.getSessionState();
		// Session values are loaded before initialize and listFiles run.
		sessionState.readValuesFromPreferences(context);
		
		initialize();
		
		// Fills the list once at creation; after that, refresh, startUploadService and the refresh
		// broadcast rebuild it.
		listFiles();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Broadcasts are received and the service is bound only while the fragment is resumed;
		// onPause undoes both.
		registerReceiver();
		doBindService();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		unregisterReceiver();
		doUnbindService();
	}

	@Override
	protected void initialize() {
		
		fileViewSection = FileBrowserFragment.FILE_VIEW_SECTIONS.UPLOAD_FILES;
		// The header marker gets ID -1 and the empty-list marker gets ID -2.
		headerDem.setUploadID(-1);
		emptyList.setUploadID(-2);
		
		Button btnUploadMedia = (Button)findViewById(R.id.btn_upload_media);
		// Each button is wired only if it exists in the inflated layout.
		if(btnUploadMedia != null) {
			btnUploadMedia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openMediaFilesActivity();
				}
			});
		}
		
		Button btnUploadFiles = (Button)findViewById(R.id.btn_upload_files);
		if(btnUploadFiles != null) {
			btnUploadFiles.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openFilesActivity();
				}
			});
		}
	}

	private void openFilesActivity() {
		Intent filesUploadActivity = new Intent(context, FileUploadActivity.class);
		// Both pickers send the same extra and request code, so onActivityResult handles their
		// results the same way.
		filesUploadActivity.putExtra(Constants.PASSCODE_AUTH_STATUS, 1);
		startActivityForResult(filesUploadActivity, Constants.REQUEST_SELECT_FILES_TO_UPLOAD);
	}
	
	private void openMediaFilesActivity() {
		Intent mediaUploadActivity = new Intent(context, MediaUploadActivity.class);
		mediaUploadActivity.putExtra(Constants.PASSCODE_AUTH_STATUS, 1);
		startActivityForResult(mediaUploadActivity, Constants.REQUEST_SELECT_FILES_TO_UPLOAD);
	}

	private void registerReceiver() {
		if(isReceiverRegistered == false) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(FileUploadService.INTENT_REFRESH_UPLOAD_LIST);
			intentFilter.addAction(FileUploadService.INTENT_UPLOAD_PROGRESS);
			
			LocalBroadcastManager.getInstance(context).registerReceiver(uploadProgressReceiver, intentFilter);
			
			isReceiverRegistered = true;
		}
	}
	
	private void unregisterReceiver() {
		if(isReceiverRegistered == true) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(uploadProgressReceiver);
			
			isReceiverRegistered = false;
		}
	}
	
	private void doBindService() {
		if(isServiceBounded == false) {
			// BIND_AUTO_CREATE creates the service if it is not running. The flag is set when
			// binding is requested, before onServiceConnected fires, so uploadService can still be
			// null while the flag is true.
			activity.bindService(new Intent(context, FileUploadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
			isServiceBounded = true;
		}
	}
	
	private void doUnbindService() {
		if(isServiceBounded == true) {
			activity.unbindService(serviceConnection);
			isServiceBounded = false;
		}
	}

	/**
	 * Example: waiting items A and B, and recent uploads with times 100 and 300, produce [A, B,
	 * header, 300, 100]. With no recent uploads the result is [A, B, header, emptyList].
	 */
	public void listFiles() {
		
		ArrayList<UploadFileDEM> totalUploadList = new ArrayList<UploadFileDEM>();
		DatabaseUtils dbUtils = new DatabaseUtils(context);
		
		ArrayList<UploadFileDEM> waitingList = dbUtils.getUploadFileList();
		if(waitingList != null) {
			totalUploadList.addAll(waitingList);
		}
		
		totalUploadList.add(headerDem);
		
		ArrayList<UploadFileDEM> uploadedList = dbUtils.getRecentUploadFileList();
		if((uploadedList != null) && (uploadedList.size() > 0)) {
			
			Comparator<UploadFileDEM> comparator = new Comparator<UploadFileDEM>() {
				
				@Override
				public int compare(UploadFileDEM lhs, UploadFileDEM rhs) {
					long lhsUploadTime = lhs.getFileUploadTime();
					long rhsUploadTime = rhs.getFileUploadTime();
					
					// Sorts by descending upload time. Comparing instead of subtracting the two
					// longs avoids an int overflow in the result.
					return (lhsUploadTime > rhsUploadTime ? -1 : (lhsUploadTime < rhsUploadTime ? 1 : 0));
				}
			};
			Collections.sort(uploadedList, comparator);
			
			totalUploadList.addAll(uploadedList);
		}
		else {
			totalUploadList.add(emptyList);
		}
		
		// The adapter is created once and then reused; clear followed by addAll replaces its
		// contents.
		if(uploadListAdapter == null) {
			uploadListAdapter = new UploadFileListAdapter(this, R.layout.file_list_item, totalUploadList);
		}
		else {
			uploadListAdapter.clear();
			uploadListAdapter.addAll(totalUploadList);
		}
		
		ListView uploadedListView = (ListView)findViewById(R.id.file_recent_upload_list);
		if(uploadedListView != null) {
			uploadedListView.setAdapter(uploadListAdapter);
		}
	}
	
	public void updateProgress() {
		
		// Progress is read only when the adapter exists, a bind was requested and the connection
		// has delivered the service.
		if((uploadListAdapter != null) && (isServiceBounded == true) && (uploadService != null)) {
			int progress = uploadService.getCurrentUploadProgress();
			uploadListAdapter.updateProgress(progress);
		}
	}
	
	private void startUploadService() {
		// Makes sure progress and refresh broadcasts from the new upload run are received; nothing
		// happens if the receiver is already registered.
		registerReceiver();

		// Shows the newly queued files before the service starts working on them.
		listFiles();
		
		// Started with startService so it keeps running after unbinding; the bind that follows is
		// only for progress queries.
		activity.startService(new Intent(context, FileUploadService.class));
		doBindService();
	}

	@Override
	public void refresh() {
		listFiles();
	}
	
	public void cleanUpOnLogout() {
		
	}
}
