/*
 * Runs file uploads in the background and turns their progress into status-bar notifications. Each
 * start command either refreshes a running FileUploadHandler or builds a new one from the stored
 * session values and launches it. Uploading code reports back through in-process local broadcasts,
 * which a receiver registered in onCreate maps to a remaining, complete, failed or clear
 * notification. The complete, failed and clear paths also stop the service. Bound clients get the
 * service instance through the binder and can poll the current upload progress.
 */
package com.mimevex.syncblaze.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.SyncActionBarActivity;
import com.mimevex.syncblaze.utils.APIHandler;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.FileUploadHandler;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

public class FileUploadService extends Service {
    /**
     * The local receiver listens for SHOW_UPLOADS_REMAINING, UPLOADS_COMPLETE, UPLOADS_FAILED and
     * CLEAR_NOTIFICATION. SHOW_UPLOADS is set on the intent that a notification opens.
     */
    public final static String INTENT_SHOW_UPLOADS_REMAINING = "sync.intent.action.SHOW_UPLOADS_REMAINING";
    public final static String INTENT_UPLOADS_COMPLETE       = "sync.intent.action.SHOW_UPLOAD_COMPLETE";
    public final static String INTENT_UPLOADS_FAILED         = "sync.intent.action.SHOW_UPLOAD_FAILED";
    public final static String INTENT_SHOW_UPLOADS           = "sync.intent.action.SHOW_UPLOADS";
    public final static String INTENT_REFRESH_UPLOAD_LIST    = "sync.intent.action.REFRESH_UPLOAD_LIST";
    public final static String INTENT_CLEAR_NOTIFICATION     = "sync.intent.action.CLEAR_NOTIFICATION";
    public final static String INTENT_UPLOAD_PROGRESS        = "sync.intent.action.UPLOAD_PROGRESS";
    public final static String INTENT_CANCEL_UPLOAD          = "sync.intent.action.CANCEL_UPLOAD";

    private final IBinder       mBinder                      = new FileUploadServiceBinder();

    /**
     * Holds the upload task of the latest start command. It stays null until the first start and
     * is kept after the task finishes, so progress queries can check isUploading.
     */
    private FileUploadHandler   handler                      = null;
    /**
     * Guards registration, so the receiver is added once in onCreate and removed at most once in
     * onDestroy.
     */
    private boolean isReceiverRegistered = false;
    public class FileUploadServiceBinder extends Binder {
        public FileUploadService getService() {
            return FileUploadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startFileUpload();

        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so a restart with a null intent still starts an upload.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

        unregisterReceiver();

        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(INTENT_SHOW_UPLOADS_REMAINING);
            intentFilter.addAction(INTENT_UPLOADS_COMPLETE);
            intentFilter.addAction(INTENT_UPLOADS_FAILED);
            intentFilter.addAction(INTENT_CLEAR_NOTIFICATION);

            // Local broadcasts stay inside this app's process, so these notifications are driven
            // only by in-app senders.
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadStateReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadStateReceiver);
            isReceiverRegistered = false;
        }
    }

    private final BroadcastReceiver uploadStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(INTENT_SHOW_UPLOADS_REMAINING)) {
                // The file count travels in the broadcast's flags field, which is passed on as the
                // number shown.
                showUploadsRemainingNotification(intent.getFlags());
            } else if (action.equals(INTENT_UPLOADS_COMPLETE)) {
                showUploadsCompleteNotification(intent.getFlags());
            } else if (action.equals(INTENT_UPLOADS_FAILED)) {
                showUploadsFailedNotification();
            } else if (action.equals(INTENT_CLEAR_NOTIFICATION)) {
                clearNotification();
            }
        }
    };

    public void showUploadsRemainingNotification(int filesRemaining) {
        String title     = getText(R.string.uploading_to_syncblaze).toString();
        String desc = "";
        // Counts above one pick the plural text, while one, zero or a negative count use the
        // singular text; for example, 3 gives the multiple-files string formatted with 3.
        if(filesRemaining > 1) {
            desc = String.format(getText(R.string.multiple_file_remaining).toString(), filesRemaining);
        } else {
            desc = String.format(getText(R.string.single_file_remaining).toString(), filesRemaining);
        }

        showNotification(title, desc, false);
    }

    public void showUploadsCompleteNotification(int filesUploaded) {
        String title = getText(R.string.upload_complete).toString();
        String desc;
        if(filesUploaded > 1) {
            desc = String.format(getText(R.string.multiple_file_uploaded).toString(), filesUploaded);
        } else {
            desc = String.format(getText(R.string.single_file_uploaded).toString(), filesUploaded);
        }

        showNotification(title, desc, true);

        // Completion ends the service. A later start command then runs in a fresh instance whose
        // handler is null, so it builds a new upload task.
        stopSelf();
    }

    private void showUploadsFailedNotification() {
        String title = getText(R.string.upload_failed).toString();
        String desc  = getText(R.string.upload_failed_details).toString();

        showNotification(title, desc, true);

        stopSelf();
    }

    public void showNotification(String title, String content, boolean clearOnPress){
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, SyncActionBarActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(INTENT_SHOW_UPLOADS);

        // With request code 0 and flags 0, an equal intent gets back the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                                                    .setSmallIcon(R.drawable.icon)
                                                    .setContentTitle(title)
                                                    .setContentText(content)
                                                    .setContentIntent(pendingIntent);

        Notification notification = builder.build();

        if (clearOnPress) {
            // Only the complete and failed notifications vanish when tapped. The remaining-files
            // one stays until it is replaced or cleared.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        // Every notification uses id 0, so each new one replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(0, notification);
    }

    public void clearNotification() {
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // cancelAll removes every notification this app posted, not only id 0.
        mNotificationManager.cancelAll();

        stopSelf();
    }

    public int getCurrentUploadProgress() {
        // Returns 0 when no handler exists or when it has stopped uploading.
        if (handler != null && handler.isUploading()) {
            return handler.getCurrentUploadProgress();
        }
        return 0;
    }

    private void startFileUpload() {
        // A running upload is told to refresh instead of a second task being started alongside it.
        if (handler != null && handler.isUploading()) {
            handler.refresh();
        } else {
            handler = new FileUploadHandler(this);
            // Preferences are read before the params are built, so the credentials and login time
            // are current for this run.
            SessionState.getSessionState().readValuesFromPreferences(this);
            final String params[] = {Integer.toString(Constants.API_ACTIONS.SYNCFILEUPLOAD.ordinal()),
                                    SessionState.getSessionState().getEmailID(),
                                    SessionState.getSessionState().getMD5Password(),
                                    "", // no Base64 password: the upload's fields travel in its URL
                                    SessionState.getSessionState().getLoginTime()};

            // When Utilities.isLatest is false the task runs through plain execute; otherwise it
            // runs on APIHandler's shared thread pool.
            if (!Utilities.isLatest()) {
                handler.execute(params);
            } else {
                handler.executeOnExecutor(APIHandler.THREAD_POOL_EXECUTOR, params);
            }
        }
    }
}
