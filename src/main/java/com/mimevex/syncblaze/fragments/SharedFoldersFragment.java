/*
 * Shows shared folders with the shared file browser. It restores saved session values, builds the
 * browser with add-folder hidden and loads the listing from the server. A long press opens a menu
 * whose items are pruned by the item's directory flag, offline flag, permission code and
 * collaboration code. The chosen action goes to a SyncFileOptions built for the pressed item.
 * cleanUpOnLogout cancels the inherited handler when one exists.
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
import android.widget.ImageButton;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.SyncFileOptions;

import java.util.ArrayList;

public class SharedFoldersFragment extends FileBrowserFragment {
	
	public static final String TAG = SharedFoldersFragment.class.getName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.file_list, container, false);	
		return view;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// restore last opened state from preferences
		SessionState.getSessionState().readValuesFromPreferences(context);
		
		// initializing folder browser view
		initialize();
		
		// retrieve folder contents from server
		getSyncFileListFromServer();
		
	}
	
	@Override
	protected void initialize() 
	{
		fileViewSection = FILE_VIEW_SECTIONS.SHARED_FOLDERS;
		
		initializeFileBrowser();
		
		// Looks the button up by id and hides it only when it is present in this layout.
		ImageButton addFolder = (ImageButton) findViewById(R.id.addnew_folder_button);
		if(addFolder != null)
		{
			addFolder.setVisibility(View.INVISIBLE);
		}
	}

	//To assign ContextMenu Listener to list_view of shared files to display options
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
	    super.onCreateContextMenu(menu, v, menuInfo);
	    
	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.file_options_menu, menu);
	    // Assumes the menu was opened from an AdapterView, so the position indexes the file list
	    // adapter.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    DataManagementFileDEM fileItem = fileListAdapter.getItem(info.position);
	    setContextMenuVisibility(menu,fileItem);
	}
	
	//init to set visibility of context-menu options based on conditions
	private void setContextMenuVisibility(ContextMenu menu,DataManagementFileDEM fileItem)
	{
		boolean isShareOptionVisible = false;
		boolean isDeleteOptionVisible = false;
		boolean isRenameOptionVisible = false;
		
		menu.setHeaderTitle("Select an Action");
		// Items are taken by position, so this relies on file_options_menu listing share, mark
		// offline, unmark offline, rename and delete in that order.
		MenuItem shareItem = menu.getItem(0);
		MenuItem markofflineItem = menu.getItem(1);
		MenuItem unmarkofflineItem = menu.getItem(2);
		MenuItem renameItem = menu.getItem(3);
		MenuItem deleteItem = menu.getItem(4);
		
		int filePerm = fileItem.getFilePermission();
		int isCollabrtd = fileItem.getIsFileCllbrtd();
		
		// For a directory, both offline items are hidden and delete is shown; share stays hidden
		// because its flag is never set on this branch.
		if(fileItem.getIsDirectory()==true)
		{
			markofflineItem.setVisible(false);
			unmarkofflineItem.setVisible(false);
			isDeleteOptionVisible=true;
		}
		else
		{
			// A file shows just one of mark and unmark, depending on its current offline flag.
			if(fileItem.getIsOffline() == true)
			{
				markofflineItem.setVisible(false);
			}
			else
			{
				unmarkofflineItem.setVisible(false);
			}
			
			// Delete rules: permission 0 hides it; otherwise collaboration -1 shows it, and
			// collaboration 1 with permission 1 or 3 shows it; collaboration 1 with permission 2
			// keeps it hidden.
			if(filePerm ==0)
			{
				isDeleteOptionVisible = false;
			}
			else if(isCollabrtd==-1)
			{
				isDeleteOptionVisible = true;
			}
			else if(isCollabrtd==1 && filePerm==1)
			{
				isDeleteOptionVisible = true;
			}
			else if(isCollabrtd==1 && filePerm==3)
			{
				isDeleteOptionVisible = true;
			}
			
			// Share appears only for non-collaborated files (-1) or collaboration 1 with
			// permission 1.
			if(isCollabrtd == -1 || (isCollabrtd==1 && filePerm==1))
			{
				isShareOptionVisible = true;
			}
		}
		
		// Rename rules apply to files and directories alike: -1 shows it, any positive
		// collaboration code with permission 1 shows it, and collaboration 1 with permission 2 or
		// 3 shows it; collaboration 0, or 2 with permission 2, hides it.
		if(isCollabrtd == -1)
		{
			isRenameOptionVisible = true;
		}
		else if(isCollabrtd>0 && filePerm==1)
		{
			isRenameOptionVisible = true;
		}
		else if(isCollabrtd==1 && filePerm==2)
		{
			isRenameOptionVisible = true;
		}
		else if(isCollabrtd==1 && filePerm==3)
		{
			isRenameOptionVisible = true;
		}
		
		// These checks only hide items; any item not hidden stays as the inflated menu left it.
		if(!isShareOptionVisible)
		{
			shareItem.setVisible(false);
		}
		
		if(!isRenameOptionVisible)
		{
			renameItem.setVisible(false);
		}
		
		if(!isDeleteOptionVisible)
		{
			deleteItem.setVisible(false);
		}
	}
	

	//To get selected option and then perform action accordingly
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    boolean result = true;
	    
	    DataManagementFileDEM fileItem = fileListAdapter.getItem(info.position);	    
	    // A new options object is built for each selection and bound to the pressed item and this
	    // fragment.
	    SyncFileOptions fileOptions = new SyncFileOptions(fileItem,this);
	    
	    switch (item.getItemId()) {
	        
	    	case R.id.menushare:
	        	fileOptions.shareFile();    	    
	        	break;

	    	case R.id.menumarkoffline:
	    		// The mark-offline action is given a row view for the same position, built by the
	    		// adapter with null convertView and parent.
	    		fileOptions.setFileListViewItem(fileListAdapter.getView(info.position, null, null));
	    		fileOptions.markFileOffline();    	    
	    		break;
	    		
	    	case R.id.menuunmarkoffline:
	    		fileOptions.unmarkFileOffline();
	    		break;
	    		
	    	case R.id.menurename:
	    		// Rename is given the full current listing along with the item.
	    		ArrayList<DataManagementFileDEM> syncFiles = syncFileLists.getDataManagementFileLists();
	        	fileOptions.renameSyncFile(syncFiles);
	    	    break;
	    	    
	    	case R.id.menudelete:
	    		fileOptions.deleteSyncFile();
	    	    break;
	    	    
	    	default:
	    		// Ids not handled here go to the superclass, and its result is returned.
	    		result = super.onContextItemSelected(item);
	    		break;
	    }
	    
	    return result;
	}
	
	/**
	 * Cancels the running task, if any, while logging out.
	 */
	public void cleanUpOnLogout()
	{
		// Cancels only when a handler is set, so logging out with no task running does nothing.
		if(handler != null)
		{
			handler.cancel(true);
		}
	}

}
