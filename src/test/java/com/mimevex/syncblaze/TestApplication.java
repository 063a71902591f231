package com.mimevex.syncblaze;

/**
 * The app as the host starts it, with the stand-in server's address already stored in SBPrefs, as
 * a device that was pointed at it keeps it; SyncApplication then reads it at start.
 */
public class TestApplication extends SyncApplication {

	/** Port of the running stand-in server, 0 when none runs **/
	public static int serverPort = 0;

	@Override
	public void onCreate() {
		if (serverPort > 0) {
			getSharedPreferences("SBPrefs", 0).edit().putString("ServerName", "localhost")
					.putString("PortNumber", Integer.toString(serverPort)).commit();
		}
		super.onCreate();
	}
}
