package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mimevex.syncblaze.AppTest;
import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts SyncBlaze Cloud on Robolectric, the host that stands for the phone, as the launcher does:
 * the stand-in server runs on a copy of stubs/sample-data and the app's process starts with SBPrefs
 * pointing at it (AppTest). It waits out the splash, prints which screen shows and writes a PNG of
 * it to target/screen.png. With -Dlogin=e-mail:password it signs in on the login screen first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = follow(Robolectric.buildActivity(HomeActivity.class, launch).setup().get());
		String login = System.getProperty("login");
		if (login != null && login.contains(":")) {
			((EditText) screen.findViewById(R.id.email)).setText(login.substring(0, login.indexOf(':')));
			((EditText) screen.findViewById(R.id.password)).setText(login.substring(login.indexOf(':') + 1));
			screen.findViewById(R.id.login).performClick();
			screen = follow(screen);
		}
		settle(3000);
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		System.out.println("PNG: " + png.getAbsolutePath());
	}

	/** Waits up to 20 s for the screen to start another one, and shows that one **/
	private static Activity follow(Activity screen) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			settle(50);
			next = shadowOf(screen).getNextStartedActivity();
		}
		if (next == null) {
			return screen;
		}
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** Lets the main looper run the app's answers for the given time **/
	private static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
