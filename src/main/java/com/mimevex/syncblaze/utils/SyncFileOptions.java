/*
 * Runs the actions for one file or folder item shown in a FileBrowserFragment: open, mark or
 * unmark offline, delete, rename and share. The item's offline and cache paths are worked out once
 * when the object is built, and assertFilePath picks one of them as filePath before a download.
 * Each network action builds an anonymous FileDownloader or APIHandler. Its onPreExecute shows a
 * progress dialog. Its onPostExecute removes the dialog, updates the local database tables and
 * files, and sends account status codes to session and login handling. Fields such as
 * fileDownloader, filePath, downloadState, openFileAfterDownload and shareURL are shared between
 * these callbacks and later calls on the same instance.
 */
package com.mimevex.syncblaze.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.fragments.FileBrowserFragment;
import com.mimevex.syncblaze.fragments.FileOptionsFragment;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * To manage file life cycle
 *
 */
public class SyncFileOptions {

    public static final String TAG = FileOptionsFragment.class.getName();

    /**
     * The item every action works on. Most actions do nothing when it is null, but deleteSyncFile
     * and renameSyncFile read it directly, so it must be set before they are called.
     */
    private DataManagementFileDEM syncFile       = null;

    /**
     * Supplies the context, the activity, the progress dialogs, the list refresh and, on tablets,
     * the child fragment that the callbacks update.
     */
    private FileBrowserFragment fragment         = null;

    /**
     * Replaced by a new anonymous downloader on each openFile or markFileOffline call. The cancel
     * buttons read this field when clicked, so they cancel whichever downloader was started last.
     */
    private FileDownloader fileDownloader        = null;

    /**
     * offlinePath and cachePath are fixed at construction. filePath is set by assertFilePath.
     * shareURL caches the link returned by the share request, so later shares on this instance
     * skip the request.
     */
    private String offlinePath, cachePath, filePath,shareURL;

    /**
     * Written as FAILURE or COMPLETE depending on whether a hash of the local file could be
     * obtained, then stored with the offline table row.
     */
    private int downloadState                    = Constants.DOWNLOAD_STATE.YET_TO_START.getValue();

    /**
     * true after an openFile download and false after a markFileOffline download.
     * downloadFailedWithError reads it to decide whether to open an existing local copy even
     * though the download failed.
     */
    private boolean openFileAfterDownload        = true;

    /**
     * Used only to compute an MD5 hash of the downloaded file at filePath.
     */
    private FileSystemManager fsManager;

    /**
     * The item's list row, if one was supplied. markFileOffline hands its file_info TextView to
     * the downloader.
     */
    private View fileListViewItem                = null;

    /**
     * Builds a default downloader and derives both local paths from the item straight away. Later
     * changes to the item, such as a rename or a change of offline flag, do not update offlinePath
     * or cachePath; only renameFile derives paths again itself.
     */
    public SyncFileOptions(DataManagementFileDEM syncFileDem, FileBrowserFragment fragment) {
        this.syncFile = syncFileDem;
        this.fragment = fragment;
        this.fileDownloader = new FileDownloader(fragment.context);
        this.fsManager = new FileSystemManager();
        // Must follow the syncFile assignment, since both path helpers read the item.
        generateOfflineAndCacheFilePaths();
        // An empty string means no share link has been fetched yet; shareFile tests its length.
        this.shareURL = "";
    }

    /**
     * Set this before markFileOffline if the row's info text should be handed to the downloader;
     * when it is left null, that step is skipped.
     */
    public void setFileListViewItem(View fileListView) {
        this.fileListViewItem = fileListView;
    }

    private void generateOfflineAndCacheFilePaths() {

        // Both paths are computed even though only one is used at a time, because unmarking,
        // renaming, deleting and error recovery all touch both locations.
        offlinePath = Utilities.getOfflineFilePath(syncFile);
        cachePath = Utilities.getCacheFilePath(syncFile);
    }

    /**
     * Chooses the download target from the item's current offline flag. It must run after any
     * change to that flag, which is why markFileOffline calls it only after setIsOffline(true).
     */
    private void assertFilePath() {

        if (syncFile.getIsOffline()) {
            filePath = offlinePath;
        } else {
            filePath = cachePath;
        }
    }

    /**
     * opens the file for the given datamanagementfileDEM item
     * The file needs to be downloaded
     */
    public void openFile() {
        // Downloads the item into its current location, records it in the matching table, then
        // opens it; nothing happens without an item.
        if ( syncFile != null) {
            assertFilePath();
            String state = Environment.getExternalStorageState();

            // Without mounted external storage no download is attempted and only a toast is shown.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                showMessage(fragment.getResourceString(R.string.sd_card_unavailable));
            }
            else {
                // Raised before the download starts; shareFile sets the same session flag.
                SessionState.getSessionState().setIsFrmFileOpenOption(true);
                // The anonymous subclass puts the download between a cancelable progress dialog
                // and a result handler that reads this object's fields.
                fileDownloader = new FileDownloader(fragment.context) {

                    @Override
                    protected void onPreExecute() {
                        fragment.showCancelableProgressDialog("", syncFile.getFileName(),
                                ProgressDialog.STYLE_HORIZONTAL,
                                fragment.activity.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Reads the field at click time, so it cancels the
                                        // downloader assigned just below.
                                        fileDownloader.cancel(true);
                                    }
                                });
                        // Hands the fragment's dialog to the downloader, after
                        // showCancelableProgressDialog has created it.
                        setProgressDialog(fragment.getProgressDialog());
                    }

                    @Override
                    protected void onPostExecute(final Map<Integer, String> result) {
                        fragment.removeProgressDialog();
                        // Set before the result loop so that an error with code 1 still opens a
                        // local copy in downloadFailedWithError.
                        openFileAfterDownload = true;
                        // Each key of the result map is a status code handled in turn: 0 is
                        // success, 1 is a download failure whose value is the error text, 2 is a
                        // message to toast, and the API status values lead to session or login
                        // handling.
                        for (int errcode : result.keySet()) {
                            if (errcode == 0) {
                                DatabaseUtils dbUtils = new DatabaseUtils(fragment.context);
                                // An offline item is tracked only in the offline table: its cache
                                // row is dropped and its offline row is written with a state and
                                // hash.
                                if (syncFile.getIsOffline()) {
                                    dbUtils.removeFileDetailsFromCacheTable(syncFile);
                                    String fileHash = fsManager.doMD5FileHash(filePath);
                                    // Starts as FAILURE and becomes COMPLETE only for a non-empty
                                    // hash; for example, a null or "" hash is stored as FAILURE.
                                    downloadState = Constants.DOWNLOAD_STATE.FAILURE.getValue();
                                    if ( fileHash != null && fileHash.length() > 0)
                                    downloadState = Constants.DOWNLOAD_STATE.COMPLETE.getValue();
                                    dbUtils.saveFileDetailsToOfflineTable(syncFile, downloadState, fileHash);
                                } else {
                                    // A cached item is tracked only in the cache table, so any
                                    // offline row left from earlier is removed first.
                                    dbUtils.removeFileDetailsFromOfflineTable(syncFile);
                                    dbUtils.saveFileDetailsToCacheTable(syncFile);
                                }
                                // Opened only after the table rows are written.
                                Utilities.openFileAtPath(fragment.activity, filePath);
                            }
                            else if ( errcode == 1) {
                                downloadFailedWithError(result.get(errcode));
                            }
                            else if ( errcode == 2) {
                                showMessage(result.get(errcode));
                            }
                            else if ( errcode == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
                                SessionState.getSessionState().setAuthStatus(false);
                                Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);
                            }
                            else if ( errcode == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {

                                SessionState.getSessionState().setAuthStatus(false);
                                Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                            }
                            else if ( errcode == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {

                                // Local data is wiped before the login screen is shown in mode 2.
                                Utilities.wipeLocalData(fragment.activity);
                                Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 2);
                            }
                        }
                    }
                };

                fileDownloader.setSyncFileDEM(syncFile);
                // Every request in this class is started this way: execute when
                // Utilities.isLatest() is false, otherwise executeOnExecutor on APIHandler's
                // shared THREAD_POOL_EXECUTOR.
                if (!Utilities.isLatest()) {
                    fileDownloader.execute("");
                }
                else
                    fileDownloader.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * marks the given syncfile offline by downloading the og file to the
     * offline file storage
     */
    public void markFileOffline() {
        // Downloads the item into offline storage after checking that storage is mounted and has
        // enough free space.
        if (syncFile != null) {
            String state = Environment.getExternalStorageState();

            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                showMessage(fragment.getResourceString(R.string.sd_card_unavailable));
            } else if ( checkFreeSpaceAvailable(syncFile.getFileSize())){
                // The item is flagged offline and the tablet buttons toggled before the download
                // starts. It therefore stays marked offline even if the download is cancelled or
                // fails; in the failure case downloadFailedWithError records what is on disk.
                syncFile.setIsOffline(true);
                toggleOfflineButton();
                // Run after the flag is set so that filePath points at the offline path.
                assertFilePath();

                fileDownloader = new FileDownloader(fragment.context) {

                    @Override
                    protected void onPreExecute() {
                        DatabaseUtils dbUtils = new DatabaseUtils(fragment.context);
                        // The offline row is written with state YET_TO_START and an empty hash
                        // before the progress dialog shows, so the item is listed as offline while
                        // it downloads.
                        dbUtils.saveFileDetailsToOfflineTable(syncFile, Constants.DOWNLOAD_STATE.YET_TO_START.getValue(), "");
                        fragment.showCancelableProgressDialog("", syncFile.getFileName(),
                                ProgressDialog.STYLE_HORIZONTAL,
                                fragment.activity.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        fileDownloader.cancel(true);
                                    }
                                });
                        setProgressDialog(fragment.getProgressDialog());
                    }

                    @Override
                    protected void onPostExecute(final Map<Integer, String> result) {
                        // Prevents downloadFailedWithError from opening the file, since marking
                        // offline is not a request to view it.
                        openFileAfterDownload = false;
                        fragment.removeProgressDialog();
                        for (int errcode : result.keySet()) {
                            if (errcode == 0) {

                            } else if ( errcode == 1) {
                                // Error handling matches openFile, except that no file is opened
                                // afterwards.
                                downloadFailedWithError(result.get(errcode));
                            }
                            else if ( errcode == 2) {
                                showMessage(result.get(errcode));
                            }
                            else if ( errcode == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
                                SessionState.getSessionState().setAuthStatus(false);
                                Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);
                            }
                            else if ( errcode == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {

                                SessionState.getSessionState().setAuthStatus(false);
                                Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                            }
                            else if ( errcode == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {

                                Utilities.wipeLocalData(fragment.activity);
                                Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 2);
                            }
                        }
                    }
                };

                fileDownloader.setSyncFileDEM(syncFile);
                // When a list row was supplied, its info text view is given to the downloader.
                if ( fileListViewItem != null) {
                    TextView txtFileInfo =  (TextView) fileListViewItem.findViewById(R.id.file_info);
                    fileDownloader.setTextView(txtFileInfo);
                }
                if (!Utilities.isLatest()) {
                    fileDownloader.execute("");
                }
                else
                    fileDownloader.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR);
                // Runs right after the download starts, not when it finishes, so the list shows
                // the offline flag while the download is still in progress.
                fragment.refresh();
            }
        }
    }

    /**
     * removes the given sync file from offline and moves it to cache
     */
    public void unmarkFileOffline() {
        // Moves an offline item back to the cache without a network call or a storage check.
        if (syncFile != null) {
            syncFile.setIsOffline(false);
            toggleOfflineButton();
            DatabaseUtils dbUtils = new DatabaseUtils(fragment.context);
            // The offline row is always removed. The cache row is added only when an offline copy
            // exists and has been moved, so with no local copy the item ends up in neither table.
            dbUtils.removeFileDetailsFromOfflineTable(syncFile);
            if (Utilities.isFilesExistsAtPath(offlinePath)) {
                Utilities.moveFile(offlinePath, cachePath);
                dbUtils.saveFileDetailsToCacheTable(syncFile);
            }
        }
    }

    /**
     * asks for confirmation and deletes the given sync file or folder
     */
    public void deleteSyncFile() {

        // The confirmation dialog appears only with mounted storage. The item is read without a
        // null check here.
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            showMessage(fragment.getResourceString(R.string.sd_card_unavailable));
        }
        else {
            String delTitle, delMsg;
            if ( syncFile.getIsDirectory()) {
                delTitle = fragment.activity.getResources().getString(R.string.delete_folder_title);
                delMsg = fragment.activity.getResources().getString(R.string.delete_folder_confirm_msg, syncFile.getFileName());
            }
            else {
                delTitle = fragment.activity.getResources().getString(R.string.delete_folder_title);
                delMsg = fragment.activity.getResources().getString(R.string.delete_file_confirm_msg, syncFile.getFileName());
            }
            // No request is sent until OK is pressed; Cancel has a null listener, so it only
            // dismisses the dialog.
            new AlertDialog.Builder(fragment.context)
            .setTitle(delTitle)
            .setMessage(delMsg)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if ( syncFile.getIsDirectory()) {

                        // Non-collaborated folders are always deleted. A collaborated folder goes
                        // through the collaboration request only with permission 3 and a parent path
                        // that is the server root folder. Every other collaborated folder is
                        // deleted like a plain one, and files always go to deleteFile.
                        if ( syncFile.getIsFileCllbrtd() != 1)
                            deleteSyncFolder();
                        else if ( syncFile.getIsFileCllbrtd() == 1) {
                            // For example, a collaborated folder with permission 2 at the root, or
                            // with permission 3 under a nested path, goes to deleteSyncFolder.
                            if ( syncFile.getFilePermission() == 3 && syncFile.getFilePath().equals(Constants.SERVER_ROOT_DIR_NAME))
                                removeCollaborationFolder();
                            else
                                deleteSyncFolder();
                        }
                    }
                    else
                        deleteFile();

                }
            })
            .setNegativeButton("Cancel", null)
            .show();
        }
    }

    /**
     * renames the given file
     */

    public void renameSyncFile(ArrayList<DataManagementFileDEM> syncFiles) {
        // Asks for a new name and checks it before any request is sent. syncFiles is the list used
        // to detect a name clash.
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            showMessage(fragment.getResourceString(R.string.sd_card_unavailable));
        }
        else {
        String renameTitle;
        if ( syncFile.getIsDirectory())
            renameTitle = fragment.activity.getResources().getString(R.string.rename_folder_title);
        else
            renameTitle = fragment.activity.getResources().getString(R.string.rename_file_title);

        // Copied into a final local so that the anonymous click listener can read it.
        final ArrayList<DataManagementFileDEM> syncFileList = syncFiles;
        AlertDialog.Builder editalert = new AlertDialog.Builder(fragment.context);
        editalert.setTitle(renameTitle);

        // Set an EditText view to get user input
        final EditText input = new EditText(fragment.context);
        input.setSingleLine();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        // Prefilled with the current name, so an unchanged entry leads to the equality check
        // below.
        input.setText(syncFile.getFileName());
        // Typed names are capped at MAX_FILENAME_LENGTH characters.
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Constants.MAX_FILENAME_LENGTH)});
        editalert.setView(input);

        editalert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Checks run in this order: empty after trimming, invalid name, same as current,
                // clash with a sibling, and only then renameFile. For example, " report.pdf "
                // entered for an item named report.pdf trims to the same name and closes the
                // dialog with no message.
                String newFileName = input.getText().toString().trim();
                if ( newFileName.length() > 0) {
                    if (Utilities.validateFileorFolderName(newFileName)) {
                        if ( !newFileName.equals(syncFile.getFileName())) {

                            // The clash check looks only at the list passed to renameSyncFile, not
                            // at the server.
                            if (!Utilities.checkFileNameExists(syncFileList, newFileName))
                                renameFile(newFileName);
                            else {
                                // show the error message
                                String errmsg =" ";
                                if ( syncFile.getIsDirectory())
                                    errmsg = fragment.activity.getResources().getString(R.string.rename_folder_exists, newFileName);
                                else
                                    errmsg = fragment.activity.getResources().getString(R.string.rename_file_exists, newFileName);

                                showMessage(errmsg);
                            }

                        }
                    }
                    else {
                        String errStr = fragment.activity.getResources().getString(R.string.rename_invalid_filename);
                        showMessage(errStr);
                    }
                }
                else {
                    String errStr = fragment.activity.getResources().getString(R.string.rename_empty_filename);
                    showMessage(errStr);
                }
            }
        });

        editalert.setNegativeButton(R.string.cancel, null);
        editalert.show();
                                    }
    }

    /**
     * Sends a rename request. On success it renames the item's table row, moves its local file to
     * the new name, and reloads the list from the server.
     */
    protected void renameFile(final String newFileName) {
        if (syncFile != null) {

            APIHandler handler = new APIHandler(fragment.activity) {

                @Override
                protected void onPreExecute() {
                    fragment.showProgressDialog("", fragment.activity.getString(R.string.loading), 0);
                }

                @Override
                protected void onPostExecute(final String response) {

                    fragment.removeProgressDialog();
                    JSONParser jsonParser = new JSONParser();
                    // A response that cannot be parsed gives null, and then nothing is shown after
                    // the dialog is removed.
                    JSONObject jsonObject =  jsonParser.getJSONObject(response);
                    try {
                        if (jsonObject != null) {
                            // A response with dataServiceErrorCode is a result: 0 is success and
                            // any other value toasts the server's message. A response without it
                            // is checked for status codes instead.
                            if (jsonObject.has("dataServiceErrorCode")) {

                                if (jsonObject.getInt("dataServiceErrorCode") == 0) {
                                    DatabaseUtils dbUtils = new DatabaseUtils(fragment.context);
                                    if (syncFile.getIsOffline()) {
                                        // An offline item keeps its row and file under offline
                                        // storage; only a cached item's folder also moves offline
                                        // copies.
                                        dbUtils.renameSyncFileInOfflineTable(syncFile,newFileName);
                                        String oldPath = Utilities.getOfflineFilePath(syncFile);
                                        // Cuts the path at the last occurrence of the old name and
                                        // appends the new one. For example, /a/Docs/report.pdf
                                        // with the new name notes.pdf becomes /a/Docs/notes.pdf,
                                        // and a parent folder that shares the name is left alone.
                                        String newPath = oldPath.substring(0, oldPath.lastIndexOf(syncFile.getFileName()));
                                        newPath  = newPath + newFileName;
                                        Utilities.moveFile(oldPath, newPath);
                                    }
                                    else {
                                        dbUtils.renameSyncFileInCacheTable(syncFile,newFileName);
                                        String oldPath = Utilities.getCacheFilePath(syncFile);
                                        // Same construction as for the offline path, applied to
                                        // the cache path.
                                        String newPath = oldPath.substring(0, oldPath.lastIndexOf(syncFile.getFileName()));
                                        newPath  = newPath + newFileName;
                                        Utilities.moveFile(oldPath, newPath);
                                        // A folder's offline copies move with it, as its rows do
                                        if (syncFile.getIsDirectory()) {
                                            oldPath = Utilities.getOfflineFilePath(syncFile);
                                            Utilities.moveFile(oldPath, oldPath.substring(0, oldPath.lastIndexOf(syncFile.getFileName())) + newFileName);
                                        }
                                    }

                                    String msgStr = fragment.activity.getResources().getString(R.string.rename_success);
                                    showMessage(msgStr);
                                    // The list is reloaded from the server rather than patched
                                    // locally. On tablets the child fragment is also removed.
                                    fragment.getSyncFileListFromServer();
                                    if (Utilities.isTablet(context))
                                        fragment.getChildFragment().removeFragmant();

                                }
                                else {
                                    showMessage(jsonObject.getString("dataServiceErrorCodeMsg"));
                                }
                            }
                            else {
                                // INVALID_REQUEST only clears the auth flag and shows no login
                                // screen. Both deactivation codes clear it and show login mode 0,
                                // and the wipe code wipes data and shows mode 2.
                                if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()) {
                                    SessionState.getSessionState().setAuthStatus(false);
                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
                                    SessionState.getSessionState().setAuthStatus(false);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity,0);

                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {
                                    SessionState.getSessionState().setAuthStatus(false);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity,0);

                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {

                                    Utilities.wipeLocalData(fragment.activity);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 2);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            };
            // Drops a trailing dot followed only by zeros, so 2048.0 becomes "2048" while 10.5
            // stays "10.5". Sizes of 10^7 or more keep Double's exponent form, such as "1.2E7".
            String fileSize = Double.toString(syncFile.getFileSize()).replaceAll("\\.0*$", "");
            // The action is sent as the enum constant's ordinal, so reordering API_ACTIONS
            // constants changes the number sent. Credentials come from the session, then the
            // item's fields, then the new name and the directory flag.
            String[] params = { Integer.toString(Constants.API_ACTIONS.RENAMESYNCFILEORFOLDER.ordinal()), SessionState.getSessionState().getEmailID(),
                    SessionState.getSessionState().getMD5Password(),
                    SessionState.getSessionState().getBase64Password(),
                    SessionState.getSessionState().getLoginTime(),
                    syncFile.getFilePath(),
                    syncFile.getFileName(),
                    fileSize,
                    Integer.toString(syncFile.getFileCllbtnID()),
                    Integer.toString(syncFile.getFilePermission()),
                    Integer.toString(syncFile.getFileIsSync()),newFileName, Boolean.toString(syncFile.getIsDirectory()) };

            if (!Utilities.isLatest()) {
                handler.execute(params);
            }
            else
                handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
        }
    }

    /**
     * Deletes a single file on the server, then removes both local copies and both table rows.
     */
    private void deleteFile() {

        if (syncFile != null) {

            APIHandler handler = new APIHandler(fragment.activity) {

                @Override
                protected void onPreExecute() {
                    fragment.showProgressDialog("", fragment.activity.getString(R.string.loading), 0);
                }

                @Override
                protected void onPostExecute(final String response) {

                    fragment.removeProgressDialog();
                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject =  jsonParser.getJSONObject(response);
                    try {
                        if (jsonObject != null) {
                            // Success needs dataServiceErrorCode to be present and equal to 0. Any
                            // other response falls to the status checks, and a non-zero code with
                            // no matching status shows nothing.
                            if (jsonObject.has("dataServiceErrorCode") && jsonObject.getInt("dataServiceErrorCode") == 0) {
                                String errStr = fragment.activity.getResources().getString(R.string.file_delete_success, syncFile.getFileName());
                                showMessage(errStr);
                                // Local cleanup runs only after the server confirms the delete,
                                // and the list is then reloaded from the server.
                                deleteFileLocally();
                                deleteUploadFile();
                                fragment.getSyncFileListFromServer();
                                if (Utilities.isTablet(context))
                                    fragment.getChildFragment().removeFragmant();
                            }
                            else {

                                if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()) {
                                    SessionState.getSessionState().setAuthStatus(false);
                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
                                    SessionState.getSessionState().setAuthStatus(false);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {

                                    SessionState.getSessionState().setAuthStatus(false);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {

                                    Utilities.wipeLocalData(fragment.activity);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 2);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            };
            String fileSize = Double.toString(syncFile.getFileSize()).replaceAll("\\.0*$", "");
            // An item whose deleted flag is 1 is sent with "2"; any other value is sent with "1".
            String isPermDel = "1";
            if ( syncFile.getIsDeleted() == 1) isPermDel = "2";
            String[] params = { Integer.toString(Constants.API_ACTIONS.DELETESYNCFILE.ordinal()), SessionState.getSessionState().getEmailID(),
                    SessionState.getSessionState().getMD5Password(),
                    SessionState.getSessionState().getBase64Password(),
                    SessionState.getSessionState().getLoginTime(),
                    syncFile.getFilePath(),
                    syncFile.getFileName(),
                    fileSize,
                    Integer.toString(syncFile.getFileCllbtnID()),
                    Integer.toString(syncFile.getFilePermission()),
                    Integer.toString(syncFile.getFileIsSync()),
                    isPermDel };
            if (!Utilities.isLatest())
                handler.execute(params);
            else
                handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
        }

    }

    /**
     * Deletes a folder on the server, sending its collaboration fields too. On success it clears
     * the folder from both offline and cache storage.
     */
    private void deleteSyncFolder() {

        if (syncFile != null) {

            APIHandler handler = new APIHandler(fragment.activity) {

                @Override
                protected void onPreExecute() {
                    fragment.showProgressDialog("", fragment.activity.getString(R.string.loading), 0);
                }

                @Override
                protected void onPostExecute(final String response) {

                    fragment.removeProgressDialog();
                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject =  jsonParser.getJSONObject(response);
                    try {
                        if (jsonObject != null) {
                            if ( jsonObject.has("dataServiceErrorCode") && jsonObject.getInt("dataServiceErrorCode") == 0) {
                                String errStr = fragment.activity.getResources().getString(R.string.file_delete_success, syncFile.getFileName());
                                showMessage(errStr);
                                // The folder's server path is parent path plus name plus "/",
                                // joined with no separator added, so a parent of "/Shared/" and a
                                // name of "Team" give "/Shared/Team/". The last argument is true
                                // for the offline location and false for the cache.
                                Utilities.deleteFolderLocally(fragment.context, offlinePath, syncFile.getFilePath()+syncFile.getFileName()+"/", true);
                                Utilities.deleteFolderLocally(fragment.context, cachePath, syncFile.getFilePath()+syncFile.getFileName()+"/", false);
                                fragment.getSyncFileListFromServer();

                                if (Utilities.isTablet(context))
                                    fragment.getChildFragment().removeFragmant();
                            }
                            else {
                                // The status checks are nested differently from the other handlers
                                // but give the same outcomes for the same codes.
                                if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()) {
                                    SessionState.getSessionState().setAuthStatus(false);
                                }
                                else if ( jsonObject.has("status")){
                                    if ( jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
                                        SessionState.getSessionState().setAuthStatus(false);
                                        Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                                    }
                                    else if ( jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {

                                        SessionState.getSessionState().setAuthStatus(false);
                                        Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);
                                    }
                                    else if (  jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {

                                        Utilities.wipeLocalData(fragment.activity);
                                        Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 2);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            };
            // Permission 3 is passed through and every other value is sent as "1"; for example, 2
            // becomes "1".
            String filePerm;
            if ( syncFile.getFilePermission() == 3)
                filePerm = "3";
            else
                filePerm = "1";

            String collAction = "3";
            String cllbtrNames = "";
            String isPermDel = "1";
            if ( syncFile.getIsDeleted() == 1)
                isPermDel = "2";

            // An empty collaborator list is sent as "". A list holding x and y prints as "[x, y]"
            // and is sent as "x, y".
            if ( syncFile.getArrCllbrtrName().size() > 0) {
                cllbtrNames = syncFile.getArrCllbrtrName().toString();
                // strip the surrounding brackets of the list's text form
                cllbtrNames = cllbtrNames.substring(1, cllbtrNames.length() - 1);
            }

            String fileSize = Double.toString(syncFile.getFileSize()).replaceAll("\\.0*$", "");

            // Carries the same leading fields as the file requests, then the collaboration flag,
            // action, path, owner group, folder hash, collaborator names and the delete mode.
            String[] params = { Integer.toString(Constants.API_ACTIONS.DELETESYNCFOLDER.ordinal()), SessionState.getSessionState().getEmailID(),
                    SessionState.getSessionState().getMD5Password(),
                    SessionState.getSessionState().getBase64Password(),
                    SessionState.getSessionState().getLoginTime(),
                    syncFile.getFilePath(),
                    syncFile.getFileName(),
                    fileSize,
                    Integer.toString(syncFile.getFileCllbtnID()),
                    filePerm,
                    Integer.toString(syncFile.getFileIsSync()),
                    Integer.toString(syncFile.getIsFileCllbrtd()),
                    collAction,
                    syncFile.getActualCollPath(),Integer.toString(syncFile.getDirCollOwnerGrpID()) , syncFile.getDirHashStr(), cllbtrNames,isPermDel
            };
            if (!Utilities.isLatest())
                handler.execute(params);
            else
                handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
        }


    }

    /**
     * Chosen by deleteSyncFolder's caller for a collaborated folder with permission 3 at the
     * server root. It sends MODIFYCOLLABORATION with the same collaboration fields but no delete
     * mode. Local cleanup on success is the same as deleteSyncFolder's.
     */
    private void removeCollaborationFolder() {

        if (syncFile != null) {

            APIHandler handler = new APIHandler(fragment.activity) {

                @Override
                protected void onPreExecute() {
                    fragment.showProgressDialog("", fragment.activity.getString(R.string.loading), 0);
                }

                @Override
                protected void onPostExecute(final String response) {

                    fragment.removeProgressDialog();
                    JSONParser jsonParser = new JSONParser();
                    JSONObject jsonObject =  jsonParser.getJSONObject(response);
                    try {
                        if (jsonObject != null) {
                            if ( jsonObject.has("dataServiceErrorCode") && jsonObject.getInt("dataServiceErrorCode") == 0) {
                                String errStr = fragment.activity.getResources().getString(R.string.file_delete_success, syncFile.getFileName());
                                showMessage(errStr);
                                Utilities.deleteFolderLocally(fragment.context, offlinePath, syncFile.getFilePath()+syncFile.getFileName()+"/", true);
                                Utilities.deleteFolderLocally(fragment.context, cachePath, syncFile.getFilePath()+syncFile.getFileName()+"/", false);
                                fragment.getSyncFileListFromServer();
                                if (Utilities.isTablet(context))
                                    fragment.getChildFragment().removeFragmant();

                            }
                            else {
                                if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()) {
                                    SessionState.getSessionState().setAuthStatus(false);
                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
                                    SessionState.getSessionState().setAuthStatus(false);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {

                                    SessionState.getSessionState().setAuthStatus(false);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                                }
                                else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {

                                    Utilities.wipeLocalData(fragment.activity);
                                    Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 2);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // Permission values are collapsed the same way as in deleteSyncFolder: 3 stays "3" and
            // anything else becomes "1".
            String filePerm;
            if ( syncFile.getFilePermission() == 3)
                filePerm = "3";
            else
                filePerm = "1";

            String collAction = "3";
            String cllbtrNames = "";

            if ( syncFile.getArrCllbrtrName().size() > 0) {
                cllbtrNames = syncFile.getArrCllbrtrName().toString();
                // strip the surrounding brackets of the list's text form
                cllbtrNames = cllbtrNames.substring(1, cllbtrNames.length() - 1);
            }

            String fileSize = Double.toString(syncFile.getFileSize()).replaceAll("\\.0*$", "");

            // The action ordinal is MODIFYCOLLABORATION; the other fields match the folder-delete
            // request up to the collaborator names.
            String[] params = { Integer.toString(Constants.API_ACTIONS.MODIFYCOLLABORATION.ordinal()), SessionState.getSessionState().getEmailID(),
                    SessionState.getSessionState().getMD5Password(),
                    SessionState.getSessionState().getBase64Password(),
                    SessionState.getSessionState().getLoginTime(),
                    syncFile.getFilePath(),
                    syncFile.getFileName(),
                    fileSize,
                    Integer.toString(syncFile.getFileCllbtnID()),
                    filePerm,
                    Integer.toString(syncFile.getFileIsSync()),
                    Integer.toString(syncFile.getIsFileCllbrtd()),
                    collAction,
                    syncFile.getActualCollPath(),Integer.toString(syncFile.getDirCollOwnerGrpID()) , syncFile.getDirHashStr(), cllbtrNames
            };
            if (!Utilities.isLatest())
                handler.execute(params);
            else
                handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
        }


    }

    /**
     * Shares a link to the item by email, fetching the link from the server only when none is
     * cached on this instance.
     */
    public void shareFile(){
        if ( this.syncFile != null) {

            SessionState.getSessionState().setIsFrmFileOpenOption(true);

            // A cached link skips the request entirely, so repeated shares send only one request
            // per instance.
            if ( shareURL.length() > 0)
                sendShareEmail(shareURL, syncFile.getFileName());
            else {

                APIHandler handler = new APIHandler(fragment.activity) {

                    @Override
                    protected void onPreExecute() {
                        fragment.showProgressDialog("", fragment.activity.getString(R.string.loading), 0);
                    }

                    @Override
                    protected void onPostExecute(final String response) {

                        fragment.removeProgressDialog();
                        JSONParser jsonParser = new JSONParser();
                        JSONObject jsonObject =  jsonParser.getJSONObject(response);
                        try {
                            if ( jsonObject != null) {
                                // Cleared before the response is read, so a response without a
                                // link leaves it empty and the next share asks again.
                                shareURL = "";
                                // The link arrives in dataServiceErrorCodeMsg, and a non-empty
                                // value counts as success whatever the error code field holds.
                                if ( jsonObject.has("dataServiceErrorCodeMsg") && jsonObject.getString("dataServiceErrorCodeMsg").length() > 0) {
                                    shareURL = jsonObject.getString("dataServiceErrorCodeMsg");
                                    sendShareEmail(shareURL, syncFile.getFileName());
                                }
                                else {
                                    if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_INVALID_REQUEST.getValue()) {
                                        SessionState.getSessionState().setAuthStatus(false);
                                    }
                                    else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
                                        SessionState.getSessionState().setAuthStatus(false);
                                        Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                                    }
                                    else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {

                                        SessionState.getSessionState().setAuthStatus(false);
                                        Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 0);

                                    }
                                    else if ( jsonObject.has("status") && jsonObject.getInt("status") == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {

                                        Utilities.wipeLocalData(fragment.activity);
                                        Utilities.showLoginUIOnDeviceDeactivation(fragment.activity, 2);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                };

                // The size is formatted by the same trailing-zero strip as the other requests.
                // Directories are flagged "1" and files "0".
                String fileSize = Double.toString(syncFile.getFileSize());
                String isDir;
                if ( syncFile.getIsDirectory())
                    isDir = "1";
                else
                    isDir = "0";
                fileSize = fileSize.replaceAll("\\.0*$", "");
                String[] params = { Integer.toString(Constants.API_ACTIONS.SHARESYNCFILELINK.ordinal()), SessionState.getSessionState().getEmailID(),
                        SessionState.getSessionState().getMD5Password(),
                        SessionState.getSessionState().getBase64Password(),
                        SessionState.getSessionState().getLoginTime(),
                        syncFile.getFilePath(),
                        syncFile.getFileName(),
                        fileSize,
                        Integer.toString(syncFile.getFileCllbtnID()),
                        Integer.toString(syncFile.getFilePermission()),
                        Integer.toString(syncFile.getFileIsSync()),
                        isDir
                };

                if (!Utilities.isLatest())
                    handler.execute(params);
                else
                    handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
            }
        }
    }

    /**
     * Records what is on disk after a failed download. The text "File is deleted or renamed" is
     * matched exactly, and any other text is treated as an ordinary failure.
     */
    private void downloadFailedWithError(String errString) {
        DatabaseUtils dbUtils = new DatabaseUtils(fragment.context);
        if ( errString.equals("File is deleted or renamed")) {
            // When the server no longer has the file, both table rows and both local copies are
            // removed.
            dbUtils.removeFileDetailsFromCacheTable(syncFile);
            dbUtils.removeFileDetailsFromOfflineTable(syncFile);
            Utilities.removeFileAtPath(cachePath);
            Utilities.removeFileAtPath(offlinePath);
            showMessage(syncFile.getFileName()+" is deleted or renamed in server.");
        }
        else {
            if ( syncFile.getIsOffline()) {
                dbUtils.removeFileDetailsFromCacheTable(syncFile);
                // A hash already on the item is preferred, and the local file is hashed only when
                // that is null or empty. Any non-empty hash marks the offline row COMPLETE even
                // though this download failed, because an earlier copy may be on disk.
                String fileHash = syncFile.getFileHash();
                if (fileHash == null || fileHash.length() == 0) fileHash = fsManager.doMD5FileHash(filePath);
                downloadState = Constants.DOWNLOAD_STATE.FAILURE.getValue();
                if ( fileHash != null && fileHash.length() > 0)
                downloadState = Constants.DOWNLOAD_STATE.COMPLETE.getValue();
                dbUtils.saveFileDetailsToOfflineTable(syncFile, downloadState, fileHash);
            }
            else {

                // A cached item loses only its offline row; its cache row and file are kept.
                dbUtils.removeFileDetailsFromOfflineTable(syncFile);

            }
        }
        // Opens an existing local copy only for downloads started by openFile, since
        // markFileOffline sets the flag false.
        if ( Utilities.isFilesExistsAtPath(filePath) && openFileAfterDownload)
            Utilities.openFileAtPath(fragment.activity, filePath);

    }

    /**
     * Shows a long toast on the fragment's activity; it is used for success and error messages
     * alike.
     */
    public void showMessage(String message) {
        Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Equal space counts as enough: 100 free for a size of 100 returns true. On false it toasts
     * the insufficient-space message itself.
     */
    private boolean checkFreeSpaceAvailable(double fileSize) {
        double availDiskSpace = Utilities.getFreeStorageSpace();
        boolean ret = false;
        if (availDiskSpace >= fileSize)
            ret = true;
        else {
            String errStr = fragment.activity.getResources().getString(R.string.file_download_fail_insufficient_space);
            showMessage(errStr);
        }
        return ret;
    }

    /**
     * Has an effect only on tablets where the fragment has a child fragment; elsewhere it does
     * nothing.
     */
    private void toggleOfflineButton() {
        if (Utilities.isTablet(fragment.context))
            if (fragment.isChildFragmentExists())
                fragment.getChildFragment().toggleOfflineOptions();
    }

    /**
     * Removes both possible local copies and both table rows, since the item may be recorded in
     * either place.
     */
    private void deleteFileLocally() {
        Utilities.deleteFileAtPath(offlinePath);
        Utilities.deleteFileAtPath(cachePath);
        DatabaseUtils dbUtils = new DatabaseUtils(fragment.context);
        dbUtils.removeFileDetailsFromCacheTable(syncFile);
        dbUtils.removeFileDetailsFromOfflineTable(syncFile);
    }

    private void deleteUploadFile() {

    }

    /**
     * Builds an HTML message holding the user name, file name and link, and converts it with
     * Html.fromHtml for the text extra. The message/rfc822 type limits the chooser to apps that
     * send email, and the recipient list holds one empty address for the user to fill in.
     */
    private void sendShareEmail(String url, String fileName){

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        String msgbody = "<div>Hello, <br/><br/>I'd like to share my files with you on SyncBlaze Cloud - '"
                + SessionState.getSessionState().getUserName() + "'<br/><br/><b>File Name</b> : "
                + fileName + "<br/><br/>To access this shared file, visit this link: <br/><br/> <a target=\"_blank\" href=\"" + url + "\" style=\"color:#1a74b0\">" + url + "</a><br/></div>";

        String subject = fragment.activity.getResources().getString(R.string.share_email_sub, Constants.PRODUCT_NAME);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msgbody));
        // Started for a result with REQUEST_AUTHENTICATION_COMPLETED, so the activity's
        // onActivityResult receives that request code when the chooser returns.
        fragment.activity.startActivityForResult(Intent.createChooser(emailIntent, fragment.activity.getResources().getString(R.string.share_link)),
                Constants.REQUEST_AUTHENTICATION_COMPLETED);

    }

}
