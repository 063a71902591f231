/*
 * Shows the user's synced files, requests the list from the server once the activity is created,
 * and offers a long-press menu on each item. The menu's visible actions depend on the directory
 * flag, the offline flag, the permission code and the collaboration code. The chosen action is
 * passed to a new SyncFileOptions for that item. On logout the inherited handler is cancelled.
 */
package com.mimevex.syncblaze.fragments;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.utils.SyncFileOptions;

import java.util.ArrayList;

public class MyFilesFragment extends FileBrowserFragment {

	public static final String TAG = MyFilesFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.file_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initialize();

		// initialize runs first so fileViewSection and the browser are set up before the server
		// request.
		getSyncFileListFromServer();
	}
	
	@Override
	protected void initialize() {

		fileViewSection = FileBrowserFragment.FILE_VIEW_SECTIONS.MY_FILES;
		initializeFileBrowser();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.file_options_menu, menu);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes the inherited fileListAdapter, which also supplies the item in
		// onContextItemSelected.
		DataManagementFileDEM fileItem = fileListAdapter.getItem(info.position);
		setContextMenuVisibility(menu, fileItem);
	}

	private void setContextMenuVisibility(ContextMenu menu, DataManagementFileDEM fileItem) {

		menu.setHeaderTitle(getText(R.string.select_action));

		// Items are fetched by index, so file_options_menu must keep them in this order: share,
		// mark offline, unmark offline, rename, delete.
		MenuItem share = menu.getItem(0);
		MenuItem markoffline = menu.getItem(1);
		MenuItem unmarkoffline = menu.getItem(2);
		MenuItem rename = menu.getItem(3);
		MenuItem delete = menu.getItem(4);

		boolean canShowDelete = false;
		boolean canShowShare = false;
		boolean canShowRename = false;

		int filePerm = fileItem.getFilePermission();
		int isCollabrtd = fileItem.getIsFileCllbrtd();

		if (fileItem.getIsDirectory()) {

			markoffline.setVisible(false);
			unmarkoffline.setVisible(false);

			canShowDelete = true;
		}
		else {
			// For a file, delete and share depend on its collaboration status and permission
			if(fileItem.getIsOffline()) {
				markoffline.setVisible(false);
			}else
				unmarkoffline.setVisible(false);
			
			// Delete rules: permission 0 hides it; collaboration -1 shows it; collaboration 1
			// shows it only with permission 1 or 3; any other collaboration code hides it. For
			// example, collaboration 1 with permission 2 hides delete.
			if(filePerm == 0) {
				canShowDelete = false;
			}
			else {
				if(isCollabrtd == -1) {
					canShowDelete = true;
				}
				else if(isCollabrtd == 1) {
					if(filePerm == 1) {
						canShowDelete = true;
					}
					else if(filePerm == 3) {
						canShowDelete = true;
					}
				}
			}

			// Share is shown for collaboration -1, or for collaboration 1 with permission 1. A
			// directory never reaches this code, so share is always hidden for directories.
			if(isCollabrtd == -1) {
				canShowShare = true;
			}
			else if(isCollabrtd == 1) {
				if(filePerm == 1) {
					canShowShare = true;
				}
			}
		}

		// Rename depends on collaboration status and permission, for both files and directories
		if(isCollabrtd == -1) {
			canShowRename = true;
		}
		else if(isCollabrtd > 0 && filePerm == 1) {
			canShowRename = true;
		}
		else if(isCollabrtd == 1 && filePerm == 2) {
			canShowRename = true;
		}
		else if(isCollabrtd == 1 && filePerm == 3) {
			canShowRename = true;
		}
		
		// These checks only hide items; items whose flag is true keep their inflated visibility.
		if(canShowShare == false) {
			share.setVisible(false);
		}
		
		if(canShowRename == false) {
			rename.setVisible(false);
		}
		
		if(canShowDelete == false) {
			delete.setVisible(false);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Only the default branch passes the item to super; every other case reports it as
		// handled.
		boolean handled = true;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		DataManagementFileDEM fileItem = fileListAdapter.getItem(info.position);

		SyncFileOptions fileOptions = new SyncFileOptions(fileItem, this);

		switch (item.getItemId()) {

		case R.id.menushare: {
			fileOptions.shareFile();

		} break;

		case R.id.menumarkoffline: {
			// Set the list item view before marking the file offline
			fileOptions.setFileListViewItem(fileListAdapter.getView(info.position, null, null));
			fileOptions.markFileOffline();

		} break;

		case R.id.menuunmarkoffline: {
			fileOptions.unmarkFileOffline();

		} break;

		case R.id.menurename: {
			// The whole current list is passed, not just the selected item.
			ArrayList<DataManagementFileDEM> syncFiles = syncFileLists.getDataManagementFileLists();
			fileOptions.renameSyncFile(syncFiles);

		} break;

		case R.id.menudelete: {
			fileOptions.deleteSyncFile();

		} break;

		default: {
			handled = super.onContextItemSelected(item);
		}

		}

		return handled;
	}
	
	public void cleanUpOnLogout() {
		// When a handler exists, cancel(true) is called on it.
		if(handler != null) {
			handler.cancel(true);
		}
	}
}
