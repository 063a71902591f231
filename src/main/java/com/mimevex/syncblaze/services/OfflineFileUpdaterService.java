/*
 * Keeps the files marked for offline use up to date by downloading them one at a time. Each start
 * command reloads the offline list from the database, broadcasts that an update is in progress,
 * and hands the first entry to a FileDownloader. When that download finishes, its status codes
 * update the cache and offline tables, the files on disk or the session. The entry is then dropped
 * and the next one queued. An empty list broadcasts completion and stops the service.
 */
package com.mimevex.syncblaze.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.OfflineFileDEM;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.FileDownloader;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.util.ArrayList;
import java.util.Map;

public class OfflineFileUpdaterService extends Service {
    public final static String INTENT_DOWNLOADS_COMPLETE = "sync.intent.action.SHOW_DOWNLOAD_COMPLETE";
    public final static String INTENT_DOWNLOAD_PROGRESS  = "sync.intent.action.SHOW_DOWNLOAD_PROGRESS";

    /**
     * Set in onCreate and cleared in onDestroy, so isInstanceCreated reports whether the service
     * currently exists. It also serves as the context for toasts and data wipes.
     */
    public static OfflineFileUpdaterService instance = null;

    private final IBinder       mBinder = new OfflineFileUpdaterServiceBinder();

    private FileDownloader      handler = null;
    private FileSystemManager   fsManager = null;
    /**
     * Queue of pending downloads. The head entry is the one handed to the downloader, and it
     * leaves the list only after its result is handled.
     */
    ArrayList<OfflineFileDEM>   offlineFilesList = null;
    private boolean             isUpdateInProgress = false;

    public static boolean isInstanceCreated() {
        return (instance != null);
    }

    public class OfflineFileUpdaterServiceBinder extends Binder {
        public OfflineFileUpdaterService getService() {
            return OfflineFileUpdaterService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = OfflineFileUpdaterService.this;
        fsManager = new FileSystemManager();
        offlineFilesList = new ArrayList<OfflineFileDEM>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startFileDownload();

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void notifyUpdateInProgress() {
        Intent intent = new Intent();
        intent.setAction(INTENT_DOWNLOAD_PROGRESS);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void notifyUpdateComplete() {
        Intent intent = new Intent();
        intent.setAction(INTENT_DOWNLOADS_COMPLETE);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void startFileDownload() {
        notifyUpdateInProgress();
        isUpdateInProgress = true;
        DatabaseUtils dbUtils = new DatabaseUtils(this);
        // Each start replaces the whole list with a fresh read of every offline file in the
        // database.
        offlineFilesList = dbUtils.getAllOfflineFilesList();
        checkAndQueueFileDownloads();
    }

    private void checkAndQueueFileDownloads() {
        // A null or empty list ends the run: the flag is cleared, completion is broadcast and the
        // service stops itself.
        if (offlineFilesList != null && offlineFilesList.size() > 0) {
            OfflineFileDEM offlineFile = offlineFilesList.get(0);
            downloadFile(offlineFile);
        } else {
            isUpdateInProgress = false;
            notifyUpdateComplete();
            stopSelf();
        }
    }

    private void downloadFile(final OfflineFileDEM offlineFile) {
        final DataManagementFileDEM syncFileDem = offlineFile.getSyncFileDem();
        // The file is marked offline before the downloader and the path helpers below receive it.
        syncFileDem.setIsOffline(true);
        handler = new FileDownloader(this) {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(Map<Integer, String> result) {
                DatabaseUtils dbUtils = new DatabaseUtils(OfflineFileUpdaterService.this);
                // Each key of the result map is a status code and its value is a message. Every
                // key is handled, then the queue advances once.
                for (int errcode : result.keySet()) {
                    String offlineFilePath = Utilities.getOfflineFilePath(syncFileDem);
                    String cacheFilePath   = Utilities.getCacheFilePath(syncFileDem);

                    // Code 0 means the download succeeded, so the cache record is dropped and the
                    // file is recorded as offline. Its state is COMPLETE when hashing the file
                    // yields a non-empty MD5, and FAILURE otherwise.
                    if (errcode == 0) {
                        dbUtils.removeFileDetailsFromCacheTable(syncFileDem);

                        String fileHash = fsManager.doMD5FileHash(offlineFilePath);
                        int downloadState = Constants.DOWNLOAD_STATE.FAILURE.getValue();
                        if (fileHash != null && fileHash.length() > 0) {
                            downloadState = Constants.DOWNLOAD_STATE.COMPLETE.getValue();
                        }

                        dbUtils.saveFileDetailsToOfflineTable(syncFileDem, downloadState, fileHash);
                    } else if (errcode == 1) {
                        // This exact message removes both table entries and both local copies. Any
                        // other code-1 message keeps the file recorded as offline.
                        if (result.get(errcode).equals("File is deleted or renamed")) {
                            dbUtils.removeFileDetailsFromCacheTable(syncFileDem);
                            dbUtils.removeFileDetailsFromOfflineTable(syncFileDem);
                            Utilities.removeFileAtPath(cacheFilePath);
                            Utilities.removeFileAtPath(offlineFilePath);
                        } else {
                            dbUtils.removeFileDetailsFromCacheTable(syncFileDem);

                            // A server-supplied hash is preferred; only a null or empty one falls
                            // back to hashing the local offline file.
                            String fileHash = syncFileDem.getFileHash();
                            if (fileHash == null || fileHash.length() == 0) {
                                //Use client side computation
                                fileHash = fsManager.doMD5FileHash(offlineFilePath);
                            }

                            int downloadState = Constants.DOWNLOAD_STATE.FAILURE.getValue();
                            if (fileHash != null && fileHash.length() > 0) {
                                downloadState = Constants.DOWNLOAD_STATE.COMPLETE.getValue();
                            }

                            dbUtils.saveFileDetailsToOfflineTable(syncFileDem, downloadState, fileHash);
                        }
                    } else if (errcode == 2) {
                        // Code 2 only shows its message as a long toast.
                        Toast.makeText(instance, result.get(errcode), Toast.LENGTH_LONG).show();
                    } else if (errcode == Constants.API_STATUS.API_STATUS_DEVICE_DEACTIVATED.getValue()) {
                        // A deactivated device or user marks the session as no longer
                        // authenticated.
                        SessionState.getSessionState().setAuthStatus(false);
                    } else if (errcode == Constants.API_STATUS.API_STATUS_USER_DEACTIVATED.getValue()) {
                        SessionState.getSessionState().setAuthStatus(false);
                    } else if (errcode == Constants.API_STATUS.API_STATUS_WIPE_DEVICE_DATA.getValue()) {
                        Utilities.wipeLocalData(OfflineFileUpdaterService.instance);
                    }
                }

                // Removal and requeue run after every result, so one failed file does not stop the
                // rest of the list.
                removeOfflineFileDemFromList(offlineFile);

                checkAndQueueFileDownloads();
            }
        };

        handler.setSyncFileDEM(syncFileDem);

        // Plain execute with an empty argument is used when Utilities.isLatest is false; otherwise
        // the download runs on the shared APIHandler thread pool.
        if (!Utilities.isLatest()) {
            handler.execute("");
        } else {
            handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Removes the first entry whose file name equals the given one, and leaves the list as is if
     * none matches. For example, names [a, b, c] with b stop at i = 1 and leave [a, c].
     */
    private void removeOfflineFileDemFromList(OfflineFileDEM offlineFile) {
        int size = offlineFilesList.size();

        if (size > 0) {
            int i;
            for (i = 0; i < size; i++) {
                if (i < size) {
                    if (offlineFilesList.get(i).getFileName().equals(offlineFile.getFileName())) {
                        break;
                    }
                }
            }

            if (i < size) {
                offlineFilesList.remove(i);
            }
        }
    }

}
