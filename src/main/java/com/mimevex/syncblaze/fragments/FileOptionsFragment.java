/*
 * Shows a details pane for one synchronized file, with its icon, name, info line and buttons for
 * open, share, offline marking, delete and rename. On activity creation it reads the entry, view
 * section and info text from its arguments and builds a SyncFileOptions bound to the parent
 * browser fragment. It then evaluates permission rules to either wire each action button or grey
 * it out and disable it. setParentFragment must therefore be called before the activity is
 * created, and the offline pair of buttons is toggled so that only the one matching the entry's
 * current flag is visible.
 */
package com.mimevex.syncblaze.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.DataManagementFileListDEM;
import com.mimevex.syncblaze.utils.SyncFileOptions;
import com.mimevex.syncblaze.utils.Utilities;

public class FileOptionsFragment extends SyncFragment
{
    public static final String TAG = FileOptionsFragment.class.getName();

    /**
     * Set through setParentFragment; used to build SyncFileOptions, to fetch the current file list
     * for rename, and for back navigation.
     */
    protected FileBrowserFragment parentFragment = null;
    protected DataManagementFileDEM syncFileDem = null;
    protected FileBrowserFragment.FILE_VIEW_SECTIONS fileViewSection = null;
    /**
     * Preformatted info text passed in the arguments; when it is absent the info view is left
     * untouched.
     */
    protected String fileInfo = null;

    private SyncFileOptions syncFileOptions = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to container, because the framework attaches the returned
        // view itself.
        view = inflater.inflate(R.layout.file_options, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the layout exists when initialize looks up its views.
        initialize();
    }

    public void setParentFragment(FileBrowserFragment fragment)
    {
        parentFragment = fragment;
    }

    @Override
    protected void initialize()
    {
        // Arguments are expected under the keys syncFileDem, fileViewSection and fileInfo;
        // SyncFileOptions is built only when arguments exist, and it uses parentFragment as it is
        // at this moment.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            syncFileDem = (DataManagementFileDEM) bundle.getSerializable("syncFileDem");
            fileViewSection = (FileBrowserFragment.FILE_VIEW_SECTIONS) bundle.getSerializable("fileViewSection");
            fileInfo = bundle.getString("fileInfo");
            syncFileOptions = new SyncFileOptions(syncFileDem, parentFragment);
        }
        
        // Delete follows the same rule as the list popup: always for directories; otherwise hidden
        // for permission 0, shown when not collaborative (-1) or collaborative (1) with permission
        // 1 or 3, hidden otherwise.
        boolean canShowDelete = false;
        boolean canShowShare = false;
        boolean canShowRename = false;
        int filePerm = syncFileDem.getFilePermission();
        int isCollabrtd = syncFileDem.getIsFileCllbrtd();
        if (syncFileDem.getIsDirectory())
        {
            canShowDelete = true;
        }
        else if(filePerm == 0)
        {
            canShowDelete = false;
        }
        else if(isCollabrtd == -1)
        {
            canShowDelete = true;
        }
        else if(isCollabrtd == 1 && filePerm == 1)
        {
            canShowDelete = true;
        }
        else if(isCollabrtd == 1 && filePerm == 3)
        {
            canShowDelete = true;
        }
        
        // Share here requires non-collaborative, or collaborative with permission 1; permission 4
        // does not enable it in this pane.
        if(isCollabrtd == -1 || (isCollabrtd == 1 && filePerm == 1))
        {
            canShowShare = true; 
        }

        // Rename is refused for deleted entries. It is then allowed when not collaborative, when
        // any positive collaboration value has permission 1, or when collaboration value 1 has
        // permission 2 or 3; anything else, such as permission 0 or 4, leaves it off.
        if (syncFileDem.getIsDeleted() != 0)
        {
            canShowRename = false;
        }
        else if(isCollabrtd == -1)
        {
            canShowRename = true;
        }
        else if(isCollabrtd > 0 && filePerm == 1)
        {
            canShowRename = true;
        }
        else if(isCollabrtd == 1 && filePerm == 2)
        {
            canShowRename = true;
        }
        else if(isCollabrtd == 1 && filePerm == 3)
        {
            canShowRename = true;
        }
        
        if (syncFileDem != null)
        {
            ImageView imgFileType = (ImageView) findViewById(R.id.file_mime_image);
            if (imgFileType != null)
            {
                // Deleted entries show the large deleted icon; other entries get an icon chosen
                // from the file name's extension.
                int resourceID = R.drawable.deleted_file_large;
                if (syncFileDem.getIsDeleted() == 0)
                {
                    resourceID = Utilities.getIconForPathExtension(syncFileDem.getFileName());
                }

                imgFileType.setImageResource(resourceID);
                // Tapping the icon opens the file, the same as the Open button.
                imgFileType.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view)
                    {
                        syncFileOptions.openFile();
                    }
                });
            }

            TextView txtFileName = (TextView) findViewById(R.id.file_options_file_name);
            if (txtFileName != null)
            {
                txtFileName.setText(syncFileDem.getFileName());
            }

            if (fileInfo != null)
            {
                TextView txtFileInfo = (TextView) findViewById(R.id.file_options_file_info);
                txtFileInfo.setText(fileInfo);
            }

            Button btnOpenFile = (Button) findViewById(R.id.btnOpen);
            if (btnOpenFile != null)
            {
                btnOpenFile.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view)
                    {
                        syncFileOptions.openFile();
                    }
                });
            }

            Button btnShareFile = (Button) findViewById(R.id.btnShare);
            if (btnShareFile != null)
            {
                if(canShowShare)
                {
	                btnShareFile.setOnClickListener(new View.OnClickListener() {
	                    public void onClick(View view)
	                    {
	                        syncFileOptions.shareFile();
	                    }
	                }); 
                }
                else
                {
                	// A disabled button gets no listener and is greyed with the disabled colour as
                	// well as setEnabled(false).
                	btnShareFile.setTextColor(activity.getResources().getColor(R.color.button_disabled_color));
                	btnShareFile.setEnabled(false);
                }
            }

            Button btnOfflineFile = (Button) findViewById(R.id.btnMarkOffline);
            if (btnOfflineFile != null)
            {
                btnOfflineFile.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view)
                    {
                        syncFileOptions.markFileOffline();
                    }
                });
            }

            Button btnRemoveOfflineFile = (Button) findViewById(R.id.btnUnMarkOffline);
            if (btnRemoveOfflineFile != null)
            {
                btnRemoveOfflineFile.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view)
                    {
                        syncFileOptions.unmarkFileOffline();
                    }
                });
            }

            Button btnDeleteFile = (Button) findViewById(R.id.btnDelete);
            if (btnDeleteFile != null)
            {
            	if(canShowDelete)
            	{
            		btnDeleteFile.setOnClickListener(new View.OnClickListener() {
            			public void onClick(View view)
            			{
            				syncFileOptions.deleteSyncFile();
            			}
            		});
            	}
            	else
            	{
            		 btnDeleteFile.setTextColor(activity.getResources().getColor(R.color.button_disabled_color));
                 	 btnDeleteFile.setEnabled(false);
            	}
            }

            Button btnRenameFile = (Button) findViewById(R.id.btnRename);
            if (btnRenameFile != null)
            {
            	if(canShowRename)
            	{
            		btnRenameFile.setOnClickListener(new View.OnClickListener() {
            			public void onClick(View view)
            			{
            				
            				// Fetches the parent's file list at click time, so rename works
            				// against the list as it is then; does nothing when the parent or the
            				// list is missing.
            				if (parentFragment != null)
            				{
            					DataManagementFileListDEM syncFileList = parentFragment.getSyncFileListDEM();
            					if (syncFileList != null)
            					{
            						syncFileOptions.renameSyncFile(syncFileList.getDataManagementFileLists());
            					}
            				}
            			}
            		});
            	}
            	else
            	{
            		btnRenameFile.setTextColor(activity.getResources().getColor(R.color.button_disabled_color));
            		btnRenameFile.setEnabled(false);
            	}
            }
            
            // Called last, so the offline buttons wired above are shown or hidden according to the
            // entry's current flag.
            toggleOfflineOptions();
        }
    }

    public void back()
    {
        // Delegates back navigation to the parent, so setParentFragment must have been called
        // first.
        parentFragment.back();
    }

    public void removeFragmant()
    {
        // Passes this instance to the inherited removeFragment.
        this.removeFragment(this);
    }

    /**
     * Reads getIsOffline at call time and shows only the matching button: unmark when the entry is
     * offline, mark otherwise; a button missing from the layout is skipped.
     */
    public void toggleOfflineOptions()
    {
        Button btnOfflineFile = (Button) findViewById(R.id.btnMarkOffline);
        Button btnRemoveOfflineFile = (Button) findViewById(R.id.btnUnMarkOffline);

        if (syncFileDem.getIsOffline())
        {
            if (btnRemoveOfflineFile != null)
            {
                btnRemoveOfflineFile.setVisibility(View.VISIBLE);
            }

            if (btnOfflineFile != null)
            {
                btnOfflineFile.setVisibility(View.GONE);
            }
        }
        else
        {
            if (btnOfflineFile != null)
            {
                btnOfflineFile.setVisibility(View.VISIBLE);
            }

            if (btnRemoveOfflineFile != null)
            {
                btnRemoveOfflineFile.setVisibility(View.GONE);
            }
        }
    }
}
