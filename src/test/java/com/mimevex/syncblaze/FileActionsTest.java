/*
 * Drives the main screen's file actions through three entry points: the row's quick-action popup,
 * the list's long-press context menu and the tablet options pane. It then checks their effects on
 * the server's data folder, the app's cache and offline folders, and the offline database. The
 * static helpers find a row, open its popup or menu, answer the latest dialog and check the view
 * intent the app starts. Each one leans on waitFor idling the main looper, because list loads and
 * server answers arrive in the background. Every test starts from MainScreenTest.openMain, so it
 * begins on My Files with a stored session and fresh sample data.
 */
package com.mimevex.syncblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevex.syncblaze.activities.SyncActionBarActivity;
import com.mimevex.syncblaze.activities.SyncFragmentActivity;
import com.mimevex.syncblaze.utils.DatabaseUtils;
import com.mimevex.syncblaze.utils.Utilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** File actions: open, share link, rename, delete and leave, from the row popup, the long-press menu and the tablet pane. */
public class FileActionsTest extends AppTest {

	/** The row the list shows on screen for the named entry, once laid out **/
	static View shown(SyncFragmentActivity screen, String name) {
		// Unlike MainScreenTest.row, which builds a detached view from the adapter, this searches
		// the ListView's attached children. The row it returns is therefore the one the screen
		// laid out and wired up, options frame included. It keeps polling until layout has
		// produced a row whose file_name matches.
		ListView list = (ListView) screen.findViewById(R.id.file_list);
		View[] row = new View[1];
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Assumes every attached child is a file row that holds a file_name TextView.
				TextView text = (TextView) list.getChildAt(i).findViewById(R.id.file_name);
				if (name.equals(text.getText().toString())) {
					// If two rows carry the same name, the last one found wins.
					row[0] = list.getChildAt(i);
				}
			}
			// Returning false keeps waitFor idling the looper, so rows that are laid out later are
			// picked up on a later pass.
			return row[0] != null;
		});
		return row[0];
	}

	/** Opens the row's quick-action popup and returns its items **/
	static ViewGroup popup(SyncFragmentActivity screen, String name) {
		// Clicking the options frame opens the row's popup, and the latest popup window the shadow
		// application recorded is taken to be that one. Its content view is a group whose children
		// are the item views, tagged with their item tags.
		shown(screen, name).findViewById(R.id.file_options_frame).performClick();
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The tags of the popup's visible items, without their common prefix **/
	static List<String> items(ViewGroup popup) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < popup.getChildCount(); i++) {
			if (popup.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Hidden items stay in the group with visibility GONE, so only VISIBLE ones count.
				// The qavitem_ prefix is stripped, so qavitem_share becomes share.
				items.add(((String) popup.getChildAt(i).getTag()).replace("qavitem_", ""));
			}
		}
		return items;
	}

	/** Clicks the popup item of the named row **/
	static void choose(SyncFragmentActivity screen, String name, String item) {
		// The popup is opened afresh on every call, so a popup dismissed by an earlier choice is
		// never clicked. Idling afterwards lets the click's dialog or request start before the
		// caller inspects the screen.
		popup(screen, name).findViewWithTag("qavitem_" + item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the named row and returns the context menu that opens **/
	static AlertDialog contextMenu(SyncFragmentActivity screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.file_list);
		// showContextMenuForChild returns false when nothing handles the long-press, so the
		// assertion fails here. Otherwise the menu is read as the latest dialog shown.
		assertTrue(list.showContextMenuForChild(shown(screen, name)));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Titles of the context menu's items **/
	static List<String> titles(AlertDialog menu) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item's toString is its visible title, for example Share, Keep offline,
			// Rename and Delete for a plain file.
			titles.add(adapter.getItem(i).toString());
		}
		return titles;
	}

	/** Presses the positive button of the latest dialog, after typing the text into its field when given **/
	static void confirm(String text) {
		// Works on whichever dialog was shown last, so it must follow the action that opened it.
		// null skips typing, because the delete confirmations have no field. A text assumes the
		// dialog's custom view is itself the EditText.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (text != null) {
			((EditText) shadowOf(dialog).getView()).setText(text);
		}
		// Idling after the click runs the positive handler's posted work, such as a validation
		// toast, before the caller's assertions.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view intent the app started, checked against the local copy it opens **/
	static File opened(File local, String type) {
		// Waits for the next started activity. It must be ACTION_VIEW with the given MIME type and
		// a file URI of the local copy. The file is returned so callers can then compare its
		// contents.
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(type, view.getType());
		assertEquals(Uri.fromFile(local), view.getData());
		return local;
	}

	static File store(String path) {
		// Path inside the server's data folder, under files/ and then the owner's address.
		return new File(data, "files/" + path);
	}

	static File cached(String path) {
		// The app's cache copy of a My Files path: getCacheFolderPath followed by the sync folder
		// name, with no separator added between them.
		return new File(Utilities.getCacheFolderPath() + "Zukmo Sync Folder/" + path);
	}

	static String text(File file) throws Exception {
		// Reads the whole file as UTF-8 text.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void openDownloadsThenKeepsCurrentCopyAndFetchesChangedOne() throws Exception {
		SyncActionBarActivity main = MainScreenTest.openMain();
		MainScreenTest.row(main, "readme.txt").performClick();
		// The first click downloads the file into the cache and opens it, and the cached bytes
		// must equal the server's.
		File local = opened(cached("readme.txt"), "text/plain");
		assertEquals(text(store("user@example.com/readme.txt")), text(local));

		// A fixed modification time is stamped on the cached copy. A second open that reuses the
		// copy leaves the stamp as it is, which the next assertion proves.
		local.setLastModified(1000000000000L);
		MainScreenTest.row(main, "readme.txt").performClick();
		opened(local, "text/plain");
		assertEquals(1000000000000L, local.lastModified());

		// Changing the server's copy must make the next open fetch the file again, replacing the
		// cached text.
		Files.write(store("user@example.com/readme.txt").toPath(), "changed on the server".getBytes());
		MainScreenTest.row(main, "readme.txt").performClick();
		opened(local, "text/plain");
		assertEquals("changed on the server", text(local));
	}

	@Test
	public void popupOffersItemsByTypeAndPermission() throws Exception {
		SyncActionBarActivity main = MainScreenTest.openMain();
		// A file offers share, markoffline, delete and rename in that order, and a folder offers
		// the same items without markoffline.
		assertEquals(Arrays.asList("share", "markoffline", "delete", "rename"), items(popup(main, "readme.txt")));
		assertEquals(Arrays.asList("share", "delete", "rename"), items(popup(main, "Docs")));

		// Tab 1 lists folders shared with the user. Its root offers only delete and rename for
		// Team Plans.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Team Plans")));
		assertEquals(Arrays.asList("delete", "rename"), items(popup(main, "Team Plans")));
		MainScreenTest.open(main, "Team Plans", "Drafts", "budget.txt", "plan.txt");
		// Inside the shared folder a file offers markoffline but not share.
		assertEquals(Arrays.asList("markoffline", "delete", "rename"), items(popup(main, "plan.txt")));

		// Rewriting shares.txt changes the last field of the share record. The app sees the change
		// only when it next loads from the server, here on opening Drafts, and after that delete
		// is gone.
		Files.write(new File(data, "shares.txt").toPath(), "friend@example.com|Team Plans|user@example.com|0\n".getBytes());
		MainScreenTest.open(main, "Drafts", "roadmap-draft.txt");
		assertEquals(Arrays.asList("markoffline", "rename"), items(popup(main, "roadmap-draft.txt")));
		Files.write(new File(data, "shares.txt").toPath(), "friend@example.com|Team Plans|user@example.com|4\n".getBytes());
		// With the field changed again, the refresh menu item reloads the folder, after which
		// share is offered and delete is still absent.
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> MainScreenTest.names(main).size() == 1);
		assertEquals(Arrays.asList("share", "markoffline", "rename"), items(popup(main, "roadmap-draft.txt")));
	}

	@Test
	public void shareLinkOpensChooserWithLink() {
		SyncActionBarActivity main = MainScreenTest.openMain();
		choose(main, "readme.txt", "share");
		// Choosing share starts a chooser that wraps an ACTION_SEND. Its text must hold the file
		// name and a link on the test server's port under /get/.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("readme.txt") && text.contains("https://localhost:" + server.getPort() + "/get/"));
	}

	@Test
	public void renameFileAndFolderWithNameChecks() {
		SyncActionBarActivity main = MainScreenTest.openMain();
		choose(main, "readme.txt", "rename");
		// A blank name, an invalid character and an existing name are each refused with a toast.
		// The message follows the kind of entry being renamed: renaming a file onto a folder's
		// name gives the file-exists text, and renaming a folder onto a file's name gives the
		// folder-exists text.
		confirm("  ");
		assertEquals(main.getString(R.string.rename_empty_filename), ShadowToast.getTextOfLatestToast());
		choose(main, "readme.txt", "rename");
		confirm("a?b.txt");
		assertEquals(main.getString(R.string.rename_invalid_filename), ShadowToast.getTextOfLatestToast());
		choose(main, "readme.txt", "rename");
		confirm("Docs");
		assertEquals(main.getString(R.string.rename_file_exists, "Docs"), ShadowToast.getTextOfLatestToast());
		choose(main, "Photos", "rename");
		confirm("readme.txt");
		assertEquals(main.getString(R.string.rename_folder_exists, "readme.txt"), ShadowToast.getTextOfLatestToast());

		choose(main, "readme.txt", "rename");
		confirm("read-me.txt");
		// After a successful rename the list reloads in sorted order, folders first, so
		// read-me.txt takes readme.txt's place.
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Docs", "Photos", "read-me.txt")));
		assertEquals(main.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
		choose(main, "Photos", "rename");
		confirm("Pictures");
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Docs", "Pictures", "read-me.txt")));
		// Renaming a folder on the server keeps its contents under the new name.
		assertTrue(store("user@example.com/Pictures/captions.txt").isFile());
		assertTrue(store("user@example.com/read-me.txt").isFile());
	}

	@Test
	public void deleteFileAndFolderAfterConfirming() throws Exception {
		SyncActionBarActivity main = MainScreenTest.openMain();
		// Opening the file first leaves a cached copy, so the test can show that the delete
		// removes that copy too.
		MainScreenTest.row(main, "readme.txt").performClick();
		File local = opened(cached("readme.txt"), "text/plain");
		choose(main, "readme.txt", "delete");
		confirm(null);
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Docs", "Photos")));
		assertEquals(main.getString(R.string.file_delete_success, "readme.txt"), ShadowToast.getTextOfLatestToast());
		assertFalse(store("user@example.com/readme.txt").exists());
		assertFalse(local.exists());

		// notes.txt is marked offline inside Docs, and the test waits until its offline copy
		// exists. Deleting the parent folder can then be shown to clear both the offline copy and
		// its database row.
		MainScreenTest.open(main, "Docs", "Old", "notes.txt", "todo.txt");
		choose(main, "notes.txt", "markoffline");
		File offline = new File(Utilities.getOfflineFolderPath() + "Zukmo Sync Folder/Docs/notes.txt");
		waitFor(offline::exists);
		// Back returns from Docs to the top of My Files before the folder is deleted.
		main.onBackPressed();
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Docs", "Photos")));
		choose(main, "Docs", "delete");
		confirm(null);
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Photos")));
		assertFalse(store("user@example.com/Docs").exists());
		assertFalse(offline.exists());
		// No offline entry is left in the database once its folder is gone.
		assertEquals(0, new DatabaseUtils(main).getAllOfflineFilesList().size());
	}

	@Test
	public void leavingSharedFolderKeepsItForOwner() throws Exception {
		SyncActionBarActivity main = MainScreenTest.openMain();
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Team Plans")));
		// Deleting from the shared tab removes only the user's membership: the owner's file stays,
		// and the user's line leaves shares.txt.
		choose(main, "Team Plans", "delete");
		confirm(null);
		// The wait needs both the emptied list and a toast, so the success message is checked only
		// after it has been shown.
		waitFor(() -> MainScreenTest.names(main).isEmpty() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals(main.getString(R.string.file_delete_success, "Team Plans"), ShadowToast.getTextOfLatestToast());
		assertTrue(store("friend@example.com/Team Plans/plan.txt").isFile());
		assertFalse(text(new File(data, "shares.txt")).contains("user@example.com"));
	}

	@Test
	public void longPressMenusOfferTheirActions() {
		SyncActionBarActivity main = MainScreenTest.openMain();
		// A plain file's long-press menu lists Share, Keep offline, Rename and Delete, a different
		// order from the popup. A folder's lists only Rename and Delete.
		assertEquals(Arrays.asList("Share", "Keep offline", "Rename", "Delete"), titles(contextMenu(main, "readme.txt")));
		AlertDialog menu = contextMenu(main, "Docs");
		assertEquals(Arrays.asList("Rename", "Delete"), titles(menu));
		// Item 0 of a folder's menu is Rename, and its dialog takes the new name.
		shadowOf(menu).clickOnItem(0);
		confirm("Documents");
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Documents", "Photos", "readme.txt")));

		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Team Plans")));
		assertEquals(Arrays.asList("Rename", "Delete"), titles(contextMenu(main, "Team Plans")));
		MainScreenTest.open(main, "Team Plans", "Drafts", "budget.txt", "plan.txt");
		menu = contextMenu(main, "budget.txt");
		assertEquals(Arrays.asList("Keep offline", "Rename", "Delete"), titles(menu));
		// Item 2 of a shared file's menu is Delete. Confirming it removes the file from the
		// owner's folder on the server.
		shadowOf(menu).clickOnItem(2);
		confirm(null);
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Drafts", "plan.txt")));
		assertFalse(store("friend@example.com/Team Plans/budget.txt").exists());
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void tabletPaneOffersActionsByRules() {
		SyncActionBarActivity main = MainScreenTest.openMain();
		MainScreenTest.row(main, "readme.txt").performClick();
		// On an xlarge screen a row click fills the options pane instead of opening the file, so
		// the test waits for the pane's buttons to appear.
		waitFor(() -> main.findViewById(R.id.btnOpen) != null);
		assertEquals("readme.txt", ((TextView) main.findViewById(R.id.file_options_file_name)).getText().toString());
		for (int id : new int[] { R.id.btnOpen, R.id.btnShare, R.id.btnMarkOffline, R.id.btnRename, R.id.btnDelete }) {
			assertTrue(main.findViewById(id).isEnabled() && main.findViewById(id).getVisibility() == View.VISIBLE);
		}
		// The unmark button stays hidden for a file that is not kept offline.
		assertEquals(View.GONE, main.findViewById(R.id.btnUnMarkOffline).getVisibility());
		main.findViewById(R.id.btnOpen).performClick();
		opened(cached("readme.txt"), "text/plain");

		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Team Plans")));
		MainScreenTest.open(main, "Team Plans", "Drafts", "budget.txt", "plan.txt");
		MainScreenTest.row(main, "plan.txt").performClick();
		// The pane is rebuilt for plan.txt. Waiting on its file name keeps the checks below from
		// reading the previous file's buttons.
		waitFor(() -> main.findViewById(R.id.file_options_file_name) != null
				&& "plan.txt".equals(((TextView) main.findViewById(R.id.file_options_file_name)).getText().toString()));
		// In the shared folder Share is disabled, while Delete and Rename stay enabled.
		assertFalse(main.findViewById(R.id.btnShare).isEnabled());
		assertTrue(main.findViewById(R.id.btnDelete).isEnabled() && main.findViewById(R.id.btnRename).isEnabled());
		main.findViewById(R.id.btnDelete).performClick();
		confirm(null);
		waitFor(() -> MainScreenTest.names(main).equals(Arrays.asList("Drafts", "budget.txt")));
	}
}
