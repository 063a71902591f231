/*
 * Shows a server-side folder listing, lets the user move into subfolders and back, opens per-file
 * options and creates new folders. openFileBrowser and back change syncFileDem (using the history
 * stack), then call getSyncFileListFromServer. That method builds request parameters from
 * syncFileDem and fileViewSection and runs an APIHandler. Its onPostExecute hands the result to
 * processResponse, which parses the JSON, sorts and shows the entries, and marks the ones stored
 * offline. initializeFileBrowser has to run once the views can be found, so the back and
 * add-folder buttons get their listeners. syncFileDem, syncFileLists, handler and childFragment
 * are shared across all these paths.
 */
package com.mimevex.syncblaze.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.LoginActivity;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.DataManagementFileListDEM;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.FileDEMSorting;
import com.mimevex.syncblaze.utils.JSONParser;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Stack;

import org.json.JSONObject;

/**
 * With fileViewSection left null, a root listing still requests SubDir with the root key, but it
 * hides the back button and leaves the header text unchanged.
 */
public abstract class FileBrowserFragment extends SyncFragment {

	public static final String TAG = FileBrowserFragment.class.getName();

	/**
	 * Chooses the request action, the header text, the empty-list message, and whether back()
	 * finishes the activity straight away.
	 */
	public FILE_VIEW_SECTIONS fileViewSection = null;

	/**
	 * Folders shown before the current one. The root is stored as a null entry, because
	 * openFileBrowser pushes syncFileDem even when it is null.
	 */
	protected Stack<DataManagementFileDEM> history = new Stack<DataManagementFileDEM>();
	/**
	 * The folder being listed. Null means the top level of the section, or the search results.
	 */
	protected DataManagementFileDEM syncFileDem = null;
	/**
	 * The last successful list response. showCreateFolderPopup checks new names against its
	 * entries for duplicates.
	 */
	protected DataManagementFileListDEM syncFileLists = null;
	/**
	 * Created on the first successful response and refilled afterwards. showHideLoading empties it
	 * before every reload.
	 */
	protected FileListAdapter fileListAdapter = null;
	protected ImageButton btnBack = null;
	protected ImageButton addFolder = null;
	/**
	 * Non-null while a file-options fragment opened from this browser is on screen. back() uses it
	 * on phones to return to the list.
	 */
	protected FileOptionsFragment childFragment = null;
	/**
	 * The latest listing request, which cancel() targets. Folder creation uses its own local
	 * handler, so cancel() does not reach it.
	 */
	protected APIHandler handler = null;
	/**
	 * Search text sent with GETSYNCSEARCHRESULT and appended to the search header.
	 */
	protected String query = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each view lookup is null-checked, so layouts without a back or add-folder button still
     * initialise.
     */
    protected void initializeFileBrowser()
	{
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			if (!actionBar.isShowing()) {
				actionBar.show();
			}
		}

		btnBack = (ImageButton) findViewById(R.id.file_list_back_button);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});
		}

		addFolder = (ImageButton) findViewById(R.id.addnew_folder_button);
		if (addFolder != null) {
			addFolder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showCreateFolderPopup();
					}
			});
		}
	}

	public boolean isChildFragmentExists() {
		if (childFragment == null)
			return false;

		return true;
	}

	public FileOptionsFragment getChildFragment() {
		return childFragment;
	}

	/**
	 * The current folder is pushed before it is replaced, so back() can restore it. The add-folder
	 * button is then re-evaluated for the new folder.
	 */
	public void openFileBrowser(DataManagementFileDEM folderToOpen) {
		history.push(syncFileDem);
		syncFileDem = folderToOpen;

		getSyncFileListFromServer();
		showHideNewFolderButton();
	}

	/**
	 * The child tag joins this fragment's tag and the file name, e.g. "list" and "a.txt" give
	 * "list_a.txt". The file, the section and the message travel to the child as arguments.
	 */
	public void openFileViewer(DataManagementFileDEM fileToOpen, String message) {
		childFragment = new FileOptionsFragment();
		childFragment.setParentFragment(this);

		String childFragmentTag = fragmentTag + "_" + fileToOpen.getFileName();
		childFragment.setFragmentTag(childFragmentTag);

		Bundle args = new Bundle();
		args.putSerializable("syncFileDem", fileToOpen);
		args.putSerializable("fileViewSection", fileViewSection);
		args.putString("fileInfo", message);

		childFragment.setArguments(args);

		// On tablets the two-argument navigate can put a non-directory into the side pane. On
		// phones the child replaces the list in the main container.
		if (Utilities.isTablet(context)) {
			navigate(childFragment, fileToOpen);
		} else {
			navigate(childFragment);
		}
	}

	/**
	 * getSyncFileListFromServer calls this at the start of every tablet listing, so the side pane
	 * goes back to the default view whenever a folder loads.
	 */
	public void loadDefaultFolderView() {
		int containerID = R.id.file_options_fragment_container;

		DefaultFolderViewFragment defFolderView = new DefaultFolderViewFragment();
		fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
			.replace(containerID, defFolderView, defFolderView.getFragmentTag())
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.commit();
	}

	/**
	 * Requests cancellation only when a listing request exists and is not already cancelled.
	 */
	public void cancel() {
		if (handler != null && !handler.isCancelled()) {
			handler.cancel(true);
		}
	}

	public void navigate(SyncFragment targetFragment) {
		fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
			.replace(R.id.fragment_container, targetFragment, targetFragment.getFragmentTag())
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.commit();
	}

	/**
	 * Only a non-directory file on a tablet goes to the side options container. Directories, a
	 * null file and all phone cases replace the main container.
	 */
	public void navigate(SyncFragment targetFragment, DataManagementFileDEM fileToOpen) {
		int containerID = R.id.fragment_container;
		if (Utilities.isTablet(context) && fileToOpen != null)
		{
			if (!fileToOpen.getIsDirectory()) {
				containerID = R.id.file_options_fragment_container;
			}
		}

		fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
			.replace(containerID, targetFragment, targetFragment.getFragmentTag())
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
			.commit();
	}

	/**
	 * On a phone with file options open, this re-shows the list and clears the child. In every
	 * other case it walks the history. Example: root → A → B leaves history [null, A]; back shows
	 * A, back again pops null and shows root, and a third back finds history empty and finishes
	 * the activity.
	 */
	public void back() {
		boolean isTablet = Utilities.isTablet(context);
		if (childFragment != null && !isTablet) {
			navigate(this);
			childFragment = null;
		} else {
			if (isTablet) {
				childFragment = null;
			}
			// Search results have no folder history of their own, so back always leaves the
			// activity.
			if (fileViewSection == FILE_VIEW_SECTIONS.SEARCH_FILES) {
				// A window animation of 0 makes the activity close without its exit animation.
				activity.getWindow().setWindowAnimations(0);
				activity.finish();
			}
			else {
				// Any pending listing is cancelled before the parent folder's listing is
				// requested.
				cancel();
				if (!history.empty()) {
					syncFileDem = history.pop();
					getSyncFileListFromServer();
					showHideNewFolderButton();
				} else {
					activity.getWindow().setWindowAnimations(0);
					activity.finish();
				}
			}
		}


	}

	/**
	 * Reloads the same folder without touching history.
	 */
	public void refresh() {
		getSyncFileListFromServer();
	}

	public DataManagementFileListDEM getSyncFileListDEM() {
		return syncFileLists;
	}

	public DataManagementFileDEM getSyncFileDEM() {
		return syncFileDem;
	}

	/**
	 * display is a View visibility constant. VISIBLE shows the loading text; any other value
	 * blanks it and applies the same visibility to the spinner and overlay. The adapter is cleared
	 * on both calls, so onPostExecute must hide the overlay before processResponse refills the
	 * list.
	 */
	protected void showHideLoading(int display) {
		// Clear the current list.
		if (fileListAdapter != null) {
			fileListAdapter.clear();
		}
		
		// Display "LOADING..... message, if we are about to show the mask. Else clear it.
		TextView txtLoading = (TextView) findViewById(R.id.file_list_loading_message);
		if (txtLoading != null) {
			if (display == View.VISIBLE) {
				txtLoading.setText(R.string.loading);
			}
			else {
				txtLoading.setText("");
			}
		}

		ProgressBar progressLoading = (ProgressBar) findViewById(R.id.file_list_loading);
		if (progressLoading != null) {
			progressLoading.setVisibility(display);
		}

		FrameLayout frameLoading = (FrameLayout) findViewById(R.id.file_list_loading_screen);
		if (frameLoading != null) {
			frameLoading.setVisibility(display);
		}
	}

	/**
	 * Reuses the loading overlay as a message area: the spinner is hidden but the overlay stays
	 * visible over the list.
	 */
	private void showInlineMessage(int resId) {
		showInlineMessage(getResourceString(resId));
	}

	private void showInlineMessage(String message) {
		TextView txtLoading = (TextView) findViewById(R.id.file_list_loading_message);
		if (txtLoading != null) {
			txtLoading.setText(message);
		}

		ProgressBar progressLoading = (ProgressBar) findViewById(R.id.file_list_loading);
		if (progressLoading != null) {
			progressLoading.setVisibility(View.GONE);
		}
		FrameLayout frameLoading = (FrameLayout) findViewById(R.id.file_list_loading_screen);
		if (frameLoading != null) {
			frameLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Three cases: search results (root plus SEARCH_FILES), a section's top level (root
	 * otherwise), or a subfolder (syncFileDem set). Each case sets the back-button visibility, the
	 * header, the action, loadType and syncKey.
	 */
	public void getSyncFileListFromServer() {

		if (Utilities.isTablet(activity)) {
			loadDefaultFolderView();
		}

        // Defaults to MyFiles tab.
        String syncKey = "";
        String loadType = "SubDir";
        Constants.API_ACTIONS action = Constants.API_ACTIONS.GETSYNCFILELIST;
        TextView txtFileListHeader = (TextView) findViewById(R.id.file_list_title);

        if(syncFileDem == null) {
            // Files under root directory.
            if (fileViewSection == FILE_VIEW_SECTIONS.SEARCH_FILES) {
                action = Constants.API_ACTIONS.GETSYNCSEARCHRESULT;
                if (btnBack != null) {
                    btnBack.setVisibility(View.VISIBLE);
                }
                View btnBackBorder = findViewById(R.id.file_list_back_button_border);
                if (btnBackBorder != null) {
                    btnBackBorder.setVisibility(View.VISIBLE);
                }
                // For example, the search_query string followed by " photos" when query is
                // "photos".
                String searchHeading = getString(R.string.search_query) + " " + query;
                if (txtFileListHeader != null) {
                    txtFileListHeader.setText(searchHeading);
                }
            } else {
                if (btnBack != null) {
                    btnBack.setVisibility(View.INVISIBLE);
                }
                View btnBackBorder = findViewById(R.id.file_list_back_button_border);
                if (btnBackBorder != null) {
                    btnBackBorder.setVisibility(View.INVISIBLE);
                }

                // Else this must be inside "My FIles", "Shared Folders"
                // all or specific sections.
                syncKey = Constants.SERVER_ROOT_DIR_NAME;

                // If its "My Files"
                if (fileViewSection == FILE_VIEW_SECTIONS.MY_FILES) {

                    if (txtFileListHeader != null) {
                        txtFileListHeader.setText(R.string.my_files);
                    }

                }

                // If this is "Shared Folders", change the loadtype to ShareDir
                else if (fileViewSection == FILE_VIEW_SECTIONS.SHARED_FOLDERS) {

                    if (txtFileListHeader != null) {
                        txtFileListHeader.setText(R.string.shared_folders_heading);
                    }

                    loadType = "ShareDir";
                }
            }
        } else {
            // Files under subdirectory.
            if (btnBack != null) {
                btnBack.setVisibility(View.VISIBLE);
            }
            View btnBackBorder = findViewById(R.id.file_list_back_button_border);
            if (btnBackBorder != null) {
                btnBackBorder.setVisibility(View.VISIBLE);
            }
            if (txtFileListHeader != null) {
                txtFileListHeader.setText(syncFileDem.getFileName());
            }
            // The key is parent path + name + "/". For example, path "Top/Docs" and name "Work"
            // give "Top/Docs/Work/", and so does path "Top/Docs/", because no second slash is
            // added.
            syncKey = syncFileDem.getFilePath();
            if (syncKey.endsWith("/")) {
                syncKey = syncKey + syncFileDem.getFileName() + "/";
            }
            else {
                syncKey = syncKey + "/" + syncFileDem.getFileName() + "/";
            }
        }

        // Sent unchanged with every folder listing request.
        String clbrtnId = "-1";

        // Deleted files are not requested.
        String isDeletedFiles = "0";

        // The overlay is shown before the request and hidden after it. The hide must come first,
        // since showHideLoading clears the adapter that processResponse then fills.
        handler = new APIHandler(context) {
            protected void onPreExecute() {
                showHideLoading(View.VISIBLE);
            }

            protected void onPostExecute(String result) {
                showHideLoading(View.GONE);
                processResponse(result);
            }
        };

        // Every request starts with the action ordinal, the email ID, both password forms and the
        // login time. A search then adds only the query; a listing adds loadType, syncKey,
        // clbrtnId and the deleted-files flag.
        if (action == Constants.API_ACTIONS.GETSYNCSEARCHRESULT) {
            // Utilities.isLatest picks executeOnExecutor on the thread pool instead of execute.
            // The parameters are the same either way.
            if (!Utilities.isLatest()) {
                handler.execute(Integer.toString(action.ordinal()), SessionState
                        .getSessionState().getEmailID(), SessionState
                        .getSessionState().getMD5Password(), SessionState
                        .getSessionState().getBase64Password(), SessionState
                        .getSessionState().getLoginTime(), query);
            } else {
                handler.executeOnExecutor(
                        APIHandler.THREAD_POOL_EXECUTOR,
                        Integer.toString(action.ordinal()), SessionState
                                .getSessionState().getEmailID(), SessionState
                                .getSessionState().getMD5Password(), SessionState
                                .getSessionState().getBase64Password(), SessionState
                                .getSessionState().getLoginTime(), query);
            }
        } else {
            if (!Utilities.isLatest()) {
                handler.execute(Integer.toString(action.ordinal()), SessionState
                        .getSessionState().getEmailID(), SessionState
                        .getSessionState().getMD5Password(), SessionState
                        .getSessionState().getBase64Password(), SessionState
                        .getSessionState().getLoginTime(), loadType, syncKey,
                        clbrtnId, isDeletedFiles);
            } else {
                handler.executeOnExecutor(
                        APIHandler.THREAD_POOL_EXECUTOR,
                        Integer.toString(action.ordinal()), SessionState
                                .getSessionState().getEmailID(), SessionState
                                .getSessionState().getMD5Password(), SessionState
                                .getSessionState().getBase64Password(), SessionState
                                .getSessionState().getLoginTime(), loadType, syncKey,
                        clbrtnId, isDeletedFiles);
            }
        }
	}

	/**
	 * A response with dataManagementFileLists is a listing. A response with a known status code
	 * leads to login or deactivation handling. Any other JSON, or an exception while reading it,
	 * shows the server error. Text that does not parse as JSON is shown as it is.
	 */
	public void processResponse(String response) {
				// Invoke JSON Parser.
				JSONParser jsonParser = new JSONParser();
				JSONObject jsonObject = jsonParser.getJSONObject(response);
				if (jsonObject != null) {

					try {
						if (jsonObject.has("dataManagementFileLists")) {
							// A list in the response confirms the session is valid, so auth status
							// is set to true even when the service error code is non-zero.
							SessionState.getSessionState().setAuthStatus(true);

							syncFileLists = new DataManagementFileListDEM(jsonObject);
                            // A service error code of 0 means success. Otherwise the server's
                            // message is shown when it is non-empty; when it is empty the overlay
                            // stays hidden and the list stays empty.
                            if(syncFileLists.getDataServiceErrorCode() == 0) {
                                ArrayList<DataManagementFileDEM> syncFiles = syncFileLists.getDataManagementFileLists();

                                if(syncFiles != null){

                                    if(syncFiles.size() > 0) {
                                        // Collections.sort is stable. Sorting by name first and
                                        // then by directory type therefore groups entries by type
                                        // and keeps them alphabetical inside each group.
                                        Collections.sort(syncFiles, new FileDEMSorting().FileNameComparator);
                                        Collections.sort(syncFiles, new FileDEMSorting().DirTypeComparator);
                                    }

                                    // A fresh adapter is built only once. Later loads add into the
                                    // adapter that showHideLoading has just cleared.
                                    if(fileListAdapter == null) {
                                        fileListAdapter = new FileListAdapter(this, R.layout.file_list_item, syncFiles);
                                    } else {
                                        fileListAdapter.addAll(syncFiles);
                                    }

                                    // The empty message is drawn over the empty list. Search has
                                    // its own wording.
                                    if(syncFiles.size() == 0) {
                                        int noListMsgID = R.string.empty_file_list;
                                        if (fileViewSection == FILE_VIEW_SECTIONS.SEARCH_FILES) {
                                            noListMsgID = R.string.empty_search_file_list;
        	    	            		}
										showInlineMessage(noListMsgID);
                                    }
                                    ListView listView = (ListView) findViewById(R.id.file_list);
                                    // The adapter is attached only the first time, because the
                                    // same adapter instance is reused afterwards.
                                    if (listView != null && listView.getAdapter() == null) {
                                        listView.setAdapter(fileListAdapter);
                                    }

                                    registerForContextMenu(listView);
        							// Runs after the entries are in the adapter and flags matching
        							// entries in place.
        							fetchAndUpdateOfflineFilesInList(syncFiles);
                                }

                            } else {
								if(syncFileLists.getDataServiceErrorCodeMsg() != null && syncFileLists.getDataServiceErrorCodeMsg().length() > 0)
									showInlineMessage(syncFileLists.getDataServiceErrorCodeMsg());
							}
						} else if (jsonObject.has("status") && (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue())) {
							SessionState.getSessionState().setAuthStatus(false);
							showLoginUIOnAuthFail();
						} else if (jsonObject.has("status") && (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue())) {
							SessionState.getSessionState().setAuthStatus(false);
							// Device and user deactivation share the same call with mode 0. The
							// wipe branch clears local data first, uses mode 2, and leaves auth
							// status unchanged.
							Utilities.showLoginUIOnDeviceDeactivation(this.activity,0);
						} else if (jsonObject.has("status") && (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue())) {
							SessionState.getSessionState().setAuthStatus(false);
							Utilities.showLoginUIOnDeviceDeactivation(this.activity,0);
						} else if (jsonObject.has("status") && (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue())) {
							Utilities.wipeLocalData(this.activity);
							Utilities.showLoginUIOnDeviceDeactivation(this.activity,2);
						} else {
							showInlineMessage(R.string.server_error);
						}
					} catch (Exception e) {
						showInlineMessage(context.getString(R.string.server_error));
					}
				} else {
					// With no parsable JSON, the raw response text itself becomes the inline
					// message.
					showInlineMessage(response);
				}
	}

    /**
     * Looks up the names recorded offline for the current folder's path and flags non-directory
     * entries whose names match exactly; directories are never flagged. Any exception is printed
     * and swallowed, leaving the flags as they were. The method is synchronized on the fragment.
     */
    public synchronized void fetchAndUpdateOfflineFilesInList(ArrayList<DataManagementFileDEM> syncFiles)
	{
		try
		{
			// Get the parent folder hierarchy e.g. Zukmo Sync Folder/Folder1/Folder2/
			String dirPath = Constants.SERVER_ROOT_DIR_NAME;

			// A subfolder path always gets a trailing slash, for example "Top/Docs" becomes
			// "Top/Docs/". The root name is used exactly as defined.
			if(syncFileDem != null) {
				dirPath = Utilities.getFilePath(syncFileDem);
				if(!dirPath.endsWith("/")) {
					dirPath += "/";
				}
			}

			// Get sql file records present in database for the path.
            DatabaseUtils dbUtil = new DatabaseUtils(context);
            ArrayList<String> offlineFiles = dbUtil.getOfflineFilesAtPath(dirPath);

			// An empty offline list skips the nested comparison completely.
			if (offlineFiles.size() > 0) {

				// Iterate through the files listed in the folder
				for(int j = 0; j < syncFiles.size(); j++) {

					DataManagementFileDEM syncFile = syncFiles.get(j);
					if(!syncFile.getIsDirectory()) {

						// Compare each file with the database file record for the path.
						for(int k =0; k < offlineFiles.size(); k++) {
							String fileName = offlineFiles.get(k);

							if(syncFile.getFileName().equals(fileName)){
								syncFile.setIsOffline(true);
								// Stops at the first matching name, so duplicate offline records
								// have no extra effect.
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public void showLoginUIOnAuthFail()
	{
		startActivity(LoginActivity.class);
		activity.finish();
	}

	/**
	 * At the top level, only a class whose canonical name contains "MyFilesFragment" may create
	 * folders; shared folders and search may not.
	 */
	public boolean canCreatefolder()
	{
		boolean createFolder = false;
		if(syncFileDem == null) {
			if(this.getClass().getCanonicalName().contains("MyFilesFragment"))
				createFolder = true;
			else
				createFolder = false;
		}else {
			// Because the left side needs collaborated == 1, the test reduces to "collaborated and
			// permission not 1". For example, collaborated with permission 2 and sync 0 gives
			// false, collaborated with permission 1 gives true, and not collaborated gives true.
			if(syncFileDem.getIsFileCllbrtd() == 1 && (syncFileDem.getIsFileCllbrtd() != 1 || syncFileDem.getFilePermission() != 1)){
				// Collaborated folder without permission 1: allowed only when it is synced.
				if(syncFileDem.getIsFileCllbrtd() == 1 && syncFileDem.getFileIsSync() == 1) {
					createFolder = true;
				}
			} else {
				createFolder = true;
			}
		}

		return createFolder;
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout.
	 */
	public void showHideNewFolderButton()
	{
        if(addFolder != null)
		{
			if(canCreatefolder())
				addFolder.setVisibility(View.VISIBLE);
			else
				addFolder.setVisibility(View.INVISIBLE);
		}
	}

	public void showCreateFolderPopup() {
        AlertDialog.Builder addFolderAlert = new AlertDialog.Builder(context);
        addFolderAlert.setTitle(R.string.create_folder_title);
		addFolderAlert.setIcon(R.drawable.folder);

        // Text input for new folder
		final EditText input = new EditText(context);
		input.setText("");
		//Set filter to restricted max folder name length
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Constants.MAX_FILENAME_LENGTH) });
		input.setSingleLine();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are in pixels.
		lp.setMargins(10, 10, 10, 10);
		LinearLayout ll = new LinearLayout(context);
		ll.addView(input, lp);

		addFolderAlert.setView(ll);
        addFolderAlert.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
				String newFileName = input.getText().toString().trim();
				int parentPathLen = 0;
				//if its not root dir
				if(FileBrowserFragment.this.syncFileDem != null) {
					// Parent path plus folder name plus one separator. For example, path
					// "Top/Docs" (8) and name "Work" (4) give 13; a new name "New" (3) makes the
					// total 16, which is compared with MAX_FILENAME_LENGTH. At the root the parent
					// adds nothing.
					parentPathLen = FileBrowserFragment.this.syncFileDem.getFilePath().length() + FileBrowserFragment.this.syncFileDem.getFileName().length() + 1;
				}
				// parent folder name full path length + newfolder name length
				int totLen = parentPathLen + newFileName.length();
				// Trimming runs first, so a name of only spaces counts as empty and gets the
				// empty-name message rather than the length message.
				if (newFileName.length() > 0 && totLen <= Constants.MAX_FILENAME_LENGTH) {
					if(Utilities.validateFileorFolderName(newFileName)) {
						//validate whether file name is already exists or not
						if (Utilities.checkFileNameExists(FileBrowserFragment.this.syncFileLists.getDataManagementFileLists(), newFileName)) {
							String errmsg = context.getResources().getString(R.string.rename_folder_exists, newFileName);
							showMessage(errmsg);
							return;
						}
						String filePath = null;
						// The parent path is built without a trailing slash; createFolderInServer
						// adds it. For example, "Top/Docs/" plus "Work" gives "Top/Docs/Work".
						if (FileBrowserFragment.this.syncFileDem == null) {
							// If ROOT then directly replace.
							filePath = Constants.SERVER_ROOT_DIR_NAME;
						} else {
							filePath = FileBrowserFragment.this.syncFileDem.getFilePath();
							if (!filePath.endsWith("/")) {
								filePath = filePath + "/";
							}
							filePath = filePath + FileBrowserFragment.this.syncFileDem.getFileName();
						}
						//call api to create a folder on the above parentfolder path
						createFolderInServer(newFileName, filePath );
					} else {
						String errStr = context.getResources().getString(R.string.rename_invalid_foldername);
						showMessage(errStr);
					}
                } else {
                    String errStr;
					if(newFileName.length() == 0) {
						errStr = context.getResources().getString(R.string.rename_empty_filename);
					} else {
						errStr = context.getResources().getString(R.string.err_max_foldername);
					}
					showMessage(errStr);
                }
            }
        });

        //Add action for cancel button
        addFolderAlert.setNegativeButton(R.string.cancel, null);

		addFolderAlert.show();
	}

	/**
	 * A trailing slash is enforced so the server always receives a directory path. Success shows a
	 * message and reloads the current listing so the new folder appears.
	 */
	private void createFolderInServer(String folderName, String parentDir) {
		if (!parentDir.endsWith("/")) {
			parentDir = parentDir + "/";
		}

		APIHandler handler = new APIHandler(context){
			 protected void onPreExecute()
		     {
				 showProgressDialog("", context.getString(R.string.creating), 0);
		     }

		     protected void onPostExecute(final String result)
             {
				 removeProgressDialog();

					 JSONParser jsonParser = new JSONParser();
					 JSONObject jsonObject = jsonParser.getJSONObject(result);
					 try{
						 if(jsonObject != null) {
							 if(jsonObject.has("dataServiceErrorCode")) {
								 if (jsonObject.getInt("dataServiceErrorCode") == 0) {
									 showMessage(R.string.folder_created_success);
									 getSyncFileListFromServer();
								 } else {
									 showMessage(jsonObject.getString("dataServiceErrorCodeMsg"));
								 }
							 } else if (jsonObject.has("status") && (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue())) {
									SessionState.getSessionState().setAuthStatus(false);
							 } else if (jsonObject.has("status") && (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue())) {
								    SessionState.getSessionState().setAuthStatus(false);
							    	Utilities.showLoginUIOnDeviceDeactivation(FileBrowserFragment.this.getActivity(), 0);
								 } else if (jsonObject.has("status") && (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue())) {
									    SessionState.getSessionState().setAuthStatus(false);
								    	Utilities.showLoginUIOnDeviceDeactivation(FileBrowserFragment.this.getActivity(), 0);
								 } else if (jsonObject.has("status") && (jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue())) {
									  	Utilities.wipeLocalData(FileBrowserFragment.this.getActivity());
					    				Utilities.showLoginUIOnDeviceDeactivation(FileBrowserFragment.this.getActivity(), 2);
								 } else {
									 showMessage(R.string.server_error);
								 }
						 } else {
							 showMessage(result);
						 }
					 } catch(Exception jsonException) {
						 showMessage(R.string.server_error);
					 }
				 }
			};

		// The parameter order is: action ordinal, the credentials and login time, then the parent
		// directory and the new folder name.
		if (!Utilities.isLatest()) {
			handler.execute(Integer.toString(Constants.API_ACTIONS.CREATEFOLDER.ordinal()),		//action
					SessionState.getSessionState().getEmailID(),
					SessionState.getSessionState().getMD5Password(),
					SessionState.getSessionState().getBase64Password(),
					SessionState.getSessionState().getLoginTime(),

					parentDir,
					folderName);
		}else {
			handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR,
					Integer.toString(Constants.API_ACTIONS.CREATEFOLDER.ordinal()),		//action
					SessionState.getSessionState().getEmailID(),
					SessionState.getSessionState().getMD5Password(),
					SessionState.getSessionState().getBase64Password(),
					SessionState.getSessionState().getLoginTime(),

					parentDir,
					folderName);
		}	
	}

	// Defines what is to be shown in the ListView.
	public enum FILE_VIEW_SECTIONS {
		MY_FILES,			// My Files
		SEARCH_FILES,		// Files from search query
		SHARED_FOLDERS,		// Shared folders
		/**
		 * OFFLINE_FILES and UPLOAD_FILES have no branch here, so with them a root listing behaves
		 * like the null-section case.
		 */
		OFFLINE_FILES,		// Offline files
		UPLOAD_FILES		// Files to be uploaded.
	}
}
