/*
 * Builds one list row per offline file record, showing its type icon, name, size and modified
 * time, and wires two actions onto it. Tapping the row opens the downloaded copy. Tapping the
 * options frame shows a quick-action popup whose single item unmarks the file. Unmarking moves the
 * local copy into the cache, records it in the cache table, drops it from the offline table and
 * asks the owning fragment to reload, which builds a new adapter. The adapter borrows the
 * fragment's activity and list, and one field carries the tapped options icon from the popup's
 * show handler to its dismiss handler.
 */
package com.mimevex.syncblaze.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.OfflineFileDEM;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.QuickActionBar;
import com.mimevex.syncblaze.utils.QuickActionItem;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;

public class OfflineFileListAdapter extends ArrayAdapter<OfflineFileDEM> {
	public static final String TAG = OfflineFileListAdapter.class.getName();

	private Activity activity = null;
	private OfflineFilesFragment fragment = null;
	/**
	 * Same list instance handed to the superclass, so get(position) here matches the adapter's own
	 * items.
	 */
	private ArrayList<OfflineFileDEM> offlineFiles = null;
	
	/**
	 * Set when an options frame is tapped and read when the popup closes, so the icon can be
	 * switched back to its normal image.
	 */
	private ImageView mMoreIv = null;

	@SuppressWarnings("unchecked")
	public OfflineFileListAdapter(OfflineFilesFragment fragment,
			int resourceId, ArrayList<OfflineFileDEM> objects) {
		super(fragment.activity, resourceId, objects);
		this.fragment = fragment;
		this.activity = fragment.activity;
		offlineFiles = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is never reused, so no state
		// carries over between rows.
		View fileListView = activity.getLayoutInflater().inflate(
				R.layout.file_list_item, null);

		// Any exception while binding is swallowed, so a failing row comes back partly filled,
		// without some listeners, instead of crashing the list.
		try {
			final OfflineFileDEM offlineFileDem = offlineFiles.get(position);
			
			if (fileListView != null && offlineFileDem != null) {
				
				StringBuilder fileInfo = new StringBuilder();

				ImageView imgFileType = (ImageView) fileListView
						.findViewById(R.id.file_type_icon);

				if (imgFileType != null) {
					int resourceID = Utilities.getIconForSyncFile(offlineFileDem.getFileName());
					imgFileType.setImageResource(resourceID);
				}

				TextView txtFileName = (TextView) fileListView
						.findViewById(R.id.file_name);

				if (txtFileName != null) {
					txtFileName.setText(offlineFileDem.getFileName());
				}

				TextView txtFileInfo = (TextView) fileListView
						.findViewById(R.id.file_info);

				if (txtFileInfo != null) {
					String fileSize = Utilities
							.convertBytesToReadableString(offlineFileDem.getFileSize());
					String modifiedTime = Utilities
							.getFormattedDateFromUnixTime((offlineFileDem.getFileModifiedTime() * 1000L));

					// The modified_status resource is a format string that takes the readable size
					// first and the formatted time second.
					fileInfo.append(String.format(
							fragment.getResourceString(R.string.modified_status),
							fileSize, modifiedTime));
					txtFileInfo.setText(fileInfo.toString());
				}

				// Assumes the row layout's root is a LinearLayout; if it is not, the cast fails
				// into the catch below and the row gets no click handling.
				LinearLayout linearFileListView = (LinearLayout) fileListView;
				linearFileListView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						openFile(offlineFileDem);
					}
				});

				// The handler below checks only the UNMARKOFFLINE value, which is this item's
				// action id.
				QuickActionItem deleteItem = new QuickActionItem(
						Constants.SYNC_FILE_OPTIONS.UNMARKOFFLINE.getValue(),
						activity.getResources().getString(R.string.unmarkoffline),
						activity.getResources().getDrawable(R.drawable.offline_unmark),
						Constants.SYNC_FILE_OPTIONS.DELETE.getTag());

				// A new popup is built for each row on each getView call and is captured by the
				// listeners below.
				final QuickActionBar mQuickAction = new QuickActionBar(activity);
				mQuickAction.addActionItem(deleteItem);

				mQuickAction
						.setOnActionItemClickListener(new QuickActionBar.OnActionItemClickListener() {
							public void onItemClick(QuickActionBar source,
									int pos, int actionId) {

								if (actionId == Constants.SYNC_FILE_OPTIONS.UNMARKOFFLINE.getValue()) 
								{
									deleteFile(offlineFileDem);
								} 
							}
						});

				FrameLayout frameFileOptions = (FrameLayout)fileListView.findViewById(R.id.file_options_frame);
				frameFileOptions.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mQuickAction.show(v);
						// The options icon is looked up inside the tapped frame and kept so the
						// dismiss handler can restore it.
						mMoreIv = (ImageView) v.findViewById(R.id.file_options_icon);
						mMoreIv.setImageResource(R.drawable.file_options_selected_down);
					}
				});
				
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						    
							// Works only after the frame's click handler has set mMoreIv, since
							// that click is what shows the popup.
							mMoreIv.setImageResource(R.drawable.file_options);
						
					}
				});

			}

		} catch (Exception e) {
		}

		return fileListView;
	}

	private void openFile(OfflineFileDEM offlineFileDem) 
	{
		// Opens only when the download state equals COMPLETE; for any other state the tap does
		// nothing.
		if(offlineFileDem.getFileDownloadStatus() == (Constants.DOWNLOAD_STATE.COMPLETE.getValue()))
		{
			// mark that the file is opened from the offline file viewer
			SessionState sessionState = SessionState.getSessionState();
			// The session flag is raised before the file is opened so that it is already set when
			// the open begins.
			sessionState.setIsFrmOfflineFileViewerOption(true);
			
			String fPath = Utilities.getOfflineFilePath(offlineFileDem);
			Utilities.openFileAtPath(activity, fPath);
		}
	}

	/**
	 * Remove selected file from offline files and move it to cache
	 * @param offlineFileDem
	 */
	private void deleteFile(OfflineFileDEM offlineFileDem)
	{
		String offlinePath = Utilities.getOfflineFilePath(offlineFileDem);
		String cachePath = Utilities.getCacheFilePath(offlineFileDem);
		
		DatabaseUtils dbUtils = new DatabaseUtils(activity);
		
		// move file in offline directory to cache
		boolean status = Utilities.moveFile(offlinePath, cachePath);
		// A cache entry is added only if the move succeeded, but the offline entry is removed
		// either way, so a failed move still drops the file from the list.
		if(status)
		{
			// add an entry of the file to cache table in database
			dbUtils.saveFileDetailsToCacheTable(offlineFileDem.getSyncFileDem());
		}
		
		// remove file from offline table in database
		dbUtils.removeFileDetailsFromOfflineTable(offlineFileDem);
		
		// refresh list field with proper data
		fragment.getOfflineFilesList();
		
	}
	
}
