/*
 * Adapter that turns upload records into list rows: a disabled header row, a disabled "no recent
 * uploads" placeholder, or a file row showing an icon, name, status text and a progress bar. Each
 * file row gets its own quick-action popup offering either Cancel or Delete. Which one it offers
 * depends on whether the record's status value is above the in-progress value. Cancel sends a
 * local broadcast to the upload service when a network is available; otherwise it deletes the
 * file. Delete removes the file from disk and its database record, then asks the fragment to list
 * its files again. The in-progress row's progress bar is kept in a field so that later calls to
 * updateProgress can move it.
 */
package com.mimevex.syncblaze.fragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.SyncFragmentActivity;
import com.mimevex.syncblaze.entities.UploadFileDEM;
import com.mimevex.syncblaze.services.FileUploadService;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.QuickActionBar;
import com.mimevex.syncblaze.utils.QuickActionItem;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;

public class UploadFileListAdapter extends ArrayAdapter<UploadFileDEM> 
{
	public static final String TAG = UploadFileListAdapter.class.getName();

	private FileUploadFragment			fragment     	  = null;
	private SyncFragmentActivity		activity 	 	  = null;
	private ArrayList<UploadFileDEM> 	files 		 	  = null;
	/**
	 * Bar of the most recently bound in-progress row; it stays null until such a row is drawn.
	 */
	private ProgressBar					currentProgressBar = null;
	/**
	 * Options icon of the last row whose options frame was clicked; the popup's dismiss listener
	 * resets this icon, whichever row it came from.
	 */
	private ImageView                   mMoreIv=null;

	/**
	 * The fragment's onActivityCreated must have run first, otherwise fragment.activity is null
	 * and the adapter gets no context.
	 */
	public UploadFileListAdapter(FileUploadFragment fragment, int layoutResourceId, ArrayList<UploadFileDEM> filesList)
	{ 
		// The same list is handed to the ArrayAdapter base and kept in files, and getView reads
		// rows from files by position.
		super(fragment.activity, layoutResourceId, filesList); 
		this.fragment = fragment;
		this.activity = fragment.activity;
		this.files = filesList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A fresh view is inflated on each call and convertView is ignored; header and empty rows
		// replace it with their own layouts.
		View fileListView  = activity.getLayoutInflater().inflate(R.layout.file_list_item, null);

		try
		{
			final UploadFileDEM fileDem = files.get(position);	
			
			// An upload ID of -1 marks the section header row, and -2 marks the empty-list
			// placeholder; neither gets click handlers.
			if(fileDem.getUploadID()==-1)
			{
				fileListView  = activity.getLayoutInflater().inflate(R.layout.file_upload_list_header, null);
				if(null!=fileListView){
					fileListView.setEnabled(false);
				}
			}else if(fileDem.getUploadID()==-2){
				fileListView  = activity.getLayoutInflater().inflate(R.layout.file_upload_list_empty, null);
				if(null!=fileListView){
					TextView txtView=(TextView)fileListView.findViewById(R.id.empty_list);
					if(null!=txtView){
						txtView.setText(fragment.getText(R.string.no_recent_uploads));
					}
					fileListView.setEnabled(false);
				}

			}
			else if(null != fileListView && null != fileDem)
			{
				ImageView imgFileType = (ImageView)fileListView.findViewById(R.id.file_type_icon);
				if(null != imgFileType)
				{
					int collaborationType = -1;
					int isDeleted = -1;
					// Both -1 values are passed so that the icon depends only on the directory
					// flag and the file name.
					int resourceID = Utilities.getIconForSyncFile(fileDem.getIsDirectory(), fileDem.getFileName(), collaborationType, isDeleted);
					imgFileType.setImageResource(resourceID);
				}

				TextView txtFileName =(TextView)fileListView.findViewById(R.id.file_name);
				if(null != txtFileName)
				{ 
					txtFileName.setText(fileDem.getFileName());
				}
				TextView txtFileInfo = (TextView)fileListView.findViewById(R.id.file_info);
				if(txtFileInfo != null)
				{
					if(fileDem.getStatus() == Constants.UPLOAD_STATE.UPLOAD_STATE_UPLOAD_IN_PROGRESS.getValue())
					{
						txtFileInfo.setVisibility(View.GONE); 
					}
					else
					{
						String txtInfo;
						txtFileInfo.setVisibility(View.VISIBLE);
						if(fileDem.getStatus() == Constants.UPLOAD_STATE.UPLOAD_STATE_COMPLETE.getValue())
						{
							String fileSize = Utilities.convertBytesToReadableString(fileDem.getFileSize());
							String uploadedTime = Utilities.getFormattedDateFromUnixTime(fileDem.getFileUploadTime());
							txtInfo = String.format(fragment.getResourceString(R.string.upload_status),fileSize, uploadedTime);
							txtFileInfo.setText(txtInfo);
						}	
						else if(fileDem.getStatus() != Constants.UPLOAD_STATE.UPLOAD_STATE_YET_TO_START.getValue() && (fileDem.getRetryAttemptCnt() >= Constants.MAX_UPLOAD_RETRY_ATTEMPTS ||
								fileDem.getStatus() != Constants.UPLOAD_STATE.UPLOAD_STATE_FAILURE.getValue()))
						{
							String uploadFailedTime = Utilities.getFormattedDateFromUnixTime(fileDem.getFileUploadTime());   
							txtInfo = String.format(fragment.getResourceString(R.string.upload_failed_status),uploadFailedTime);
							// Files at or above MAX_UPLOAD_SIZE_LIMIT get the max-size failure text instead of the
							// generic one.
							if(fileDem.getFileSize() >= Constants.MAX_UPLOAD_SIZE_LIMIT)
								txtInfo = String.format(fragment.getResourceString(R.string.upload_max_size_failed_status),uploadFailedTime);

							txtFileInfo.setText(txtInfo);
						}
						else if(!Utilities.isNetworkAvailable(activity))
						{
							txtFileInfo.setText(fragment.getResourceString(R.string.waiting_for_connection));
						}
						else
						{
							txtFileInfo.setText(fragment.getResourceString(R.string.waiting_to_upload));
						}
					}
				}
				ProgressBar progressBar = (ProgressBar)fileListView.findViewById(R.id.file_list_progressbar);
				if(null != progressBar)
				{
					if(fileDem.getStatus() == Constants.UPLOAD_STATE.UPLOAD_STATE_UPLOAD_IN_PROGRESS.getValue())
					{
						progressBar.setVisibility(View.VISIBLE);
						// If several rows are in progress, the last one bound wins, since each
						// bind overwrites this field.
						currentProgressBar = progressBar;
						fragment.updateProgress();
					}
					else
					{
						progressBar.setVisibility(View.GONE);
					}
				}

				final QuickActionItem cancelItem=new QuickActionItem(Constants.SYNC_FILE_OPTIONS.CANCEL.getValue(),	
						"Cancel", activity.getResources().getDrawable(R.drawable.delete),Constants.SYNC_FILE_OPTIONS.CANCEL.getTag());

				final QuickActionItem deleteItem=new QuickActionItem(Constants.SYNC_FILE_OPTIONS.DELETE.getValue(),	
						"Delete", activity.getResources().getDrawable(R.drawable.delete),Constants.SYNC_FILE_OPTIONS.DELETE.getTag());

				final QuickActionBar mQuickAction=new QuickActionBar(activity);

				mQuickAction.addActionItem(cancelItem);
				mQuickAction.addActionItem(deleteItem);

				mQuickAction.setOnActionItemClickListener(new QuickActionBar.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickActionBar quickAction, int pos,
							int actionId) {

						// Any action ID other than DELETE is treated as cancel.
						if(actionId==Constants.SYNC_FILE_OPTIONS.DELETE.getValue())
							deleteFile(fileDem);
						else
							cancelFileUpload(fileDem);								

					}
				});
				FrameLayout frameFileOptions = (FrameLayout)fileListView.findViewById(R.id.file_options_frame);
				frameFileOptions.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Relies on the numeric order of states: values above in-progress count as
						// finished, so Delete is offered; lower values offer Cancel.
						if(fileDem.getStatus() > Constants.UPLOAD_STATE.UPLOAD_STATE_UPLOAD_IN_PROGRESS.getValue())
						{
							mQuickAction.showViewItem(Constants.SYNC_FILE_OPTIONS.DELETE.getTag());
							mQuickAction.hideViewItem(Constants.SYNC_FILE_OPTIONS.CANCEL.getTag());
						}else{
							mQuickAction.showViewItem(Constants.SYNC_FILE_OPTIONS.CANCEL.getTag());
							mQuickAction.hideViewItem(Constants.SYNC_FILE_OPTIONS.DELETE.getTag());
						}

						mQuickAction.show(v);

						mMoreIv=(ImageView)v.findViewById(R.id.file_options_icon);
						mMoreIv.setImageResource(R.drawable.file_options_selected_down);

					}
				});


				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {			
					@Override
					public void onDismiss() {
						mMoreIv.setImageResource(R.drawable.file_options);

					}
				});
				fileListView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Only rows past the in-progress state open the file; the session flag is
						// set before the file is opened.
						if(fileDem.getStatus() > Constants.UPLOAD_STATE.UPLOAD_STATE_UPLOAD_IN_PROGRESS.getValue())
						{					
							SessionState.getSessionState().setIsFrmFileOpenOption(true);
							Utilities.openFileAtPath(activity, fileDem.getFilePath());
						}
					}
				});

			}		
		}
		catch(Exception e)
		{
			// Errors while filling the item view are ignored
		}
		// If an exception was swallowed, the view is returned as far as it was filled.
		return fileListView;          
	}

	/**
	 * Appends each record in order through add; a null list throws when the loop starts.
	 */
	public void addAll(ArrayList<UploadFileDEM> files)
	{
		for(UploadFileDEM fileDem : files)
		{
			this.add(fileDem);
		}
	}

	/**
	 * Has no effect until an in-progress row has been bound.
	 */
	public void updateProgress(int progress)
	{
		if(null != currentProgressBar)
		{
			currentProgressBar.setProgress(progress);
		}
	}

	/**
	 * The broadcast goes through LocalBroadcastManager, so only receivers registered in this app's
	 * process see it, with the record under the "fileDem" extra.
	 */
	private void cancelFileUpload(UploadFileDEM fileDem) {

		if(Utilities.isNetworkAvailable(activity)) {
			Intent intent = new Intent();
			intent.setAction(FileUploadService.INTENT_CANCEL_UPLOAD);
			intent.putExtra("fileDem", fileDem);

			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		} else {
			deleteFile(fileDem);
		}
	}

	/**
	 * The steps run in order: disk delete, database removal, then fragment refresh, so the
	 * reloaded list no longer holds the record.
	 */
	private void deleteFile(UploadFileDEM fileDem) {
		FileSystemManager fsManager = new FileSystemManager();
		fsManager.delete(fileDem.getFilePath());
		DatabaseUtils dbUtils = new DatabaseUtils(fragment.context);
		dbUtils.removeUploadDetails(fileDem);
		fragment.listFiles();
	}
}
