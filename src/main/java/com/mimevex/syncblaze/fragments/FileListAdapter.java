/*
 * Builds one row per synchronized file entry for a list. Each row shows an icon, the name and, for
 * files with a size or time, a size and modification line, and it wires two touch targets. Tapping
 * the row opens a directory in the browser fragment; for a file it either highlights the row and
 * opens the viewer pane on tablets, or opens the file directly on other devices. Tapping the
 * options frame recomputes which items apply and shows a quick-action popup whose items route to a
 * per-row SyncFileOptions. The adapter-level fields currentSelectedView and mMoreIv are shared by
 * all rows, so the selection highlight and the popup's arrow icon track only the most recent row
 * touched.
 */
package com.mimevex.syncblaze.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.QuickActionBar;
import com.mimevex.syncblaze.utils.QuickActionItem;
import com.mimevex.syncblaze.utils.SyncFileOptions;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;

/**
 * Adapter class to populate the list of synchronized files.
 * 
 */
public class FileListAdapter extends ArrayAdapter<DataManagementFileDEM>
{
    public static final String TAG = FileListAdapter.class.getName();

    private FileBrowserFragment fragment = null;
    private Activity activity = null;
    private ArrayList<DataManagementFileDEM> syncFiles = null;
    /**
     * Options icon of the row whose popup was opened most recently; it is set on each options tap
     * and reset to the normal drawable when that popup is dismissed.
     */
    private ImageView mMoreIv = null;
    /**
     * Row currently highlighted on tablets; only one row keeps the selected colour, because the
     * previous one is repainted white when another file row is tapped.
     */
    private View currentSelectedView = null;

    /**
     * Takes its context from fragment.activity, so the fragment must already have its activity
     * set; syncFiles is the list that getView indexes by position.
     */
    public FileListAdapter(FileBrowserFragment fragment, int resourceId, ArrayList<DataManagementFileDEM> syncFiles)
    {
        super(fragment.activity, resourceId, syncFiles);
        this.fragment = fragment;
        this.activity = fragment.activity;
        this.syncFiles = syncFiles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is not reused, so every listener,
        // SyncFileOptions and popup below is built anew for each bind.
        View fileListView = activity.getLayoutInflater().inflate(R.layout.file_list_item, null);
        // Any exception thrown while binding is caught and dropped below, and the row is returned
        // in whatever state it had reached.
        try
        {
            final DataManagementFileDEM syncFileDem = syncFiles.get(position);
            // One SyncFileOptions per row carries this entry and the fragment into every share,
            // offline, delete, rename and open action wired below.
            final SyncFileOptions fileOptions = new SyncFileOptions(syncFileDem, fragment);

            if (fileListView != null && syncFileDem != null)
            {
                fileOptions.setFileListViewItem(fileListView);

                // Filled only when the info line is shown; otherwise it stays empty and is passed
                // empty to the tablet viewer on click.
                final StringBuilder fileInfo = new StringBuilder();

                final ImageView imgFileType = (ImageView) fileListView.findViewById(R.id.file_type_icon);
                if (imgFileType != null)
                {
                    int resourceID = Utilities.getIconForSyncFile(
                            syncFileDem.getIsDirectory(), syncFileDem.getFileName(), syncFileDem.getCollaborationType(),
                            syncFileDem.getIsDeleted());
                    imgFileType.setImageResource(resourceID);
                }

                final TextView txtFileName = (TextView) fileListView.findViewById(R.id.file_name);
                if (txtFileName != null)
                {
                    txtFileName.setText(syncFileDem.getFileName());
                }

                final TextView txtFileInfo = (TextView) fileListView.findViewById(R.id.file_info);
                if (txtFileInfo != null)
                {
                    // Directories, and entries whose size and modified time are both zero, get no
                    // info line; a zero-byte file with a non-zero time still shows one.
                    if (syncFileDem.getIsDirectory() || (syncFileDem.getFileSize() == 0 && syncFileDem.getModifiedTime() == 0))
                    {
                        txtFileInfo.setVisibility(View.GONE);
                    }
                    else
                    {
                        String fileSize = Utilities.convertBytesToReadableString(syncFileDem.getFileSize());
                        // Modified time is held in seconds and scaled to milliseconds for
                        // formatting, e.g. 1700 becomes 1700000; the long literal keeps the
                        // product in long arithmetic.
                        String modifiedTime = Utilities.getFormattedDateFromUnixTime(syncFileDem.getModifiedTime() * 1000L);

                        fileInfo.append(String.format(fragment.getResourceString(R.string.modified_status), fileSize, modifiedTime));
                        txtFileInfo.setText(fileInfo.toString());
                    }
                }

                // Computed once per bind and captured by the click listener, so it is not queried
                // again on each tap.
                final boolean isTablet = Utilities.isTablet(activity);
                fileListView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        if (syncFileDem.getIsDirectory())
                        {
                            fragment.openFileBrowser(syncFileDem);
                        }
                        else
                        {
                            if (isTablet)
                            {
                                // Repaints the previously selected row white unless it is this
                                // same row, so tapping the selected row again leaves it
                                // highlighted.
                                if (currentSelectedView != null && currentSelectedView != fileListView)
                                {
                                    currentSelectedView.setBackgroundColor(activity.getResources().getColor(R.color.white_background));
                                
                                }
                                fileListView.setBackgroundColor(activity.getResources().getColor(R.color.list_item_selected_color));
                                currentSelectedView = fileListView;
                                fragment.openFileViewer(syncFileDem, fileInfo.toString());
                            }
                            else
                            {
                                fileOptions.openFile();
                            }
                        }
                    }
                });

                // Each item is identified by its value for click dispatch and by its tag for
                // showing or hiding inside the popup.
                QuickActionItem deleteItem = new QuickActionItem(
                        Constants.SYNC_FILE_OPTIONS.DELETE.getValue(), 
                        activity.getResources().getString(R.string.delete),
                        activity.getResources().getDrawable(R.drawable.delete),
                        Constants.SYNC_FILE_OPTIONS.DELETE.getTag());

                QuickActionItem renameItem = new QuickActionItem(
                        Constants.SYNC_FILE_OPTIONS.RENAME.getValue(), 
                        activity.getResources().getString(R.string.rename),
                        activity.getResources().getDrawable(R.drawable.rename),
                        Constants.SYNC_FILE_OPTIONS.RENAME.getTag());

                QuickActionItem shareItem = new QuickActionItem(
                        Constants.SYNC_FILE_OPTIONS.SHARE.getValue(), 
                        activity.getResources().getString(R.string.share),
                        activity.getResources().getDrawable(R.drawable.share),
                        Constants.SYNC_FILE_OPTIONS.SHARE.getTag());

                final QuickActionBar mQuickAction = new QuickActionBar(activity);
                // Directories get three items; files also get the mark and unmark offline pair,
                // and enumurateFileOptions later hides one of the two.
                if (syncFileDem.getIsDirectory())
                {
                    mQuickAction.addActionItem(shareItem);
                    mQuickAction.addActionItem(deleteItem);
                    mQuickAction.addActionItem(renameItem);
                }
                else
                {
                    // add action items into QuickAction dialog
                    QuickActionItem markOffline = new QuickActionItem(
                            Constants.SYNC_FILE_OPTIONS.MARKOFFLINE.getValue(), 
                            activity.getResources().getString(R.string.favorite),
                            activity.getResources().getDrawable(R.drawable.offline_mark),
                            Constants.SYNC_FILE_OPTIONS.MARKOFFLINE.getTag());
                    QuickActionItem unmarkOffline = new QuickActionItem(
                            Constants.SYNC_FILE_OPTIONS.UNMARKOFFLINE.getValue(), 
                            activity.getResources().getString(R.string.unmarkoffline),
                            activity.getResources().getDrawable(R.drawable.offline_unmark),
                            Constants.SYNC_FILE_OPTIONS.UNMARKOFFLINE.getTag());
                    
                    mQuickAction.addActionItem(shareItem);
                    mQuickAction.addActionItem(unmarkOffline);
                    mQuickAction.addActionItem(markOffline);
                    mQuickAction.addActionItem(deleteItem);
                    mQuickAction.addActionItem(renameItem);
                }

                // Set listener for action item clicked
                mQuickAction.setOnActionItemClickListener(new QuickActionBar.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(QuickActionBar quickAction, int pos, int actionId)
                    {
                        // Dispatch compares the clicked action id with each option's value; an id
                        // matching none of them does nothing.
                        if (actionId == Constants.SYNC_FILE_OPTIONS.SHARE.getValue())
                        {
                            fileOptions.shareFile();
                        }
                        else if (actionId == Constants.SYNC_FILE_OPTIONS.MARKOFFLINE.getValue())
                        {
                            fileOptions.markFileOffline();
                        }
                        else if (actionId == Constants.SYNC_FILE_OPTIONS.UNMARKOFFLINE.getValue())
                        {
                            fileOptions.unmarkFileOffline();
                        }
                        else if (actionId == Constants.SYNC_FILE_OPTIONS.DELETE.getValue())
                        {
                            fileOptions.deleteSyncFile();
                        }
                        else if (actionId == Constants.SYNC_FILE_OPTIONS.RENAME.getValue())
                        {
                            // Rename receives the whole adapter list, not just this entry.
                            fileOptions.renameSyncFile(syncFiles);
                        }
                    }
                });

                FrameLayout frameFileOptions = (FrameLayout) fileListView.findViewById(R.id.file_options_frame);
                frameFileOptions.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view)
                    {
                        // Visibility is recomputed on every tap before the popup is shown, so
                        // changes to the entry's flags since bind time are reflected.
                        enumurateFileOptions();
                        mQuickAction.show(view);
                        // Overwrites the shared field with this row's icon so that the dismiss
                        // listener restores the icon of the popup just opened.
                        mMoreIv = (ImageView) view.findViewById(R.id.file_options_icon);
                        mMoreIv.setImageResource(R.drawable.file_options_selected_down);
                    }

                    // Delete: always for directories; otherwise hidden when permission is 0, shown
                    // when not collaborative (-1) or collaborative (1) with permission 1 or 3,
                    // hidden in every other case, e.g. collaborative with permission 2. Share:
                    // non-collaborative, or collaborative with permission 1 or 4. Rename: hidden
                    // for deleted entries and for collaborative entries with permission 2 that are
                    // not synced (isSync 0), shown otherwise.
                    private void enumurateFileOptions()
                    {
                        boolean canShowDelete = false;
                        boolean canShowShare = false;
                        boolean canShowRename = false;
                        
                        int filePerm = syncFileDem.getFilePermission();
                        int isCollabrtd = syncFileDem.getIsFileCllbrtd();
                        int isSync = syncFileDem.getFileIsSync();
                        if (syncFileDem.getIsDirectory())
                        {
                            canShowDelete = true;
                        }
                        else if (filePerm == 0)
                        {
                            canShowDelete = false;
                        }
                        else if (isCollabrtd == -1)
                        {
                            canShowDelete = true;
                        }
                        else if (isCollabrtd == 1 && filePerm == 1)
                        {
                            canShowDelete = true;
                        }
                        else if (isCollabrtd == 1 && filePerm == 3)
                        {
                            canShowDelete = true;
                        }

                        if (isCollabrtd == -1 || (isCollabrtd == 1 && (filePerm == 1 || filePerm == 4)))
                        {
                            canShowShare = true;
                        }

                        if (syncFileDem.getIsDeleted() != 0)
                        {
                            canShowRename = false;
                        }
                        else if (isCollabrtd == 1 && filePerm == 2 && isSync == 0)
                        {
                            canShowRename = false;
                        }
                        else
                        {
                            canShowRename = true;
                        }

                        // Exactly one of mark and unmark offline is shown, chosen by the entry's
                        // current offline flag; for directories these tags were never added to the
                        // popup.
                        if (syncFileDem.getIsOffline())
                        {
                            mQuickAction.hideViewItem(Constants.SYNC_FILE_OPTIONS.MARKOFFLINE.getTag());
                            mQuickAction.showViewItem(Constants.SYNC_FILE_OPTIONS.UNMARKOFFLINE.getTag());
                        }
                        else
                        {
                            mQuickAction.hideViewItem(Constants.SYNC_FILE_OPTIONS.UNMARKOFFLINE.getTag());
                            mQuickAction.showViewItem(Constants.SYNC_FILE_OPTIONS.MARKOFFLINE.getTag());
                        }

                        if (canShowDelete)
                        {
                            mQuickAction.showViewItem(Constants.SYNC_FILE_OPTIONS.DELETE.getTag());
                        }
                        else
                        {
                            mQuickAction.hideViewItem(Constants.SYNC_FILE_OPTIONS.DELETE.getTag());
                        }

                        if (canShowShare)
                        {
                            mQuickAction.showViewItem(Constants.SYNC_FILE_OPTIONS.SHARE.getTag());
                        }
                        else
                        {
                            mQuickAction.hideViewItem(Constants.SYNC_FILE_OPTIONS.SHARE.getTag());
                        }

                        if (canShowRename)
                        {
                            mQuickAction.showViewItem(Constants.SYNC_FILE_OPTIONS.RENAME.getTag());
                        }
                        else
                        {
                            mQuickAction.hideViewItem(Constants.SYNC_FILE_OPTIONS.RENAME.getTag());
                        }
                    }
                });

                mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    // setup on dismiss listener, set the icon back to normal
                    @Override
                    public void onDismiss()
                    {
                        // Relies on the options tap having set mMoreIv before the popup can be
                        // dismissed.
                        mMoreIv.setImageResource(R.drawable.file_options);
                    }
                });
            }

            // Runs outside the null check above, so a row whose entry is null is still made
            // clickable and long-clickable.
            fileListView.setClickable(true);
            fileListView.setLongClickable(true);
        }
        catch (Exception exe)
        {

        }

        return fileListView;
    }

    /**
     * Appends entries one at a time through ArrayAdapter.add; an empty list adds nothing, and a
     * null list throws on iteration.
     */
    public void addAll(ArrayList<DataManagementFileDEM> fileList)
    {
        for (DataManagementFileDEM fileDem : fileList)
        {
            add(fileDem);
        }
    }
}
