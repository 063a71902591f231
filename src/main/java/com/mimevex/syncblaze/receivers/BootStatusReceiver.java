/*
 * Starts FileUploadService whenever this receiver gets a broadcast. The intent's action is never
 * checked, so any broadcast routed here triggers an upload start.
 */
package com.mimevex.syncblaze.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mimevex.syncblaze.services.FileUploadService;

public class BootStatusReceiver extends BroadcastReceiver {

	public final static String TAG = BootStatusReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent uploadServiceIntent = new Intent(context, FileUploadService.class);

        context.startService(uploadServiceIntent);
    }

}
