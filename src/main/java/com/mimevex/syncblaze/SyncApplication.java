/*
 * Application entry point that starts crash reporting and then points the app at its configured
 * server once per process start.
 */
package com.mimevex.syncblaze;

import android.app.Application;

import com.mimevex.syncblaze.utils.SessionStateHandler;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
				resDialogTitle = R.string.crash_dialog_title,
				resDialogText = R.string.crash_dialog_text,
				resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
				resDialogOkToast = R.string.crash_dialog_ok_toast,
				resDialogIcon = android.R.drawable.ic_dialog_info,
				mailTo = "crash-reports@app.example",
				mode = ReportingInteractionMode.DIALOG
				)

public class SyncApplication extends Application {
	@Override 
	public void onCreate() {
		super.onCreate();
		// ACRA is set up right after super.onCreate, so a crash in the server setup below is
		// already reported through the dialog mode set in the annotation.
		ACRA.init(this);
		// Point the app at the server its settings name
		new SessionStateHandler().initServerDetails(this);
	}
}
