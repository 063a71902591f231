/*
 * Tests how the app starts and two screens reached outside the tabs. Without a stored session,
 * HomeActivity shows a splash, starts LoginActivity and finishes. With a stored session, it starts
 * SyncActionBarActivity, which opens with four tabs and the first one selected. BrowserActivity
 * takes its title and page from the intent's "title" and "url" extras. An error handed to ACRA
 * opens CrashReportDialog with the app's own texts. Robolectric does not launch started
 * activities, so each test reads the next started intent and builds that activity itself.
 */
package com.mimevex.syncblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mimevex.syncblaze.activities.BrowserActivity;
import com.mimevex.syncblaze.activities.HomeActivity;
import com.mimevex.syncblaze.activities.LoginActivity;
import com.mimevex.syncblaze.activities.SyncActionBarActivity;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, its web page screen and its crash dialog. */
public class StartTest extends AppTest {

	@Test
	public void startWithoutSessionShowsSplashThenLogin() {
		// setup() takes the activity through create, start and resume, so the splash layout is
		// attached before it is read.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The splash is the first child of the content frame, and its second child is the TextView
		// that holds the app name.
		ViewGroup splash = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(home.getString(R.string.app_name), ((TextView) splash.getChildAt(1)).getText().toString());
		// No session is stored, so the next started activity must be the login screen.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(home::isFinishing);
	}

	@Test
	public void startWithStoredSessionOpensMainScreenWithFourTabs() {
		// The account id 1001 matches the account used by the rest of these tests.
		storeSession(EMAIL, PASSWORD, 1001);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent next = nextStarted();
		assertEquals(SyncActionBarActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is built from the intent HomeActivity started, so it receives the same
		// extras.
		SyncActionBarActivity main = Robolectric.buildActivity(SyncActionBarActivity.class, next).setup().get();
		// Index 0 is the first tab.
		assertEquals(4, main.getSupportActionBar().getTabCount());
		assertEquals(0, main.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void browserShowsTitleAndLoadsUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra("title", "Help").putExtra("url", "https://localhost/help");
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		assertEquals("Help", browser.getTitle().toString());
		WebView page = (WebView) browser.findViewById(R.id.file_viewer);
		// The page is checked through the WebView shadow's last loaded URL, so no network request
		// is made.
		assertEquals("https://localhost/help", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void crashBringsUpAcraDialogWithAppTexts() {
		// handleException goes through ACRA's normal reporting path, which starts the dialog
		// activity instead of crashing the test.
		ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
		Intent dialogIntent = nextStarted();
		assertEquals(CrashReportDialog.class.getName(), dialogIntent.getComponent().getClassName());
		// Building the dialog activity is what shows the AlertDialog, so ShadowDialog can return
		// it as the latest dialog.
		Robolectric.buildActivity(CrashReportDialog.class, dialogIntent).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// shows() from the base class looks for the crash text anywhere in the dialog's view tree.
		assertTrue(shows(shadowOf(dialog).getView(), RuntimeEnvironment.getApplication().getString(R.string.crash_dialog_text)));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crash_dialog_title),
				shadowOf(dialog).getTitle().toString());
	}
}
