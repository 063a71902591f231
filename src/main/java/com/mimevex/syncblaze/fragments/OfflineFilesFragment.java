package com.mimevex.syncblaze.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.OfflineFileDEM;
import com.mimevex.syncblaze.services.OfflineFileUpdaterService;
import com.mimevex.syncblaze.utils.DatabaseUtils;

import java.util.ArrayList;

/**
 * Shows files marked offline from the local database and runs OfflineFileUpdaterService to refresh
 * them. Progress and completion arrive as local broadcasts.
 */
public class OfflineFilesFragment extends FileBrowserFragment {

	public static final String TAG = OfflineFilesFragment.class.getName();

	private OfflineFileListAdapter offlineFileListAdapter;
	
    ArrayList<OfflineFileDEM> offlineFilesList = null;
	
	/**
	 * Keeps later onActivityCreated calls on this instance from starting the updater again.
	 */
	private boolean isServiceStartedOnCreate = false;
	private boolean isReceiverRegistered = false;
	/**
	 * True from a start request until the complete broadcast arrives. While it is set, a second
	 * start is ignored.
	 */
	private boolean fileUpdateInProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.offline_file_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		// initializing folder browser view
		initialize();
		
		// retrieve offline files list from database
		getOfflineFilesList();
		
		if(!isServiceStartedOnCreate)
		{
			// start service to update files already marked as offline
			startOfflineFileUpdaterService();
			isServiceStartedOnCreate = true;
		}

	}

	/**
	 * Initialize file browser view to be shown, in this case, showing offline files 
	 */
	@Override
	protected void initialize() 
	{
		fileViewSection = FILE_VIEW_SECTIONS.OFFLINE_FILES;
		
		initializeFileBrowser();
		
		TextView txtFileListHeader = (TextView) findViewById(R.id.file_list_title);
		if(txtFileListHeader != null)
		{
			txtFileListHeader.setText(R.string.offline_files_heading);
		}
		
		Button btnOfflineUpdate = (Button) findViewById(R.id.btn_favorites_refresh);
		if(btnOfflineUpdate != null)
		{
			btnOfflineUpdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					startOfflineFileUpdaterService();
				}
			});
		}

	}

	/**
	 * Retrieve list of files marked as offline and show them in file list view
	 */
	public void getOfflineFilesList() 
	{
		// Hides any earlier empty-list message first, so a reload that finds files does not leave
		// it showing.
		showInlineMessage("", false);
		DatabaseUtils dbUtils = new DatabaseUtils(context);
		
		offlineFilesList = dbUtils.getAllOfflineFilesList();
		// On a null result the previous adapter and list stay in place.
		if(offlineFilesList != null)
		{
			// provide offline files list here
			offlineFileListAdapter = new OfflineFileListAdapter(this,
					R.layout.file_list_item, offlineFilesList);

			ListView listView = (ListView) findViewById(R.id.file_list);
			if (listView != null) 
			{
				listView.setAdapter(offlineFileListAdapter);
			}
			
			if(offlineFilesList.size() < 1)
			{
				// no offline files available
				showInlineMessage(activity.getResources().getString(R.string.no_offline_files), true);
				
				// disable update button
				Button btnOfflineUpdate = (Button) findViewById(R.id.btn_favorites_refresh);
				if(btnOfflineUpdate != null)
				{
					btnOfflineUpdate.setEnabled(false);
				}
			}
		}

	}
	
	/**
	 * Refresh reloads the offline files list from database. 
	 */
	@Override
	public void refresh() 
	{
		getOfflineFilesList();
	}
	
	/**
	 * BroadcastReceiver that receives broadcast messages whenever files already marked for offline needs update on device or update is complete
	 */
	private final BroadcastReceiver offlineUpdateReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			
			// These action strings must match the ones added to the filter in registerReceiver. A
			// progress broadcast also marks an update as running.
			if(action.equals(OfflineFileUpdaterService.INTENT_DOWNLOAD_PROGRESS))
			{
				fileUpdateInProgress = true;
			}
			else if(action.equals(OfflineFileUpdaterService.INTENT_DOWNLOADS_COMPLETE))
			{
				// Process action download complete
				TextView txtStatus = (TextView)findViewById(R.id.txt_favorites_status);
				if(txtStatus != null)
				{
					txtStatus.setText(activity.getResources().getString(R.string.fav_files_uptodate));
				}
				
				// The receiver is unregistered after completion. The next
				// startOfflineFileUpdaterService call registers it again.
				unregisterReceiver();
				
				// enable update button
				Button btnOfflineUpdate = (Button)findViewById(R.id.btn_favorites_refresh);
				if(btnOfflineUpdate != null)
				{
					btnOfflineUpdate.setEnabled(true);
				}
				
				fileUpdateInProgress = false;
			}
		}
	};
	
	/**
	 * Register BroadcastReceiver to receive broadcast messages regarding offline file update status
	 */
	private void registerReceiver()
	{
		// The flag keeps the receiver to a single registration, however many times an update is
		// started.
		if(!isReceiverRegistered)
		{
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction(OfflineFileUpdaterService.INTENT_DOWNLOAD_PROGRESS);
	        intentFilter.addAction(OfflineFileUpdaterService.INTENT_DOWNLOADS_COMPLETE);
	        LocalBroadcastManager.getInstance(context).registerReceiver(offlineUpdateReceiver, intentFilter);
	        isReceiverRegistered = true;
		}
	}
	
	/**
	 * Unregister BroadcastReceiver to stop receiving broadcast messages regarding offline file update status
	 */
	private void unregisterReceiver()
	{
		// The flag makes a second call a no-op, for example a logout after the complete broadcast
		// has already unregistered the receiver.
		if(isReceiverRegistered)
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(offlineUpdateReceiver);
			isReceiverRegistered = false;
		}
	}
	
	/**
	 * Unregisters the receiver when the fragment is destroyed, so that an update still running
	 * does not reach it.
	 */
	@Override
	public void onDestroy()
	{
		unregisterReceiver();
		super.onDestroy();
	}
	
	/**
	 * Start a service to update files already marked as offline
	 */
	private void startOfflineFileUpdaterService()
	{
		if(!fileUpdateInProgress)
		{
			// Set before the service starts, so repeated taps cannot start it again.
			fileUpdateInProgress = true;
			
			TextView txtStatus = (TextView)findViewById(R.id.txt_favorites_status);
			if(txtStatus != null)
			{
				txtStatus.setText(activity.getResources().getString(R.string.fav_check_latest_file_ver));
			}
			
			// Registering before startService means the service's first broadcast cannot be
			// missed.
			registerReceiver();
			Intent offlineFileUpdate = new Intent(context, OfflineFileUpdaterService.class);
			activity.startService(offlineFileUpdate);
			
			// disable update button while the update is running
			Button btnOfflineUpdate = (Button)findViewById(R.id.btn_favorites_refresh);
			if(btnOfflineUpdate != null)
			{
				btnOfflineUpdate.setEnabled(false);
			}
		}
	}
	
	/**
	 * To show an inline message as text view, if show is true, or hide that if false.
	 * @param msg
	 * @param show
	 */
	private void showInlineMessage(String msg, boolean show)
	{
		TextView txtMessage = (TextView) findViewById(R.id.favorite_empty_list);
		if(txtMessage != null)
		{
			txtMessage.setText(msg);
			if(show)
			{
				txtMessage.setVisibility(View.VISIBLE);
			}
			else
			{
				txtMessage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stops the offline file updater service and unregisters the receiver on logout.
	 */
	public void cleanUpOnLogout()
	{
		activity.stopService(new Intent(context, OfflineFileUpdaterService.class));
		unregisterReceiver();
	}
}
