/*
 * Tests the upload features end to end against the test server. Helpers build the activities
 * Robolectric does not launch, hand picker results back as Android would, and run
 * FileUploadService from runService(). They also read the Uploads list through its adapter, along
 * with the notification and the files the server stored. A typical test writes files to external
 * storage, opens the Uploads tab, ticks files, picks a folder, and returns the picker's result to
 * the main screen. It then runs the service and waits for the list and the server's store to
 * change. Some tests hold the server's or the database's lock, or pass uploads through the
 * throttling Relay, to stop an upload at a chosen point.
 */
package com.mimevex.syncblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevex.syncblaze.activities.FileUploadActivity;
import com.mimevex.syncblaze.activities.FolderPickerActivity;
import com.mimevex.syncblaze.activities.LoginActivity;
import com.mimevex.syncblaze.activities.MediaUploadActivity;
import com.mimevex.syncblaze.activities.SyncActionBarActivity;
import com.mimevex.syncblaze.services.FileUploadService;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.FileSystemManager;
import com.mimevex.syncblaze.utils.SessionState;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MediaStoreProvider;

/** Uploads: the Uploads tab, the file and media pickers, the folder picker, the upload service, its receivers, sharing into the app. */
public class UploadsTest extends AppTest {

	/**
	 * This is what uploads() returns when nothing is queued or recent: the header row's text, then
	 * the empty-list line.
	 */
	private static final String EMPTY = "Recent uploads|No recent uploads.";
	/**
	 * One controller per test, shared by every runService call. It is null until the first run and
	 * again after restart().
	 */
	private ServiceController<FileUploadService> service = null;

	/** Writes a file on external storage **/
	static File put(String path, String text) throws Exception {
		// Paths are relative to the top of external storage, which is the folder
		// FileUploadActivity opens on. mkdirs creates any parent folder, such as Music for
		// "Music/song.mp3".
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The text of a file in the user's store on the server, or null **/
	static String stored(String path) {
		try {
			// The server's data folder keeps each user's files under files/<email>/. A missing
			// path or a folder gives null, which tests use to show that nothing arrived.
			File file = new File(data, "files/" + EMAIL + "/" + path);
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Plays Android's part: one service instance answers binds and runs each recorded start **/
	void runService() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is created once, so binds and starts reach the same instance. Its binder is
		// registered so that every bind to FileUploadService gets it.
		if (service == null) {
			service = Robolectric.buildService(FileUploadService.class).create();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileUploadService.class),
					service.get().onBind(null));
		}
		// This drains every start recorded so far, in order, each with flags 0 and start id 1.
		// Starts recorded after the loop wait for the next call.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			service.withIntent(i).startCommand(0, 1);
		}
	}

	/** The main screen on its Uploads tab, the service it starts running **/
	SyncActionBarActivity uploadsTab() {
		// The service is run before the tab is selected, so it exists by the time the tab binds to
		// it.
		SyncActionBarActivity main = MainScreenTest.openMain();
		runService();
		// Index 3 is the fourth tab, Uploads. Idling the main looper runs the work that selecting
		// the tab posted.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		// the tab binds to the service: Robolectric records the bind as a start, which Android doesn't run
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
		return main;
	}

	/** The first text a view shows: a row's file name, the header or the empty-list line **/
	static String text(View view) {
		// The search is depth-first. A TextView gives its own text, and a group gives its first
		// descendant text. Any other leaf gives null, so a row with an icon before its name still
		// yields the name.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = text(((ViewGroup) view).getChildAt(i));
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/** The rows of a list or grid, as its adapter builds them **/
	static List<View> rows(Activity screen, int listId) {
		List<View> rows = new ArrayList<View>();
		AbsListView list = (AbsListView) screen.findViewById(listId);
		// getView is called with a null convertView, so each row is built fresh from the adapter's
		// current data, whether or not it is on screen. A list with no adapter gives an empty
		// list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	static List<String> names(Activity screen, int listId) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(screen, listId)) {
			names.add(text(row));
		}
		return names;
	}

	static View row(Activity screen, int listId, String name) {
		// An unknown name makes indexOf return -1, so get throws and the test fails instead of
		// clicking another row. With duplicate names the first row is used.
		return rows(screen, listId).get(names(screen, listId).indexOf(name));
	}

	/** The Uploads list's rows, joined by | **/
	static String uploads(Activity main) {
		// The "Recent uploads" header is a row as well. Waiting uploads come before it and
		// finished ones after, so "report.txt|Recent uploads|No recent uploads." means one waiting
		// upload and none finished.
		return String.join("|", names(main, R.id.file_recent_upload_list));
	}

	static String info(Activity main, String name) {
		// file_info is the row's status line, such as "Waiting to upload", or the size and age of
		// a finished upload.
		return text(row(main, R.id.file_recent_upload_list, name).findViewById(R.id.file_info));
	}

	/** The progress the upload row shows, -1 without a bar **/
	static int progress(Activity main, String name) {
		ProgressBar bar = (ProgressBar) row(main, R.id.file_recent_upload_list, name).findViewById(R.id.file_list_progressbar);
		// A bar that is not visible gives -1, so waits such as progress > 0 stay false for rows
		// that are not uploading.
		return bar.getVisibility() == View.VISIBLE ? bar.getProgress() : -1;
	}

	/** The upload notification's title and text, or "" **/
	static String notice() {
		Context app = RuntimeEnvironment.getApplication();
		// Notification id 0 is read. A missing notification gives "", so notice().isEmpty() means
		// no upload notification is shown.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		return n == null ? "" : shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText();
	}

	/** Opens FileUploadActivity from the Uploads tab and ticks the named files of external storage's top folder **/
	static FileUploadActivity pickFiles(SyncActionBarActivity main, String... names) {
		// The button starts FileUploadActivity. Robolectric does not launch it, so it is built
		// from the started intent.
		main.findViewById(R.id.btn_upload_files).performClick();
		FileUploadActivity files = Robolectric.buildActivity(FileUploadActivity.class, nextStarted()).setup().get();
		for (String name : names) {
			// Clicking a file row ticks it. Only names in the folder open when the picker starts
			// can be found.
			row(files, R.id.sdcard_file_list, name).performClick();
		}
		return files;
	}

	/** Opens the named folders in a FolderPickerActivity built for the intent, then presses OK **/
	static FolderPickerActivity chooseFolder(Intent intent, String... path) {
		return chooseFolder(Robolectric.buildActivity(FolderPickerActivity.class, intent).setup().get(), path);
	}

	/** Opens the named folders in the picker on screen, then presses OK **/
	static FolderPickerActivity chooseFolder(FolderPickerActivity picker, String... path) {
		for (String folder : path) {
			// Folder rows load from the server in the background, so each name is waited for.
			// Clicking a folder opens it and replaces the list with its subfolders.
			waitFor(() -> names(picker, R.id.folder_list).contains(folder));
			row(picker, R.id.folder_list, folder).performClick();
		}
		// OK may stay disabled until the current folder has loaded, so it is waited for before the
		// press.
		waitFor(() -> picker.findViewById(R.id.folder_picker_ok_button).isEnabled());
		picker.findViewById(R.id.folder_picker_ok_button).performClick();
		return picker;
	}

	/** Waits for the picker to finish and hands its result to the Uploads tab, as Android does **/
	static void returnTo(SyncActionBarActivity main, Activity picker) {
		waitFor(picker::isFinishing);
		// The picker's own intent stands for the request, and receiveResult delivers it with the
		// result code and data to the main screen's onActivityResult.
		shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Presses Upload in FileUploadActivity and hands its result to the Uploads tab **/
	static void queue(SyncActionBarActivity main, String... names) {
		FileUploadActivity files = pickFiles(main, names);
		files.findViewById(R.id.sdcard_file_list_ok_button).performClick();
		returnTo(main, files);
	}

	void upload(SyncActionBarActivity main, String... names) {
		// queue only records the upload. runService then runs the start it caused.
		queue(main, names);
		runService();
	}

	/** Presses Upload, waits for the conflict dialog and returns its message and buttons **/
	static String conflict(FileUploadActivity files) {
		files.findViewById(R.id.sdcard_file_list_ok_button).performClick();
		// A ProgressDialog is also an AlertDialog and shows while the folder's file list is
		// fetched, so the wait skips it until the question appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The result reads as "message positive/negative", for example "… Replace them?
		// Replace/Skip them".
		return shadowOf(dialog).getMessage() + " " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "/"
				+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the work the click posted run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the popup of the upload row on screen, checks which item it hides, and presses the other **/
	static void popup(SyncActionBarActivity main, String name, String item, String hidden) {
		// The one-element array lets the lambda keep the row it finds. Children on screen are
		// scanned, not adapter rows, because the popup opens from the attached view. The last
		// matching child wins.
		View[] shown = new View[1];
		waitFor(() -> {
			AbsListView list = (AbsListView) main.findViewById(R.id.file_recent_upload_list);
			for (int i = 0; i < list.getChildCount(); i++) {
				shown[0] = name.equals(text(list.getChildAt(i))) ? list.getChildAt(i) : shown[0];
			}
			return shown[0] != null;
		});
		shown[0].findViewById(R.id.file_options_frame).performClick();
		View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Popup items are tagged "qavitem_" plus the action. Each call checks that the other
		// action is hidden: delete for a running or waiting row, cancel for a finished one.
		assertEquals(View.GONE, items.findViewWithTag("qavitem_" + hidden).getVisibility());
		items.findViewWithTag("qavitem_" + item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadsTabListsWaitingFirstThenRecentNewestFirstAndRefreshes() throws Exception {
		put("first.txt", "1");
		put("second.txt", "2");
		SyncActionBarActivity main = uploadsTab();
		assertEquals(EMPTY, uploads(main));
		upload(main, "first.txt");
		waitFor(() -> uploads(main).equals("Recent uploads|first.txt"));
		upload(main, "second.txt");
		waitFor(() -> uploads(main).equals("Recent uploads|second.txt|first.txt"));

		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared words");
		// Text shared with no folder opened is queued for the top folder. The open Uploads list
		// does not change until it is refreshed.
		waitFor(chooseFolder(send.setClass(main, FolderPickerActivity.class))::isFinishing);
		assertEquals("Recent uploads|second.txt|first.txt", uploads(main));
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// The service was not run, so after refresh Untitled.txt sits above the header as a
		// waiting upload.
		assertEquals("Untitled.txt|Recent uploads|second.txt|first.txt", uploads(main));
	}

	@Test
	public void uploadFilesFromStorageIntoPickedFolder() throws Exception {
		put("Music/song.mp3", "la la");
		put("report.txt", "quarterly report");
		put("b.txt", "bee");
		SyncActionBarActivity main = uploadsTab();
		FileUploadActivity files = pickFiles(main);
		assertEquals(Arrays.asList("Music", "b.txt", "report.txt"), names(files, R.id.sdcard_file_list));
		// Upload stays disabled while no file is ticked.
		assertFalse(files.findViewById(R.id.sdcard_file_list_ok_button).isEnabled());
		row(files, R.id.sdcard_file_list, "Music").performClick();
		assertEquals(Arrays.asList("song.mp3"), names(files, R.id.sdcard_file_list));
		// Back returns to the parent folder, where report.txt can be ticked.
		files.findViewById(R.id.sdcard_file_list_back_button).performClick();
		row(files, R.id.sdcard_file_list, "report.txt").performClick();
		assertEquals("1 file selected", text(files.findViewById(R.id.file_select_status_text)));
		assertTrue(files.findViewById(R.id.sdcard_file_list_ok_button).isEnabled());

		files.findViewById(R.id.folder_picker_button).performClick();
		Intent request = nextStarted();
		FolderPickerActivity picker = Robolectric.buildActivity(FolderPickerActivity.class, request).setup().get();
		// The user's top folder on the server holds Docs and Photos, and Docs holds Old.
		waitFor(() -> names(picker, R.id.folder_list).equals(Arrays.asList("Docs", "Photos")));
		row(picker, R.id.folder_list, "Docs").performClick();
		waitFor(() -> names(picker, R.id.folder_list).equals(Arrays.asList("Old")));
		// Back in the picker goes up one folder instead of closing it.
		picker.onBackPressed();
		waitFor(() -> names(picker, R.id.folder_list).equals(Arrays.asList("Docs", "Photos")));
		row(picker, R.id.folder_list, "Docs").performClick();
		waitFor(() -> names(picker, R.id.folder_list).equals(Arrays.asList("Old")));
		// OK inside Docs picks Docs itself, as the button text checked below shows.
		picker.findViewById(R.id.folder_picker_ok_button).performClick();
		shadowOf(files).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Docs", text(files.findViewById(R.id.folder_picker_button)));

		files.findViewById(R.id.sdcard_file_list_ok_button).performClick();
		returnTo(main, files);
		// Queued but not yet sent, the file sits above the header.
		assertEquals("report.txt|" + EMPTY, uploads(main));
		assertEquals("Waiting to upload", info(main, "report.txt"));
		// the stand-in stores an upload under its lock: holding it keeps the upload waiting for its answer
		synchronized (server) {
			runService();
			waitFor(() -> progress(main, "report.txt") > 90 && notice().equals("Uploading to SyncBlaze Cloud: 1 file remaining"));
		}
		waitFor(() -> uploads(main).equals("Recent uploads|report.txt") && notice().equals("Upload complete: 1 file uploaded"));
		assertEquals("quarterly report", stored("Docs/report.txt"));
		// the upload's fields travel in its URL: no password goes with them
		assertTrue(server.lastUploadQuery, server.lastUploadQuery.contains("lptype=0") && !server.lastUploadQuery.contains("blp="));
		// "quarterly report" is 16 bytes, so the row shows 16.00 Bytes.
		assertTrue(info(main, "report.txt"), info(main, "report.txt").matches("16.00 Bytes, uploaded \\d+ seconds? ago"));
	}

	@Test
	public void nameConflictsAskToReplaceSkipOrCancel() throws Exception {
		// An older b.txt on the server makes b.txt conflict. readme.txt conflicts as well, so two
		// of the three picked files already exist.
		Files.write(new File(data, "files/" + EMAIL + "/b.txt").toPath(), "old b".getBytes());
		put("readme.txt", "new readme");
		put("b.txt", "new b");
		put("c.txt", "new c");
		SyncActionBarActivity main = uploadsTab();
		FileUploadActivity files = pickFiles(main, "readme.txt", "b.txt", "c.txt");
		// Skip them uploads only the files without a conflict, so c.txt alone arrives and b.txt
		// keeps its old text.
		assertEquals("2 of the 3 files already exist in the folder. Replace them? Replace/Skip them", conflict(files));
		answer(DialogInterface.BUTTON_NEGATIVE);
		returnTo(main, files);
		runService();
		waitFor(() -> uploads(main).equals("Recent uploads|c.txt"));
		assertEquals("old b", stored("b.txt"));

		files = pickFiles(main, "readme.txt");
		// With one conflicting file the negative button is Cancel. It closes the picker with
		// RESULT_CANCELED and queues nothing.
		assertEquals("A file named \"readme.txt\" already exists in the folder. Replace it? Replace/Cancel", conflict(files));
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(files.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(files).getResultCode());

		files = pickFiles(main, "readme.txt", "b.txt");
		// When every picked file conflicts, the positive button is Replace all, and both files are
		// overwritten.
		assertEquals("All of these files already exist in the folder. Replace them? Replace all/Cancel", conflict(files));
		answer(DialogInterface.BUTTON_POSITIVE);
		returnTo(main, files);
		runService();
		waitFor(() -> "new readme".equals(stored("readme.txt")) && "new b".equals(stored("b.txt")));
	}

	@Test
	public void uploadPhotosAndVideosFromMediaStore() throws Exception {
		// The stub provider is registered for the "media" authority, so the media picker's queries
		// reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		put("DCIM/cat.png", "not really a png");
		put("DCIM/clip.mp4", "not really a video");
		put("notes.txt", "not media");
		SyncActionBarActivity main = uploadsTab();
		main.findViewById(R.id.btn_upload_media).performClick();
		MediaUploadActivity media = Robolectric.buildActivity(MediaUploadActivity.class, nextStarted()).setup().get();
		List<View> tiles = rows(media, R.id.thumbnail_list);
		// Two tiles are shown, for the image and the video; notes.txt is not one of them.
		assertEquals(2, tiles.size());
		assertEquals(View.GONE, tiles.get(0).findViewById(R.id.gallery_video_item).getVisibility());
		// Only the video tile shows a duration, and the image tile hides that view.
		assertEquals("00:00", text(tiles.get(1).findViewById(R.id.gallery_video_item)));
		assertFalse(media.findViewById(R.id.gallery_file_list_ok_button).isEnabled());
		// Tile 0 is ticked, and tile 1 is ticked and then unticked, so only cat.png is uploaded.
		tiles.get(0).performClick();
		tiles.get(1).performClick();
		tiles.get(1).performClick();
		assertTrue(media.findViewById(R.id.gallery_file_list_ok_button).isEnabled());

		media.findViewById(R.id.gallery_folder_picker_button).performClick();
		Intent request = nextStarted();
		FolderPickerActivity picker = chooseFolder(request, "Photos");
		shadowOf(media).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Photos", text(media.findViewById(R.id.gallery_folder_picker_button)));
		media.findViewById(R.id.gallery_file_list_ok_button).performClick();
		returnTo(main, media);
		runService();
		waitFor(() -> uploads(main).equals("Recent uploads|cat.png"));
		assertEquals("not really a png", stored("Photos/cat.png"));
	}

	@Test
	public void failedFileListReplyUploadsNothingAndUploadAsksAgain() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		put("readme.txt", "new readme");
		put("DCIM/cat.png", "a cat");
		SyncActionBarActivity main = uploadsTab();
		FileUploadActivity files = pickFiles(main, "readme.txt");
		main.findViewById(R.id.btn_upload_media).performClick();
		MediaUploadActivity media = Robolectric.buildActivity(MediaUploadActivity.class, nextStarted()).setup().get();
		rows(media, R.id.thumbnail_list).get(0).performClick();
		// the stand-in answers the list request 404, which the app reads as a server error
		Constants.API_URL += "x";
		// For each picker, Upload fails at the list request. The progress dialog closes and the
		// picker stays open with nothing queued.
		for (View upload : new View[] { files.findViewById(R.id.sdcard_file_list_ok_button), media.findViewById(R.id.gallery_file_list_ok_button) }) {
			upload.performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(((Activity) upload.getContext()).isFinishing());
		}
		// Constants.init() sets the URLs again, so asking a second time reaches the file list and
		// finds the conflict.
		Constants.init();
		assertEquals("A file named \"readme.txt\" already exists in the folder. Replace it? Replace/Cancel", conflict(files));
	}

	/** A TCP relay to the stand-in that passes at most {@code open} bytes of each of the app's connections on, as a stalling network **/
	static class Relay {
		/**
		 * The byte limit for each app-to-server connection. It is volatile because the test thread
		 * changes it while pump threads read it. Long.MAX_VALUE means no limit.
		 */
		volatile long open = Long.MAX_VALUE;
		final ServerSocket socket = new ServerSocket();

		Relay() throws Exception {
			// The buffer size is set before bind, so the sockets accepted from it take this size.
			socket.setReceiveBufferSize(8192);
			// Port 0 takes any free loopback port, which is read back through getLocalPort.
			socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			run(() -> {
				while (!socket.isClosed()) {
					// Each app connection gets its own connection to the server and two pump
					// threads. Only the app-to-server direction stalls.
					Socket app = socket.accept();
					Socket stub = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
					run(() -> pump(app, stub, true));
					run(() -> pump(stub, app, false));
				}
			});
		}

		void pump(Socket from, Socket to, boolean stalls) throws Exception {
			// Both sockets close when reading ends or fails, which also ends the pump running the
			// other way.
			try (Socket in = from; Socket out = to) {
				byte[] buffer = new byte[4096];
				long passed = 0;
				// passed counts the bytes written before this chunk. With open at 1 MB and full
				// 4096-byte chunks, 257 chunks pass, because passed = 1048576 is not yet over the
				// limit. The 258th then waits in 10 ms sleeps until open is raised.
				for (int n; (n = in.getInputStream().read(buffer)) > 0; passed += n) {
					while (stalls && passed > open) {
						Thread.sleep(10);
					}
					out.getOutputStream().write(buffer, 0, n);
				}
			}
		}

		interface Job {
			void run() throws Exception;
		}

		static void run(Job job) {
			Thread thread = new Thread(() -> {
				try {
					job.run();
				} catch (Exception e) {
					// a side closed
				}
			});
			// Daemon threads do not keep the JVM alive after the tests, and their exceptions end
			// them quietly.
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Test
	public void popupDeletesFinishedRowsAndCancelsWaitingAndRunningUploads() throws Exception {
		put("done.txt", "done");
		put("small.txt", "small");
		put("late.txt", "late");
		put("next.txt", "next");
		try (RandomAccessFile big = new RandomAccessFile(put("big.bin", ""), "rw")) {
			// setLength makes an 8 MB file without writing its bytes.
			big.setLength(8 << 20);
		}
		SyncActionBarActivity main = uploadsTab();
		upload(main, "done.txt");
		waitFor(() -> uploads(main).equals("Recent uploads|done.txt"));
		// A finished upload keeps a copy on the SD card, and deleting its row removes that copy
		// too.
		File copy = new File(FileSystemManager.PATH_TO_SD_CARD, "Android/data/com.mimevex.syncblaze/offline/Zukmo Sync Folder/done.txt");
		assertTrue(copy.isFile());
		popup(main, "done.txt", "delete", "cancel");
		assertEquals(EMPTY, uploads(main));
		assertFalse(copy.exists());

		// the relay passes 1 MB of big.bin, the socket buffers take in at most 4 MB more: it stops half sent
		Relay relay = new Relay();
		// Only the upload URL's port is rewritten, so uploads pass through the relay while other
		// requests reach the server directly.
		Constants.UPLOAD_API_URL = Constants.UPLOAD_API_URL.replace(":" + server.getPort() + "/", ":" + relay.socket.getLocalPort() + "/");
		relay.open = 1 << 20;
		upload(main, "big.bin", "small.txt");
		// big.bin is running, and small.txt waits behind it.
		waitFor(() -> progress(main, "big.bin") > 0);
		popup(main, "small.txt", "cancel", "delete");
		waitFor(() -> !uploads(main).contains("small.txt"));
		// The relay still holds big.bin back, so its progress stays under 90.
		assertTrue(progress(main, "big.bin") < 90);
		popup(main, "big.bin", "cancel", "delete");
		// Lifting the limit lets the blocked pumps drain, so the cancelled connection can end.
		relay.open = Long.MAX_VALUE;
		waitFor(() -> uploads(main).equals(EMPTY) && notice().isEmpty());
		assertEquals(null, stored("big.bin"));
		assertEquals(null, stored("small.txt"));
		relay.socket.close();
		// Constants.init() sets the upload URL again, so uploads no longer go through the closed
		// relay.
		Constants.init();

		// sent and waiting for its answer, late.txt can't be cancelled any more; next.txt still goes
		queue(main, "late.txt", "next.txt");
		synchronized (server) {
			runService();
			waitFor(() -> progress(main, "late.txt") > 90);
			// The server lock is still held, so late.txt is sent and waiting for its answer when
			// its cancel is pressed.
			popup(main, "late.txt", "cancel", "delete");
		}
		waitFor(() -> "late".equals(stored("late.txt")) && "next".equals(stored("next.txt")));

		// cancelled before the first file starts (the held database lock keeps the service from reading its list): only that file goes
		put("first.txt", "first");
		put("second.txt", "second");
		queue(main, "first.txt", "second.txt");
		synchronized (DatabaseUtils.class) {
			runService();
			popup(main, "first.txt", "cancel", "delete");
		}
		waitFor(() -> "second".equals(stored("second.txt")));
		assertEquals(null, stored("first.txt"));
	}

	@Test
	public void refusedUploadIsTriedThreeTimesThenFails() throws Exception {
		File accounts = new File(data, "accounts.txt");
		String text = new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.UTF_8);
		// the sample store holds about 200 bytes: a quota of 1000 refuses 900 more
		Files.write(accounts.toPath(), text.replace("1001|active|1073741824", "1001|active|1000").getBytes(StandardCharsets.UTF_8));
		// new char[900] holds 900 '\0' characters, and replacing them gives 900 x's.
		put("large.txt", new String(new char[900]).replace('\0', 'x'));
		SyncActionBarActivity main = uploadsTab();
		upload(main, "large.txt");
		waitFor(() -> uploads(main).equals("Recent uploads|large.txt")
				&& notice().equals("Upload failed: Some files could not be uploaded."));
		assertTrue(info(main, "large.txt"), info(main, "large.txt").matches("Upload failed \\d+ seconds? ago"));
		// The first recent row is large.txt, and its count shows three tries were made.
		assertEquals(3, new DatabaseUtils(main).getRecentUploadFileList().get(0).getRetryAttemptCnt());
		assertEquals(null, stored("large.txt"));
	}

	/** A new process: the session is only in SBPrefs and the old service is gone **/
	void restart() throws Exception {
		// Clearing SessionState's "instance" field makes the session readable only from SBPrefs.
		// The controller is destroyed and cleared, so the next runService builds a new service.
		reset(SessionState.class, "instance");
		service.destroy();
		service = null;
	}

	@Test
	public void bootAndPowerReceiversResumeWaitingUploadsWithStoredSession() throws Exception {
		put("one.txt", "one");
		put("two.txt", "two");
		SyncActionBarActivity main = uploadsTab();
		String[][] runs = { { "one.txt", Intent.ACTION_BOOT_COMPLETED }, { "two.txt", Intent.ACTION_POWER_CONNECTED } };
		for (String[] run : runs) {
			FileUploadActivity files = pickFiles(main, run[0]);
			// The upload is queued without returnTo or runService, so only its waiting database
			// row remains for the receiver to resume.
			files.findViewById(R.id.sdcard_file_list_ok_button).performClick();
			waitFor(files::isFinishing);
			restart();
			// The broadcast reaches the app's receivers when the looper idles. The start they
			// record is run by runService.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(run[1]));
			shadowOf(Looper.getMainLooper()).idle();
			runService();
			// Each file's text is its name without ".txt".
			waitFor(() -> run[0].replace(".txt", "").equals(stored(run[0])));
		}
	}

	@Test
	public void sharedTextFileAndFilesAreUploadedIntoPickedFolder() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		put("DCIM/dog.jpg", "a dog");
		File a = put("Download/a.pdf", "pdf a");
		File b = put("Download/b.pdf", "pdf b");
		// With a session stored, sharing goes straight to the folder picker without a login.
		storeSession(EMAIL, PASSWORD, 1001);
		Application app = RuntimeEnvironment.getApplication();

		Intent text = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "remember the milk");
		waitFor(chooseFolder(text.setClass(app, FolderPickerActivity.class), "Docs")::isFinishing);
		runService();
		waitFor(() -> "remember the milk".equals(stored("Docs/Untitled.txt")));

		// The test expects media id 1 from the stub provider to be dog.jpg.
		Intent photo = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		waitFor(chooseFolder(photo.setClass(app, FolderPickerActivity.class))::isFinishing);
		runService();
		waitFor(() -> "a dog".equals(stored("dog.jpg")));

		Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE)
				.putExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
		waitFor(chooseFolder(several.setClass(app, FolderPickerActivity.class), "Photos")::isFinishing);
		runService();
		waitFor(() -> "pdf a".equals(stored("Photos/a.pdf")) && "pdf b".equals(stored("Photos/b.pdf")));

		Intent texts = new Intent(Intent.ACTION_SEND_MULTIPLE).putStringArrayListExtra(Intent.EXTRA_TEXT,
				new ArrayList<String>(Arrays.asList("eggs", "bread")));
		waitFor(chooseFolder(texts.setClass(app, FolderPickerActivity.class))::isFinishing);
		runService();
		// The second shared text gets a numbered name, so it does not replace the first.
		waitFor(() -> "eggs".equals(stored("Untitled.txt")) && "bread".equals(stored("Untitled (1).txt")));

		// an app whose provider gives no file path column
		RoboCursor noPath = new RoboCursor();
		// The cursor has only a display name column. The app shows a toast naming the file and
		// closes the cursor.
		noPath.setColumnNames(Arrays.asList("_display_name"));
		noPath.setResults(new Object[][] { { "c.pdf" } });
		Uri other = Uri.parse("content://other.app/c.pdf");
		shadowOf(app.getContentResolver()).setCursor(other, noPath);
		Intent unreadable = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, other);
		waitFor(chooseFolder(unreadable.setClass(app, FolderPickerActivity.class))::isFinishing);
		assertEquals("Cannot read the file c.pdf.", ShadowToast.getTextOfLatestToast());
		assertTrue(noPath.isClosed());
	}

	@Test
	public void textSharedBeforeLogInIsUploadedOnceLoggedIn() throws Exception {
		Intent text = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared before log-in");
		ActivityController<FolderPickerActivity> picker = Robolectric.buildActivity(FolderPickerActivity.class,
				text.setClass(RuntimeEnvironment.getApplication(), FolderPickerActivity.class)).setup();
		// With no session, the picker asks for a login through startActivityForResult.
		IntentForResult request = shadowOf(picker.get()).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		// The picker is paused, as it would be when the login screen covers it.
		picker.pause();
		LoginActivity login = LoginTest.typeIn(request.intent, EMAIL, PASSWORD);
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);

		// Android hands the result only to a picker that is still open
		assertFalse(picker.get().isFinishing());
		shadowOf(picker.get()).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// After the result arrives, resuming the picker lets it load folders with the new session.
		picker.resume();
		waitFor(chooseFolder(picker.get(), "Docs")::isFinishing);
		runService();
		waitFor(() -> "shared before log-in".equals(stored("Docs/Untitled.txt")));
	}
}
