/*
 * Drives the main screen through Robolectric to check that files marked offline are downloaded
 * into the offline folder, recorded in the database, listed on the Offline Files tab, unmarked,
 * moved with a renamed folder and refreshed by the updater service. The static helpers build on
 * one another: markOffline picks the popup action and then polls recorded, so a test waits for the
 * background download rather than the click. offlineTab waits for the tab's heading before listed
 * reads the tab's adapter. The tests combine these helpers with those of FileActionsTest and
 * MainScreenTest.
 */
package com.mimevex.syncblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.syncblaze.activities.SyncActionBarActivity;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.entities.OfflineFileDEM;
import com.mimevex.syncblaze.services.OfflineFileUpdaterService;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.FileDownloader;
import com.mimevex.syncblaze.utils.Utilities;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Offline files: mark and unmark, the Offline Files tab and the update of offline files. */
public class OfflineFilesTest extends AppTest {

	static File offline(String path) {
		// Maps a path relative to the synced root to where its offline copy lands;
		// offline("Docs/notes.txt") gives the offline folder path, then the root folder name, then
		// Docs/notes.txt.
		return new File(Utilities.getOfflineFolderPath() + "Zukmo Sync Folder/" + path);
	}

	/** Names of the offline rows whose download finished, sorted **/
	static List<String> recorded(SyncActionBarActivity main) {
		List<String> names = new ArrayList<String>();
		for (OfflineFileDEM file : new DatabaseUtils(main).getAllOfflineFilesList()) {
			// Rows still downloading or in any other state are skipped, so a name appears only
			// after its download finished; polling this list is how the tests know a download is
			// done.
			if (file.getFileDownloadStatus() == Constants.DOWNLOAD_STATE.COMPLETE.getValue()) {
				names.add(file.getFileName());
			}
		}
		// Sorted so assertions can compare against a fixed alphabetical list whatever order the
		// database returns.
		Collections.sort(names);
		return names;
	}

	/** Marks the named row offline from its popup and waits for the download to be recorded **/
	static void markOffline(SyncActionBarActivity main, String name) {
		FileActionsTest.choose(main, name, "markoffline");
		// choose returns once the action is picked while the download runs in the background, so
		// the test waits until the row reaches COMPLETE.
		waitFor(() -> recorded(main).contains(name));
	}

	/** Shows the Offline Files tab **/
	static void offlineTab(SyncActionBarActivity main) {
		// Tab index 2 is the Offline Files tab here; the wait on the screen title keeps callers
		// from reading the list before the tab has switched.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(2));
		waitFor(() -> main.getString(R.string.offline_files_heading).equals(MainScreenTest.title(main)));
	}

	/** Names the Offline Files tab lists, sorted **/
	static List<String> listed(SyncActionBarActivity main) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) main.findViewById(R.id.file_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The tab's adapter holds OfflineFileDEM rows, unlike the main list, so each item is
			// cast to that type.
			names.add(((OfflineFileDEM) list.getAdapter().getItem(i)).getFileName());
		}
		Collections.sort(names);
		return names;
	}

	static String status(SyncActionBarActivity main) {
		return ((TextView) main.findViewById(R.id.txt_favorites_status)).getText().toString();
	}

	@Test
	public void markFromPopupAndLongPressListsInOfflineTab() {
		SyncActionBarActivity main = MainScreenTest.openMain();
		markOffline(main, "readme.txt");
		assertTrue(offline("readme.txt").isFile());
		// Once a file is offline, its popup offers unmarkoffline in place of the mark action.
		assertEquals(Arrays.asList("share", "unmarkoffline", "delete", "rename"), FileActionsTest.items(FileActionsTest.popup(main, "readme.txt")));

		MainScreenTest.open(main, "Docs", "Old", "notes.txt", "todo.txt");
		// Item 1 of the long-press menu marks the file offline, as the following check shows the
		// menu then offers unmark.
		shadowOf(FileActionsTest.contextMenu(main, "notes.txt")).clickOnItem(1);
		waitFor(() -> recorded(main).contains("notes.txt"));
		// Files inside folders keep their folder path below the offline root.
		assertTrue(offline("Docs/notes.txt").isFile());
		assertTrue(FileActionsTest.titles(FileActionsTest.contextMenu(main, "notes.txt")).contains(main.getString(R.string.unmarkoffline)));

		offlineTab(main);
		assertEquals(Arrays.asList("notes.txt", "readme.txt"), listed(main));
		View row = FileActionsTest.shown(main, "readme.txt");
		String info = ((TextView) row.findViewById(R.id.file_info)).getText().toString();
		// The row info starts with the formatted size, 79 bytes shown as 79.00 Bytes, and ends
		// with a relative time.
		assertTrue(info, info.startsWith("79.00 Bytes") && info.endsWith("ago"));
		ImageView icon = (ImageView) row.findViewById(R.id.file_type_icon);
		assertEquals(R.drawable.file_text, shadowOf(icon.getDrawable()).getCreatedFromResId());
		row.performClick();
		// A row click on this tab opens the local offline copy as text/plain.
		FileActionsTest.opened(offline("readme.txt"), "text/plain");
	}

	@Test
	public void unmarkFromRowAndOfflineTabKeepsCachedCopy() throws Exception {
		SyncActionBarActivity main = MainScreenTest.openMain();
		markOffline(main, "readme.txt");
		FileActionsTest.choose(main, "readme.txt", "unmarkoffline");
		// Unmarking removes the offline copy and its record but leaves the cached copy.
		assertFalse(offline("readme.txt").exists());
		assertTrue(FileActionsTest.cached("readme.txt").isFile());
		assertTrue(recorded(main).isEmpty());

		markOffline(main, "readme.txt");
		// With the cached copy gone, the final check shows that deleting from the tab leaves a
		// cached file matching the server's content.
		FileActionsTest.cached("readme.txt").delete();
		offlineTab(main);
		assertEquals(Arrays.asList("readme.txt"), listed(main));
		assertTrue(main.findViewById(R.id.favorite_empty_list).getVisibility() != View.VISIBLE);
		FileActionsTest.choose(main, "readme.txt", "delete");
		assertEquals(Arrays.asList(), listed(main));
		assertTrue(shows(main.findViewById(R.id.favorite_empty_list), main.getString(R.string.no_offline_files)));
		// With no offline rows left, the refresh button is disabled.
		assertFalse(main.findViewById(R.id.btn_favorites_refresh).isEnabled());
		assertFalse(offline("readme.txt").exists());
		assertEquals(FileActionsTest.text(FileActionsTest.store("user@example.com/readme.txt")),
				FileActionsTest.text(FileActionsTest.cached("readme.txt")));
	}

	@Test
	public void updateKeepsCurrentFetchesChangedAndDropsDeleted() throws Exception {
		SyncActionBarActivity main = MainScreenTest.openMain();
		MainScreenTest.open(main, "Docs", "Old", "notes.txt", "todo.txt");
		markOffline(main, "notes.txt");
		markOffline(main, "todo.txt");
		main.onBackPressed();
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Docs", "Photos", "readme.txt")));
		markOffline(main, "readme.txt");
		// A fixed old modification time on the unchanged file lets the test see afterwards whether
		// the update rewrote it.
		offline("readme.txt").setLastModified(1000000000000L);
		Files.write(FileActionsTest.store("user@example.com/Docs/notes.txt").toPath(), "changed on the server".getBytes());
		FileActionsTest.store("user@example.com/Docs/todo.txt").delete();
		// Earlier starts are cleared so the next started service is the one the tab starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		offlineTab(main);
		assertEquals(main.getString(R.string.fav_check_latest_file_ver), status(main));
		assertFalse(main.findViewById(R.id.btn_favorites_refresh).isEnabled());
		// Robolectric records the service start without running it, so the test builds and starts
		// OfflineFileUpdaterService itself with the same intent.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(OfflineFileUpdaterService.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(OfflineFileUpdaterService.class, update).create().startCommand(0, 1);
		waitFor(() -> main.getString(R.string.fav_files_uptodate).equals(status(main)));
		assertTrue(main.findViewById(R.id.btn_favorites_refresh).isEnabled());

		// The unchanged file keeps its set time, so it was not downloaded again.
		assertEquals(1000000000000L, offline("readme.txt").lastModified());
		assertEquals("changed on the server", FileActionsTest.text(offline("Docs/notes.txt")));
		assertFalse(offline("Docs/todo.txt").exists());
		assertEquals(Arrays.asList("notes.txt", "readme.txt"), recorded(main));

		// Refresh starts the same check and service again.
		main.findViewById(R.id.btn_favorites_refresh).performClick();
		assertEquals(main.getString(R.string.fav_check_latest_file_ver), status(main));
		assertEquals(OfflineFileUpdaterService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void tabletPaneMarksAndUnmarks() {
		SyncActionBarActivity main = MainScreenTest.openMain();
		MainScreenTest.row(main, "readme.txt").performClick();
		waitFor(() -> main.findViewById(R.id.btnMarkOffline) != null);
		main.findViewById(R.id.btnMarkOffline).performClick();
		// The buttons swap at once, before the download is recorded, which is why the wait
		// follows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnUnMarkOffline).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btnMarkOffline).getVisibility());
		waitFor(() -> recorded(main).contains("readme.txt"));
		assertTrue(offline("readme.txt").isFile());

		MainScreenTest.row(main, "readme.txt").performClick();
		waitFor(() -> main.findViewById(R.id.btnUnMarkOffline) != null
				&& main.findViewById(R.id.btnUnMarkOffline).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.btnUnMarkOffline).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnMarkOffline).getVisibility());
		assertTrue(recorded(main).isEmpty());
		// As with the popup, unmarking from the pane keeps the cached copy.
		assertTrue(FileActionsTest.cached("readme.txt").isFile());
	}

	@Test
	public void cancelledDownloadAndCheckWithoutNetworkKeepTheOfflineCopy() throws Exception {
		SyncActionBarActivity main = MainScreenTest.openMain();
		markOffline(main, "readme.txt");
		String kept = FileActionsTest.text(offline("readme.txt"));
		Files.write(FileActionsTest.store("user@example.com/readme.txt").toPath(), "changed on the server".getBytes());

		// Only one offline row exists at this point, so index 0 is readme.txt.
		DataManagementFileDEM file = new DatabaseUtils(main).getAllOfflineFilesList().get(0).getSyncFileDem();
		file.setIsOffline(true);
		// The anonymous subclass calls cancel before doInBackground, so the download starts
		// already cancelled; an empty map and the unchanged text and record show it wrote nothing
		// despite the server change.
		var cancelled = new FileDownloader(main) {
			Map<Integer, String> run() {
				cancel(true);
				return doInBackground();
			}
		};
		cancelled.setSyncFileDEM(file);
		assertTrue(cancelled.run().isEmpty());
		assertEquals(kept, FileActionsTest.text(offline("readme.txt")));
		assertEquals(Arrays.asList("readme.txt"), recorded(main));

		// Pointing the API at port 1 makes requests fail, so opening the row falls back to the
		// offline copy; Constants.init restores the URL for later tests.
		Constants.API_URL = Constants.API_URL.replace(":" + server.getPort() + "/", ":1/");
		MainScreenTest.row(main, "readme.txt").performClick();
		FileActionsTest.opened(offline("readme.txt"), "text/plain");
		assertEquals(Arrays.asList("readme.txt"), recorded(main));
		Constants.init();
	}

	@Test
	public void renamedFolderKeepsItsOfflineFilesAndTheirNewDetails() throws Exception {
		SyncActionBarActivity main = MainScreenTest.openMain();
		MainScreenTest.open(main, "Docs", "Old", "notes.txt", "todo.txt");
		markOffline(main, "notes.txt");
		MainScreenTest.open(main, "Old", "draft-2013.txt");
		markOffline(main, "draft-2013.txt");
		main.onBackPressed();
		main.onBackPressed();
		// Renaming Docs to Papers carries the offline files under it, including the nested Old
		// folder.
		FileActionsTest.choose(main, "Docs", "rename");
		FileActionsTest.confirm("Papers");
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Papers", "Photos", "readme.txt")));
		assertTrue(offline("Papers/Old/draft-2013.txt").isFile());

		MainScreenTest.open(main, "Papers", "Old", "notes.txt", "todo.txt");
		MainScreenTest.open(main, "Old", "draft-2013.txt");
		assertTrue(FileActionsTest.items(FileActionsTest.popup(main, "draft-2013.txt")).contains("unmarkoffline"));
		main.onBackPressed();
		// notes.txt changes on the server after the rename, so opening it checks the download goes
		// through the new path.
		Files.write(FileActionsTest.store("user@example.com/Papers/notes.txt").toPath(), "changed on the server".getBytes());
		MainScreenTest.row(main, "notes.txt").performClick();
		FileActionsTest.opened(offline("Papers/notes.txt"), "text/plain");
		for (OfflineFileDEM offline : new DatabaseUtils(main).getAllOfflineFilesList()) {
			// The new text "changed on the server" is 21 bytes, so the notes.txt row now records
			// 21 while draft-2013.txt keeps 33; the delta of 0 demands exact sizes.
			assertEquals(offline.getFileName().equals("notes.txt") ? 21 : 33, offline.getFileSize(), 0);
		}
	}
}
