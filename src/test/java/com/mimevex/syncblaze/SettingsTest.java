/*
 * Drives the main screen, Settings, the passcode settings and the passcode lock screen through
 * Robolectric activity controllers, checking account details, cache clearing, logout, server
 * account statuses and the passcode rules. The fields main and settings hold the controllers a
 * test has started, so started can pause a parent when it starts a child and back can hand the
 * child's result to the parent and resume it, standing in for the activity stack. A test usually
 * calls startMain, then openSettings, then passcodeSettings or lock, each building on the intent
 * the previous screen started. Passcode state lives in the SBPrefs shared preferences, which
 * storePasscode writes directly.
 */
package com.mimevex.syncblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mimevex.syncblaze.activities.HomeActivity;
import com.mimevex.syncblaze.activities.LoginActivity;
import com.mimevex.syncblaze.activities.PasscodeLockActivity;
import com.mimevex.syncblaze.activities.PasscodeLockSettingsActivity;
import com.mimevex.syncblaze.activities.SettingsActivity;
import com.mimevex.syncblaze.activities.SyncActionBarActivity;
import com.mimevex.syncblaze.entities.AccountDetailsDEM;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the main screen's menu, logout, and the passcode lock. */
public class SettingsTest extends AppTest {

	/**
	 * Index i holds the keypad button for digit i, so type finds a button by subtracting '0' from
	 * a character.
	 */
	private static final int[] PINS = { R.id.passcode_lock_pin0, R.id.passcode_lock_pin1, R.id.passcode_lock_pin2,
			R.id.passcode_lock_pin3, R.id.passcode_lock_pin4, R.id.passcode_lock_pin5, R.id.passcode_lock_pin6,
			R.id.passcode_lock_pin7, R.id.passcode_lock_pin8, R.id.passcode_lock_pin9 };

	/**
	 * Set by startMain and openSettings and null until then; later helpers call methods on them,
	 * so that order is required.
	 */
	private ActivityController<SyncActionBarActivity> main = null;
	private ActivityController<SettingsActivity> settings = null;

	/** Starts the main screen with a stored session and waits for its first list **/
	private SyncActionBarActivity startMain() {
		// The session is stored before setup, which creates and resumes the activity, so the
		// screen finds it at start.
		storeSession(EMAIL, PASSWORD, 1001);
		main = Robolectric.buildActivity(SyncActionBarActivity.class).setup();
		// The list loads in the background; a non-empty name list marks the first response.
		waitFor(() -> MainScreenTest.names(main.get()).size() > 0);
		return main.get();
	}

	/** The one screen an activity started; Android pauses the one beneath it **/
	private static Intent started(ActivityController<? extends Activity> parent) {
		Intent intent = nextStarted();
		// Asserting no second start proves the activity started exactly one screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Pausing here makes the later resume in back a real return, which is when the passcode
		// check can run.
		parent.pause();
		return intent;
	}

	/** Android's part when a screen started for a result closes: the result, then the resume **/
	private static void back(ActivityController<? extends Activity> parent, Activity child) {
		// Delivers the child's request intent, result code and result data to the parent's result
		// handler.
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// A parent that finished while handling the result is not resumed, matching Android.
		if (!parent.get().isFinishing()) {
			parent.resume();
		}
	}

	/** Settings as the main screen's menu opens it **/
	private SettingsActivity openSettings() {
		shadowOf(main.get()).clickMenuItem(R.id.menu_settings);
		// Settings is built from the intent the menu started, so it sees the same extras the app
		// passed.
		settings = Robolectric.buildActivity(SettingsActivity.class, started(main)).setup();
		return settings.get();
	}

	/** The passcode settings as Settings opens them, after unlocking the main screen with the stored code if any **/
	private ActivityController<PasscodeLockSettingsActivity> passcodeSettings(String code) {
		if (code != null) {
			storePasscode(code, 0, 0);
		}
		startMain();
		// With a stored code, the main screen's first resume starts the lock screen, which must be
		// unlocked before the menu is used; without one no lock is expected.
		if (code != null) {
			back(main, lock(started(main), code));
		}
		click(openSettings(), "settings_passcode_lock");
		// The passcode row in Settings starts the passcode settings, built from that intent.
		return Robolectric.buildActivity(PasscodeLockSettingsActivity.class, started(settings)).setup();
	}

	/** Clicks the preference's row in the screen's list, as a tap does **/
	private static void click(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Identity comparison with findPreference picks the row holding that very preference.
			if (adapter.getItem(i) == screen.findPreference(key)) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		// Idling the main looper runs what the click posted, such as started activities, dialogs
		// and summary updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The summary a preference shows **/
	private static String summary(PreferenceActivity screen, String key) {
		CharSequence text = screen.findPreference(key).getSummary();
		// Null while the preference has no summary, which lets waitFor poll until one is filled
		// in.
		return text == null ? null : text.toString();
	}

	/** Opens the passcode screen an activity started and types the digits on its keypad **/
	private static PasscodeLockActivity lock(Intent intent, String digits) {
		PasscodeLockActivity lock = Robolectric.buildActivity(PasscodeLockActivity.class, intent).setup().get();
		type(lock, digits);
		return lock;
	}

	/** Presses the keypad's digit buttons **/
	private static void type(Activity lock, String digits) {
		for (char c : digits.toCharArray()) {
			// Each character must be a digit 0 to 9, since its distance from '0' indexes PINS.
			lock.findViewById(PINS[c - '0']).performClick();
		}
	}

	/** Stores a passcode as PasscodeLockActivity leaves it, with failed tries **/
	private static void storePasscode(String code, int failures, long lastFailure) {
		// pkhash holds getMD5HashKey of the code, pfa the failure count and plfat the time of the
		// last failure in milliseconds, as lockoutAfter writes it from System.currentTimeMillis.
		prefs().edit().putBoolean("passcode_settings_toggle", true).putString("pkhash", Utilities.getMD5HashKey(code))
				.putInt("pfa", failures).putLong("plfat", lastFailure).commit();
	}

	/** The latest toast's text, then forgets it **/
	private static String toast() {
		String text = ShadowToast.getTextOfLatestToast();
		// Reset so a later check cannot see an older toast.
		ShadowToast.reset();
		return text;
	}

	/** The latest dialog's message, or null **/
	private static String alert() {
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when no dialog was shown since the last reset; lockoutAfter relies on this to
		// report no lockout.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** Presses the latest dialog's positive button **/
	private static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title a preference shows **/
	private static String title(PreferenceActivity screen, String key) {
		return screen.findPreference(key).getTitle().toString();
	}

	/** The app's SBPrefs file **/
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SBPrefs", 0);
	}

	/** Sets the account's row in the stand-in's accounts.txt **/
	private static void account(String password, String status) throws Exception {
		// Rewrites the accounts file in the test data folder with one line: email, password, name,
		// user id 1001, status and an allocation of 1073741824 bytes, which Settings shows as 1.00
		// GB.
		Files.writeString(new File(data, "accounts.txt").toPath(),
				EMAIL + "|" + password + "|Sample User|1001|" + status + "|1073741824\n");
	}

	/** Saves the main list's entry as a cached and an offline file, rows and bytes **/
	private static DataManagementFileDEM keepLocally(SyncActionBarActivity screen, String name) throws Exception {
		// The entry is picked by its index among the names the main list shows.
		DataManagementFileDEM dem = (DataManagementFileDEM) ((ListView) screen.findViewById(R.id.file_list)).getAdapter()
				.getItem(MainScreenTest.names(screen).indexOf(name));
		DatabaseUtils db = new DatabaseUtils(screen);
		db.saveFileDetailsToCacheTable(dem);
		// The offline row is saved with state COMPLETE, like a finished download.
		db.saveFileDetailsToOfflineTable(dem, Constants.DOWNLOAD_STATE.COMPLETE.getValue(), "");
		for (String path : new String[] { Utilities.getCacheFilePath(dem), Utilities.getOfflineFilePath(dem) }) {
			new File(path).getParentFile().mkdirs();
			// Parent folders are created first so real files exist at both paths for later
			// existence checks.
			Files.writeString(new File(path).toPath(), "kept on the device");
		}
		return dem;
	}

	/** The class of the next screen started **/
	private static String startedClass() {
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void settingsShowAccountSpaceAndCacheAndClearCache() throws Exception {
		DataManagementFileDEM readme = keepLocally(startMain(), "readme.txt");
		SettingsActivity screen = openSettings();
		assertEquals(EMAIL, summary(screen, "sync_user_name"));
		assertEquals("v1.2.8", summary(screen, "sync_app_version"));
		// The cache holds only readme.txt's 79 bytes; the used space comes from the server later,
		// hence the wait before checking it.
		assertEquals("79.00 Bytes in cache", summary(screen, "sync_app_cache"));
		waitFor(() -> summary(screen, "sync_used_space") != null);
		assertEquals("217.00 Bytes of 1.00 GB used", summary(screen, "sync_used_space"));

		click(screen, "sync_clear_cache");
		// Clearing the cache removes the cache file and its row but keeps the offline copy.
		assertFalse(new File(Utilities.getCacheFilePath(readme)).exists());
		assertFalse(new DatabaseUtils(screen).isFileExistsinCacheTable(readme, false));
		assertEquals("0.00 Bytes in cache", summary(screen, "sync_app_cache"));
		assertEquals(screen.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Utilities.getOfflineFilePath(readme)).exists());

		click(screen, "sync_contact_support");
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("SyncBlaze Cloud v1.2.8 support", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		click(screen, "sync_write_review");
		Intent review = nextStarted();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("market://details?id=com.mimevex.syncblaze", review.getDataString());
	}

	@Test
	public void accountDetailsAreReadPastAWronglyTypedValue() throws Exception {
		// bkmarkCount holds a string where the other fields hold numbers; the remaining fields
		// must still be read, with totlaUsage giving the used space of 217.
		AccountDetailsDEM account = new AccountDetailsDEM(
				new JSONObject("{\"bkmarkCount\":\"none\",\"totlaUsage\":217,\"allocatedSpace\":1024,\"uiSavedStatus\":1}"));
		assertEquals(217, account.getTotalUsedspace());
		assertEquals(1024, account.getSpaceAllocatedForUser());
		assertEquals(1, account.getUISavedStatus());
	}

	@Test
	public void serverStatusesCloseSettings() throws Exception {
		// 202: the password changed on the server, so the stored session no longer signs
		startMain();
		// A different password in the accounts file no longer matches the stored session, so
		// Settings closes and, back on the main screen, login starts.
		account("changed", "active");
		openSettings();
		waitFor(settings.get()::isFinishing);
		back(main, settings.get());
		assertEquals(LoginActivity.class.getName(), startedClass());
		assertTrue(main.get().isFinishing());

		for (String status : new String[] { "215", "217", "218" }) {
			// Each status needs a fresh process, since the previous round left Settings finished
			// and login started.
			freshProcess();
			DataManagementFileDEM readme = keepLocally(startMain(), "readme.txt");
			account(PASSWORD, status);
			openSettings();
			Intent login = nextStarted();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// activationStatus is 2 for 218 and 0 for 215 and 217.
			assertEquals(status.equals("218") ? 2 : 0, login.getIntExtra("activationStatus", -1));
			assertTrue(settings.get().isFinishing());
			// Only 218 also wipes local data: the offline copy and the stored email go, while 215
			// and 217 keep both.
			assertEquals(status.equals("218"), !new File(Utilities.getOfflineFilePath(readme)).exists());
			assertEquals(status.equals("218"), prefs().getString("EmailID", null) == null);
		}
	}

	@Test
	public void logoutRemovesLocalDataAndShowsLogin() throws Exception {
		DataManagementFileDEM readme = keepLocally(startMain(), "readme.txt");
		click(openSettings(), "sync_logout");
		assertEquals(settings.get().getString(R.string.logout_alert), alert());
		pressOk();
		waitFor(settings.get()::isFinishing);
		// Logout removes the cache and offline folders, their table rows, the stored email and the
		// logged-in session state.
		assertFalse(new File(Utilities.getCacheFolderPath()).exists());
		assertFalse(new File(Utilities.getOfflineFolderPath()).exists());
		DatabaseUtils db = new DatabaseUtils(settings.get());
		assertFalse(db.isFileExistsinCacheTable(readme, false));
		assertFalse(db.isFileExistsinOfflineTable(readme, false));
		assertNull(prefs().getString("EmailID", null));
		assertFalse(SessionState.getSessionState().isLoggedIn());
		// Once the result reaches it, the main screen finishes and starts login.
		back(main, settings.get());
		assertEquals(LoginActivity.class.getName(), startedClass());
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void passcodeIsSetTwiceTypedFromPasscodeSettings() {
		ActivityController<PasscodeLockSettingsActivity> options = passcodeSettings(null);
		PasscodeLockSettingsActivity screen = options.get();
		assertEquals(screen.getString(R.string.passcode_settings_toggle_on), title(screen, "passcode_settings_toggle"));
		assertFalse(screen.findPreference("passcode_settings_change").isEnabled());
		assertFalse(screen.findPreference("passcode_settings_erase_data").isEnabled());

		click(screen, "passcode_settings_toggle");
		// Setting asks for the code twice: 1234 then 1235 mismatch, show an error and leave the
		// screen open; 4321 twice then succeeds and its MD5 hash is stored.
		PasscodeLockActivity lock = lock(started(options), "12341235");
		assertEquals(lock.getString(R.string.passcode_error_mismatch), toast());
		assertFalse(lock.isFinishing());
		type(lock, "43214321");
		assertTrue(lock.isFinishing());
		back(options, lock);
		assertEquals(screen.getString(R.string.passcode_settings_toggle_off), title(screen, "passcode_settings_toggle"));
		assertTrue(screen.findPreference("passcode_settings_change").isEnabled());
		assertTrue(screen.findPreference("passcode_settings_erase_data").isEnabled());
		assertEquals(Utilities.getMD5HashKey("4321"), prefs().getString("pkhash", null));

		screen.finish();
		back(settings, screen);
		// Returning to Settings shows the lock checkbox checked and asks for no code just after it
		// was set.
		assertTrue(((CheckBoxPreference) settings.get().findPreference("settings_passcode_lock")).isChecked());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void resumeAsksForPasscodeOnMainScreenAndSettings() {
		storePasscode("1234", 0, 0);
		startMain();
		// 1111 is rejected with an error and 1234 then unlocks; a success leaves the failure count
		// pfa at 0.
		PasscodeLockActivity lock = lock(started(main), "1111");
		assertEquals(lock.getString(R.string.passcode_error), toast());
		type(lock, "1234");
		assertTrue(lock.isFinishing());
		back(main, lock);
		assertEquals(0, prefs().getInt("pfa", -1));

		// Settings opened from the main screen, and the way back, do not ask
		openSettings();
		// A pause and resume of Settings itself does ask for the code.
		settings.pause().resume();
		back(settings, lock(started(settings), "1234"));
		settings.get().finish();
		back(main, settings.get());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A plain pause and resume of the main screen asks again.
		main.pause().resume();
		assertEquals(PasscodeLockActivity.class.getName(), startedClass());
	}

	@Test
	public void passcodeIsChangedAndTurnedOffWithTheCode() {
		ActivityController<PasscodeLockSettingsActivity> options = passcodeSettings("1234");
		PasscodeLockSettingsActivity screen = options.get();
		click(screen, "passcode_settings_change");
		ActivityController<PasscodeLockActivity> change = Robolectric.buildActivity(PasscodeLockActivity.class, started(options)).setup();
		PasscodeLockActivity lock = change.get();
		// Change first asks for the current code, so 0000 is rejected.
		type(lock, "0000");
		assertEquals(lock.getString(R.string.passcode_error), toast());
		// Turning the device keeps the digits typed so far, shown and counted
		type(lock, "12");
		// A landscape configuration change recreates the screen after 12 was typed; digit field 2
		// still shows the 2.
		Configuration turned = new Configuration(lock.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		change.configurationChange(turned);
		assertEquals("2", ((EditText) lock.findViewById(R.id.passcode_lock_digit_2)).getText().toString());
		// 34 completes the current code 1234 with the 12 typed before the turn, then 5678 twice
		// sets the new code.
		type(lock, "3456785678");
		assertTrue(lock.isFinishing());
		back(options, lock);
		// Coming back, the passcode settings ask for no code
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The first click checks erase data without a code; the second, to uncheck it, starts the
		// lock screen.
		click(screen, "passcode_settings_erase_data");
		assertTrue(prefs().getBoolean("passcode_settings_erase_data", false));
		click(screen, "passcode_settings_erase_data");
		// The new code unchecks it, the old no longer
		lock = lock(started(options), "1234");
		assertEquals(lock.getString(R.string.passcode_error), toast());
		type(lock, "5678");
		back(options, lock);
		assertFalse(((CheckBoxPreference) screen.findPreference("passcode_settings_erase_data")).isChecked());
		assertFalse(prefs().getBoolean("passcode_settings_erase_data", true));

		// Turning the lock off asks for 5678, then disables change and clears the toggle.
		click(screen, "passcode_settings_toggle");
		back(options, lock(started(options), "5678"));
		assertEquals(screen.getString(R.string.passcode_settings_toggle_on), title(screen, "passcode_settings_toggle"));
		assertFalse(screen.findPreference("passcode_settings_change").isEnabled());
		assertFalse(prefs().getBoolean("passcode_settings_toggle", true));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Turned on again, nor
		click(screen, "passcode_settings_toggle");
		// Turning it on again means setting a code, typed twice as 1111 and 1111, and nothing
		// further is asked afterwards.
		back(options, lock(started(options), "11111111"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void tenWrongCodesLockOutForTenMinutes() {
		storePasscode("1234", 0, 0);
		startMain();
		// 36 zeros are nine wrong tries of four digits, leaving pfa at 9 and no alert; the tenth
		// try shows the ten-minute lockout and OK starts the home screen.
		PasscodeLockActivity lock = lock(started(main), "000000000000000000000000000000000000");
		assertEquals(9, prefs().getInt("pfa", 0));
		assertNull(alert());
		type(lock, "0000");
		assertEquals(lock.getString(R.string.passcode_lockout_msg_moremins, 10), alert());
		pressOk();
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void tenWrongCodesWithEraseDataWipeAndShowLogin() throws Exception {
		ActivityController<PasscodeLockSettingsActivity> options = passcodeSettings("1234");
		DataManagementFileDEM readme = keepLocally(main.get(), "readme.txt");
		click(options.get(), "passcode_settings_erase_data");
		options.pause().resume();
		// 40 zeros are ten wrong tries; with erase data on, the tenth logs out instead of locking
		// out.
		PasscodeLockActivity lock = lock(started(options), "0000000000000000000000000000000000000000");
		assertEquals(lock.getString(R.string.passcode_logout_max_failure), alert());
		pressOk();
		assertFalse(new File(Utilities.getOfflineFilePath(readme)).exists());
		assertNull(prefs().getString("EmailID", null));
		Intent home = nextStarted();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Results are passed down the stack, from the lock screen to the main screen, which then
		// finishes.
		back(options, lock);
		back(settings, options.get());
		back(main, settings.get());
		assertTrue(main.get().isFinishing());
		Robolectric.buildActivity(HomeActivity.class, home).setup();
		// After the wipe, HomeActivity starts login.
		assertEquals(LoginActivity.class.getName(), startedClass());
	}

	/** The lockout message the passcode screen shows as the main screen asks, ten failures some time ago **/
	private String lockoutAfter(long millisAgo) throws Exception {
		freshProcess();
		// Stores ten failures with the last one millisAgo in the past.
		storePasscode("1234", 10, System.currentTimeMillis() - millisAgo);
		startMain();
		// Dialogs from earlier rounds are dropped so alert sees only this one.
		ShadowDialog.reset();
		// Typing nothing lets the lock screen show whatever lockout it applies on start.
		lock(started(main), "");
		return alert();
	}

	@Test
	public void lockoutCountsDownTenMinutesThenEnds() throws Exception {
		// 330000 ms is 5.5 minutes, leaving 4.5 of the ten, shown as 5 minutes; 570000 ms leaves
		// 0.5, shown as 1 minute; 610000 ms is past ten minutes, so no alert shows and pfa is
		// reset to 0.
		assertEquals("Too many failed attempts. Try again in 5 minutes.", lockoutAfter(330000));
		assertEquals("Too many failed attempts. Try again in 1 minute.", lockoutAfter(570000));
		assertNull(lockoutAfter(610000));
		assertEquals(0, prefs().getInt("pfa", -1));
	}
}
