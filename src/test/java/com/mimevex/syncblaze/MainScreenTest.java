/*
 * Covers the main and search screens: the phone and tablet layouts, listing and browsing folders,
 * refresh and exit, and creating folders with name checks. It also covers the folder-name rules,
 * search results, and how a server error or a refused session is shown. Its static helpers are
 * shared with other tests. openMain stores a session and waits for the first listing. names reads
 * the adapter's entries, row builds a view for one entry, and open clicks an entry and waits for
 * the expected listing.
 */
package com.mimevex.syncblaze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.mimevex.syncblaze.activities.LoginActivity;
import com.mimevex.syncblaze.activities.SyncActionBarActivity;
import com.mimevex.syncblaze.activities.SyncFragmentActivity;
import com.mimevex.syncblaze.activities.SyncSearchActivity;
import com.mimevex.syncblaze.entities.DataManagementFileDEM;
import com.mimevex.syncblaze.utils.Utilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: tabs, browsing, refresh, exit, create folder and search. */
public class MainScreenTest extends AppTest {

	/** The main screen as the app opens it with a stored session, its first list shown **/
	static SyncActionBarActivity openMain() {
		// SyncActionBarActivity is passed around as a SyncFragmentActivity, whose onCreate reads
		// preferences into SessionState. The session must therefore be stored before the activity
		// is built.
		storeSession(EMAIL, PASSWORD, 1001);
		SyncActionBarActivity main = Robolectric.buildActivity(SyncActionBarActivity.class).setup().get();
		// Any name at all means the first listing has arrived from the server.
		waitFor(() -> names(main).size() > 0);
		return main;
	}

	/** Names of the entries the list shows, in order **/
	static List<String> names(SyncFragmentActivity screen) {
		List<String> names = new ArrayList<String>();
		ListView list = (ListView) screen.findViewById(R.id.file_list);
		// Gives an empty list while the list view or its adapter does not exist yet, so waitFor
		// can poll it from the very start.
		ListAdapter adapter = list == null ? null : list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Assumes every adapter item is a DataManagementFileDEM.
			names.add(((DataManagementFileDEM) adapter.getItem(i)).getFileName());
		}
		return names;
	}

	/** The row the list shows for the named entry, once the list holds it **/
	static View row(SyncFragmentActivity screen, String name) {
		waitFor(() -> names(screen).contains(name));
		ListView list = (ListView) screen.findViewById(R.id.file_list);
		// The row is built from the adapter with no recycled view and is not attached to the list,
		// unlike the attached rows FileActionsTest.shown returns.
		return list.getAdapter().getView(names(screen).indexOf(name), null, list);
	}

	/** Opens the named entry and waits for the list to show the expected names **/
	static void open(SyncFragmentActivity screen, String name, String... expected) {
		row(screen, name).performClick();
		// expected is the full listing in order, so the wait ends only once the opened folder's
		// contents are shown.
		waitFor(() -> names(screen).equals(Arrays.asList(expected)));
	}

	static String title(SyncFragmentActivity screen) {
		return ((TextView) screen.findViewById(R.id.file_list_title)).getText().toString();
	}

	/** Types a name into the create-folder dialog and presses Create **/
	static void createFolder(String name) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's custom view is a group whose first child is the name field.
		EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		input.setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the Create handler's work, so the caller can read its toast right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void phoneShowsFourTabsWithIconViewsAndSearchStrip() {
		SyncActionBarActivity main = openMain();
		ActionBar bar = main.getSupportActionBar();
		// A phone shows four tabs, each with a custom view that holds an icon, plus the search
		// strip and no options pane.
		assertEquals(4, bar.getTabCount());
		for (int i = 0; i < 4; i++) {
			assertNotNull(bar.getTabAt(i).getCustomView().findViewById(R.id.img_tab_icon));
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_search).getVisibility());
		assertEquals(null, main.findViewById(R.id.file_options_fragment_container));
	}

	@Test
	@Config(qualifiers = "xlarge-mdpi")
	public void tabletShowsListPaneAndOptionsPane() {
		SyncActionBarActivity main = openMain();
		assertEquals(4, main.getSupportActionBar().getTabCount());
		// The tablet layout drops the search strip and adds the options pane and the folder info
		// text.
		assertEquals(null, main.findViewById(R.id.img_search));
		assertNotNull(main.findViewById(R.id.file_options_fragment_container));
		assertNotNull(main.findViewById(R.id.folder_view_info_text));
	}

	@Test
	public void myFilesListsFoldersThenFilesAndBrowses() {
		SyncActionBarActivity main = openMain();
		// Folders come before files. The sample readme's info reads 79.00 Bytes followed by a
		// relative time that contains ago.
		assertEquals(Arrays.asList("Docs", "Photos", "readme.txt"), names(main));
		assertEquals(main.getString(R.string.my_files), title(main));
		String info = ((TextView) row(main, "readme.txt").findViewById(R.id.file_info)).getText().toString();
		assertTrue(info, info.startsWith("79.00 Bytes") && info.contains("ago"));

		open(main, "Docs", "Old", "notes.txt", "todo.txt");
		assertEquals("Docs", title(main));
		open(main, "Old", "draft-2013.txt");
		// The list header's back button and the system back both go up one level. Back at the top
		// of My Files finishes the activity.
		main.findViewById(R.id.file_list_back_button).performClick();
		waitFor(() -> names(main).equals(Arrays.asList("Old", "notes.txt", "todo.txt")));
		main.onBackPressed();
		waitFor(() -> names(main).equals(Arrays.asList("Docs", "Photos", "readme.txt")));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** Whether the menu offers Create folder for what the screen shows now **/
	static boolean offersCreateFolder(SyncActionBarActivity main) {
		// A fresh menu is created and prepared on each call, so its visibility reflects the folder
		// shown now rather than an earlier state.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_addNewFolder).isVisible();
	}

	@Test
	public void sharedFoldersListsFoldersSharedWithUser() {
		SyncActionBarActivity main = openMain();
		assertTrue(offersCreateFolder(main));
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		waitFor(() -> names(main).equals(Arrays.asList("Team Plans")));
		assertEquals(main.getString(R.string.shared_folders_heading), title(main));
		// Create folder is hidden at the shared-folders root and offered again inside a shared
		// folder.
		assertFalse(offersCreateFolder(main));
		open(main, "Team Plans", "Drafts", "budget.txt", "plan.txt");
		assertTrue(offersCreateFolder(main));
	}

	@Test
	public void refreshReloadsAndExitLeaves() throws Exception {
		SyncActionBarActivity main = openMain();
		// The two new server files appear only after refresh. apple.txt sorting before Banana.txt
		// shows that names sort regardless of case.
		new File(data, "files/user@example.com/apple.txt").createNewFile();
		new File(data, "files/user@example.com/Banana.txt").createNewFile();
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> names(main).equals(Arrays.asList("Docs", "Photos", "apple.txt", "Banana.txt", "readme.txt")));
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		Intent home = nextStarted();
		// Exit starts the home screen and finishes the activity.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}

	@Test
	public void createFolderFromButtonAndMenuWithNameChecks() {
		SyncActionBarActivity main = openMain();
		// The button and the menu item open the same create dialog.
		main.findViewById(R.id.addnew_folder_button).performClick();
		createFolder("Music");
		waitFor(() -> names(main).contains("Music"));
		assertEquals(main.getString(R.string.folder_created_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(data, "files/user@example.com/Music").isDirectory());

		shadowOf(main).clickMenuItem(R.id.menu_addNewFolder);
		createFolder("  ");
		// A blank name, a name with a colon and an existing folder name are each refused with
		// their own toast.
		assertEquals(main.getString(R.string.rename_empty_filename), ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(R.id.menu_addNewFolder);
		createFolder("a:b");
		assertEquals(main.getString(R.string.rename_invalid_foldername), ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(R.id.menu_addNewFolder);
		createFolder("Docs");
		assertEquals(main.getString(R.string.rename_folder_exists, "Docs"), ShadowToast.getTextOfLatestToast());

		open(main, "Docs", "Old", "notes.txt", "todo.txt");
		main.findViewById(R.id.addnew_folder_button).performClick();
		// A name of 240 x characters, created inside Docs, is refused with the max-folder-name
		// message.
		char[] longName = new char[240];
		Arrays.fill(longName, 'x');
		createFolder(new String(longName));
		assertEquals(main.getString(R.string.err_max_foldername), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void folderNamesFollowTheFileSystemRules() {
		// Refused: reserved characters, .hidden, a trailing dot, and lower-case con and nul.
		// Allowed: .config.old, capital Con, con with an extension, and a name with a space.
		for (String bad : new String[] { "a/b", "a\"b", "a*b", "a?b", "a|b", ".hidden", "name.", "con", "nul" }) {
			assertFalse(bad, Utilities.validateFileorFolderName(bad));
		}
		for (String good : new String[] { ".config.old", "Con", "con.txt", "Notes 2014" }) {
			assertTrue(good, Utilities.validateFileorFolderName(good));
		}
	}

	@Test
	public void searchListsMatchesAndOpensFoundFolder() {
		storeSession(EMAIL, PASSWORD, 1001);
		// The query o arrives as the extra of an ACTION_SEARCH intent, and the title becomes the
		// search_query text followed by a space and the query.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "o")
				.setClass(RuntimeEnvironment.getApplication(), SyncSearchActivity.class);
		SyncSearchActivity search = Robolectric.buildActivity(SyncSearchActivity.class, intent).setup().get();
		waitFor(() -> names(search).size() > 0);
		assertEquals(search.getString(R.string.search_query) + " o", title(search));
		// Matches from every folder are listed, folders first, each group in name order.
		assertEquals(Arrays.asList("Docs", "Old", "Photos", "captions.txt", "notes.txt", "todo.txt"), names(search));
		// A found folder opens to its own listing. Back then finishes the search screen instead of
		// going up.
		open(search, "Old", "draft-2013.txt");
		search.onBackPressed();
		assertTrue(search.isFinishing());

		// The same intent, given a new query, builds a second screen. With no match its loading
		// message shows the empty-search text.
		intent.putExtra(SearchManager.QUERY, "nothing-like-this");
		SyncSearchActivity none = Robolectric.buildActivity(SyncSearchActivity.class, intent).setup().get();
		waitFor(() -> none.getString(R.string.empty_search_file_list)
				.equals(((TextView) none.findViewById(R.id.file_list_loading_message)).getText().toString()));

		// An intent without a search action still builds a screen whose title starts with the
		// search_query text.
		SyncSearchActivity plain = Robolectric.buildActivity(SyncSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SyncSearchActivity.class)).setup().get();
		assertTrue(title(plain).startsWith(plain.getString(R.string.search_query)));
	}

	@Test
	public void listAnswerWithUnknownStatusShowsServerError() throws Exception {
		Path accounts = new File(data, "accounts.txt").toPath();
		// The account line's status field is replaced with another number. The list request then
		// ends with the server_error text in the loading message.
		Files.write(accounts, new String(Files.readAllBytes(accounts)).replace("|1001|active|", "|1001|299|").getBytes());
		storeSession(EMAIL, PASSWORD, 1001);
		SyncActionBarActivity main = Robolectric.buildActivity(SyncActionBarActivity.class).setup().get();
		waitFor(() -> main.getString(R.string.server_error)
				.equals(((TextView) main.findViewById(R.id.file_list_loading_message)).getText().toString()));
	}

	@Test
	public void refusedListRequestSendsUserToLogin() {
		// The stored password differs from the server's, so the list request is refused. The app
		// then starts LoginActivity and finishes the main screen.
		storeSession(EMAIL, "changed-on-server", 1001);
		SyncActionBarActivity main = Robolectric.buildActivity(SyncActionBarActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		waitFor(main::isFinishing);
	}
}
