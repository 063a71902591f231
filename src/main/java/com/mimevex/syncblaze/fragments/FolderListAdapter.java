/*
 * Builds rows for the folder picker from a list of DataManagementFileDEM items. Each row shows an
 * icon, a name and, for files only, an info line, with the options frame always hidden. Tapping a
 * directory row asks the FolderPickerActivity to open it; taps on file rows do nothing.
 */
package com.mimevex.syncblaze.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.FolderPickerActivity;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;

public class FolderListAdapter extends ArrayAdapter<DataManagementFileDEM> {

	public static final String TAG = FolderListAdapter.class.getName();

	private FolderPickerActivity activity = null;
	private ArrayList<DataManagementFileDEM> syncFiles = null;

	public FolderListAdapter(FolderPickerActivity activity, int resourceId, ArrayList<DataManagementFileDEM> syncFiles) {
		super(activity, resourceId, syncFiles);
		
		this.activity = activity;
		// This is the same list handed to super, so items added through ArrayAdapter.add are also
		// visible to getView.
		this.syncFiles = syncFiles;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a new row from file_list_item.
		View fileListView = activity.getLayoutInflater().inflate(R.layout.file_list_item, null);

		try {
			final DataManagementFileDEM syncFileDem = syncFiles.get(position);
			
			if(fileListView != null && syncFileDem != null) {
				
				ImageView imgFileType = (ImageView)fileListView.findViewById(R.id.file_type_icon);
				if(imgFileType != null) {
					// The icon depends on four properties: directory flag, file name,
					// collaboration type and deleted flag.
					int resourceID = Utilities.getIconForSyncFile(syncFileDem.getIsDirectory(), syncFileDem.getFileName(), 
																  syncFileDem.getCollaborationType(), syncFileDem.getIsDeleted());
					imgFileType.setImageResource(resourceID);
				}
				
				TextView txtFileName = (TextView)fileListView.findViewById(R.id.file_name);
				if(txtFileName != null) {
					txtFileName.setText(syncFileDem.getFileName());
				}
				
				TextView txtFileInfo = (TextView)fileListView.findViewById(R.id.file_info);
				if(txtFileInfo != null) {
					// The info line is hidden only for directories; file rows keep the layout's
					// default visibility.
					if(syncFileDem.getIsDirectory()) {
						txtFileInfo.setVisibility(View.GONE);
					}
				}
				
				FrameLayout optionsFrame = (FrameLayout)fileListView.findViewById(R.id.file_options_frame);
				optionsFrame.setVisibility(View.GONE);

				View.OnClickListener eventListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The click listener is attached to every row but acts only for
						// directories.
						if (syncFileDem.getIsDirectory()) {
							activity.openFileBrowser(syncFileDem);
						}
					}

				};
				fileListView.setOnClickListener(eventListener);
			}
		}
		catch (Exception e) {
		}

		return fileListView;
	}
	
	/**
	 * Each item goes through ArrayAdapter.add, which by default notifies the list once per item.
	 */
	public void addAll(ArrayList<DataManagementFileDEM> fileList) {
		for(DataManagementFileDEM fileDem : fileList) {
			add(fileDem);
		}
	}
}
