/*
 * Renders rows for a picker that chooses local files to upload. Tapping a directory asks the
 * activity to open it. Tapping a file, or its checkbox, toggles it in the activity's
 * selected-files list. Selection lives in that activity list rather than in the adapter, so each
 * rebuilt row re-reads it to set its checkbox, which keeps choices across folder changes.
 * onSelectFile is the single place that copies a checkbox state into the activity list.
 */
package com.mimevex.syncblaze.fragments;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.FileUploadActivity;
import com.mimevex.syncblaze.entities.UploadFileDEM;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;

public class SDCardFileListAdapter extends ArrayAdapter<UploadFileDEM> {

	public static final String TAG = SDCardFileListAdapter.class.getName();

	private FileUploadActivity activity = null;

	/**
	 * Same list given to the superclass; add() and addAll append to it through ArrayAdapter.
	 */
	private ArrayList<UploadFileDEM> files = null;

	@SuppressWarnings("unchecked")
	public SDCardFileListAdapter(FileUploadActivity activity, int resourceId,
			ArrayList<UploadFileDEM> objects) {
		
		super(activity, resourceId, objects);
		this.activity = activity;
		files = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated each call, so the checkbox state always comes from the activity
		// list and never from a reused view.
		View fileListView = activity.getLayoutInflater().inflate(
				R.layout.sdcard_file_list_item, null);

		try {
			final UploadFileDEM fileDem = files.get(position);
			if (fileListView != null && fileDem != null) 
			{
				
				StringBuilder fileInfo = new StringBuilder();

				ImageView imgFileType = (ImageView) fileListView
						.findViewById(R.id.sdcard_file_type_icon);
				
				if (imgFileType != null) 
				{
					// Fixed -1 values are passed as the collaboration type and deleted arguments;
					// only the directory flag and name vary per row.
					int collaborationType = -1;
					int isDeleted = -1;
					
					int resourceID = Utilities.getIconForSyncFile(
							fileDem.getIsDirectory(), fileDem.getFileName(), 
							collaborationType, isDeleted);
					
					imgFileType.setImageResource(resourceID);
				}

				TextView txtFileName = (TextView) fileListView
						.findViewById(R.id.sdcard_file_name);

				if (txtFileName != null) {
					txtFileName.setText(fileDem.getFileName());
				}

				TextView txtFileInfo = (TextView) fileListView
						.findViewById(R.id.sdcard_file_info);

				if (txtFileInfo != null) 
				{
					// The info line is shown only for files whose size or time is non-zero; a
					// directory, or a file with size 0 and time 0, has the line hidden.
					if (!fileDem.getIsDirectory() 
							&& (fileDem.getFileSize() != 0 || fileDem.getModifiedTime() != 0)) 
					{
						String fileSize = Utilities.convertBytesToReadableString(fileDem.getFileSize());
						// DateFormat.format reads the long as milliseconds since the epoch and
						// renders it as day/month/year.
						String modifiedTime = DateFormat.format("dd/MM/yyyy",
								fileDem.getModifiedTime()).toString();

						fileInfo.append(fileSize + ", " + modifiedTime);
						txtFileInfo.setText(fileInfo.toString());
					} 
					else 
					{
						txtFileInfo.setVisibility(View.GONE);
					}
				}

				
				// If the layout lacks this checkbox, the code below throws and the catch returns
				// the row without tap handling.
				final CheckBox chkBoxSelectFile = (CheckBox) fileListView.findViewById(R.id.sdcard_file_select_checkbox);
				
				if(fileDem.getIsDirectory())
				{
					// hide the checkbox
					chkBoxSelectFile.setVisibility(View.GONE);
				}
				else
				{
					ArrayList<UploadFileDEM> selectedFiles = activity.getSelectedFiles();
					
					// retain state of selection while new folder navigation happen
					if(selectedFiles.contains(fileDem))
					{
						chkBoxSelectFile.setChecked(true);
					}
					else
					{
						chkBoxSelectFile.setChecked(false);
					}
					
					// By the time onClick runs, the checkbox has already toggled itself, so
					// onSelectFile sees the new state.
					chkBoxSelectFile.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) 
						{
							onSelectFile(chkBoxSelectFile, fileDem);
						}
					});
				}
				
				
				fileListView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						if(fileDem.getIsDirectory())
						{
							activity.openFolder(fileDem);
						}
						else
						{
							// A row tap flips the checkbox by hand and then takes the same path as
							// a direct checkbox tap, keeping both in step.
							chkBoxSelectFile.setChecked(!chkBoxSelectFile.isChecked());
							onSelectFile(chkBoxSelectFile, fileDem);
						}
						
					}
				} );
			}

		} catch (Exception e) {
		}

		return fileListView;
	}
	
	/**
	 * Method to be executed after file selection from checkbox
	 * @param chkBoxSelectFile
	 * @param fileDem
	 */
	private void onSelectFile(CheckBox chkBoxSelectFile, UploadFileDEM fileDem)
	{
		// Checked adds the file to the activity's selection; unchecked removes it.
		if(chkBoxSelectFile.isChecked())
		{
			activity.addToSelectedFiles(fileDem);
		}
		else
		{
			activity.removeFromSelectedFiles(fileDem);
		}
		
	}
	
	/**
	 * Adds each file of the given list to the adapter
	 */
	public void addAll(ArrayList<UploadFileDEM> files) 
	{
		// Adds one item at a time through ArrayAdapter.add.
		for(UploadFileDEM fileDem : files)
		{
			add(fileDem);
		}
	}
	
}
