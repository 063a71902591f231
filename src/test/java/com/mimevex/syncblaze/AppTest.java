package com.mimevex.syncblaze;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.Utilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.StubServer;

/**
 * Runs each test class (and the start, StartApp) against its own stand-in server, each test on a fresh
 * copy of stubs/sample-data, with external storage mounted and the app's process-wide state reset as a new
 * process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static final String EMAIL = "user@example.com";
	protected static final String PASSWORD = "secret123";

	protected static StubServer server = null;
	protected static File data = null;

	@BeforeClass
	public static void startServer() throws Exception {
		data = Files.createTempDirectory("stub-data").toFile();
		freshData();
		server = StubServer.start(0, data);
		TestApplication.serverPort = server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		TestApplication.serverPort = 0;
	}

	/** Lays the stand-in's data anew from stubs/sample-data **/
	public static void freshData() throws Exception {
		try (Stream<Path> paths = Files.walk(data.toPath())) {
			paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(data.toPath())).forEach(p -> p.toFile().delete());
		}
		Path from = new File("stubs/sample-data").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				if (!p.equals(from)) {
					Files.copy(p, data.toPath().resolve(from.relativize(p).toString()));
				}
			}
		}
	}

	@Before
	public void freshProcess() throws Exception {
		freshData();
		reset(SessionState.class, "instance");
		reset(DatabaseUtils.class, "dbUtils");
		reset(DatabaseUtils.class, "contxt");
		reset(LocalBroadcastManager.class, "mInstance");
		FileSystemManager.PATH_TO_SD_CARD = Environment.getExternalStorageDirectory().getPath();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
	}

	@After
	public void endProcess() throws Exception {
		reset(org.acra.ACRA.class, "mApplication");
	}

	protected static void reset(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Stores a session in SBPrefs as a log-in through LoginActivity leaves it **/
	protected static void storeSession(String email, String password, int userID) {
		String md5 = Utilities.getMD5HashKey(Utilities.getMD5HashKey(password));
		RuntimeEnvironment.getApplication().getSharedPreferences("SBPrefs", 0).edit()
				.putString("EmailID", email).putString("MD5Password", md5)
				.putString("LoginTime", Long.toString(Utilities.getCurrentGMTTime()))
				.putString("UserID", Integer.toString(userID)).putString("UserName", "Sample User").commit();
	}

	/** Runs the main looper until the condition holds, as the app's requests answer in the background **/
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Whether the view or one of its children is a TextView showing the text **/
	protected static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.getVisibility() == View.VISIBLE;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The next activity the app started, waiting for it **/
	protected static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
