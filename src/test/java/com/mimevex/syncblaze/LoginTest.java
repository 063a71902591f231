/*
 * Exercises sign-in through LoginActivity and the session it stores in SBPrefs, then start-up with
 * a stored session. It also covers the device id fallback, refusals found on the device and those
 * returned by the server, the wipe outcome and the forgot-password screen. typeIn builds a fully
 * set-up LoginActivity and fills its two fields. toast waits for a toast, because server answers
 * reach the main looper in the background.
 */
package com.mimevex.syncblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mimevex.syncblaze.activities.ForgotPasswordActivity;
import com.mimevex.syncblaze.activities.HomeActivity;
import com.mimevex.syncblaze.activities.LoginActivity;
import com.mimevex.syncblaze.activities.SyncActionBarActivity;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in and resetting a password against the stand-in server. */
public class LoginTest extends AppTest {

	private static LoginActivity typeIn(String email, String password) {
		return typeIn(null, email, password);
	}

	/** The login screen the intent starts, its fields filled in **/
	static LoginActivity typeIn(Intent intent, String email, String password) {
		// setup runs the activity through create, start and resume, so its views exist before the
		// fields are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	private static String toast() {
		// Returns the latest toast once any toast has been shown.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SBPrefs", 0);
	}

	@Test
	public void loginButtonOpensMainScreenAndStoresSession() throws Exception {
		// Surrounding spaces and capital letters are typed on purpose. The EmailID assertion then
		// proves the stored address was trimmed and lower-cased.
		LoginActivity login = typeIn(" User@Example.com ", PASSWORD);
		login.findViewById(R.id.login).performClick();
		assertEquals(SyncActionBarActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The login screen finishes once it hands over to the main screen.
		assertTrue(login.isFinishing());
		assertEquals(EMAIL, prefs().getString("EmailID", null));
		// The password is kept as the MD5 of its MD5, the same form storeSession writes, and no
		// Base64 form is stored.
		assertEquals(Utilities.getMD5HashKey(Utilities.getMD5HashKey(PASSWORD)), prefs().getString("MD5Password", null));
		assertNull(prefs().getString("Base64Password", null));
		// UserID and UserName come from the server's answer for this account.
		assertEquals("1001", prefs().getString("UserID", null));
		assertEquals("Sample User", prefs().getString("UserName", null));
		assertTrue(Long.parseLong(prefs().getString("LoginTime", "0")) > 0);

		// Starting the app again, in a new process, goes straight to the main screen, which lists the files.
		reset(SessionState.class, "instance");
		// HomeActivity finds the stored session and starts the main screen. That screen, built
		// from the same intent, then lists My Files.
		Robolectric.buildActivity(HomeActivity.class).setup();
		Intent next = nextStarted();
		assertEquals(SyncActionBarActivity.class.getName(), next.getComponent().getClassName());
		SyncActionBarActivity main = Robolectric.buildActivity(SyncActionBarActivity.class, next).setup().get();
		waitFor(() -> MainScreenTest.names(main).contains("readme.txt"));
	}

	@Test
	public void doneOnPasswordFieldLogsIn() {
		LoginActivity login = typeIn(EMAIL, PASSWORD);
		// Another editor action, which comes with no key event, does not log in
		((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// Nothing has started at this point, so only the later DONE action below can produce the
		// started activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(SyncActionBarActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void deviceWithoutAndroidOrPhoneIdKeepsOneDeviceId() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With the phone-state permission granted and ANDROID_ID cleared, getDeviceID must still
		// return an id, and the same one on a second call.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		String deviceID = Utilities.getDeviceID(app);
		assertNotNull(deviceID);
		assertEquals(deviceID, Utilities.getDeviceID(app));
	}

	@Test
	public void emptyOrMalformedFieldsAreRefusedOnTheDevice() {
		LoginActivity login = typeIn(EMAIL, "");
		login.findViewById(R.id.login).performClick();
		// An empty password and an address without an @ are refused by local checks, each with its
		// own toast, and no activity starts.
		assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		login = typeIn("user.example.com", PASSWORD);
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.invalid_username), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = typeIn(EMAIL, "wrong");
		login.findViewById(R.id.login).performClick();
		// The server's own message is shown word for word. The screen stays open and no session is
		// stored.
		assertEquals("The e-mail address or password is wrong.", toast());
		assertFalse(login.isFinishing());
		assertNull(prefs().getString("EmailID", null));
	}

	@Test
	public void deactivatedAccountsShowTheirMessage() {
		typeIn("blocked@example.com", "blocked123").findViewById(R.id.login).performClick();
		// The blocked account's refusal text mentions deactivation, and again no session is
		// stored.
		assertTrue(toast().toLowerCase().contains("deactivated"));
		assertNull(prefs().getString("EmailID", null));
	}

	@Test
	public void wipeStatusWipesLocalData() throws Exception {
		// The account line is rewritten with different field values. An existing session and an
		// offline file are set up before logging in again.
		Files.writeString(new File(data, "accounts.txt").toPath(),
				"user@example.com|secret123|Sample User|1001|218|1073741824\n");
		storeSession(EMAIL, PASSWORD, 1001);
		File offline = new File(Utilities.getOfflineFolderPath(), "Zukmo Sync Folder/readme.txt");
		offline.getParentFile().mkdirs();
		Files.writeString(offline.toPath(), "kept offline");
		typeIn(EMAIL, PASSWORD).findViewById(R.id.login).performClick();
		// toast() here only waits until the answer is handled. After that the offline copy must be
		// gone and the stored session cleared.
		toast();
		assertFalse(offline.exists());
		assertNull(prefs().getString("EmailID", null));
	}

	@Test
	public void forgotPasswordSendsResetMailForKnownAddressOnly() {
		LoginActivity login = typeIn("", "");
		// Forgot password is reachable with both fields empty and opens ForgotPasswordActivity.
		login.findViewById(R.id.forgot_password).performClick();
		Intent forgot = nextStarted();
		assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
		((EditText) screen.findViewById(R.id.email)).setText("nobody@example.com");
		screen.findViewById(R.id.submit).performClick();
		// An unknown address gets a message naming it, and the screen stays open.
		assertTrue(toast().contains("nobody@example.com"));
		assertFalse(screen.isFinishing());

		// Clearing toasts first makes the next assertion read the local validation toast rather
		// than the earlier server message.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.email)).setText("not an address");
		screen.findViewById(R.id.submit).performClick();
		assertEquals(screen.getString(R.string.invalid_username), ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.email)).setText(EMAIL);
		screen.findViewById(R.id.submit).performClick();
		// A known address finishes the screen once the request succeeds, and the last toast names
		// the address.
		waitFor(screen::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(EMAIL));
	}
}
