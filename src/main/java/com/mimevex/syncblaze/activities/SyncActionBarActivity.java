/*
 * Hosts the main four-tab screen: on creation it builds the My Files, Shared Folders, Offline
 * Files and File Uploads tabs, each bound to its own fragment, and starts FileUploadService. Back
 * presses, refresh, create-folder and menu visibility are all routed to the fragment of the
 * selected tab, using the index order in which initialize adds the tabs. A passcode gate is driven
 * by the reqPasscodeAuth flag: onPause arms it, onActivityResult and the screen flags read in
 * onResume disarm it, and onResume then shows the unlock screen only if it is still armed.
 */
package com.mimevex.syncblaze.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.events.SyncActionBarTabListener;
import com.mimevex.syncblaze.fragments.FileUploadFragment;
import com.mimevex.syncblaze.fragments.MyFilesFragment;
import com.mimevex.syncblaze.fragments.OfflineFilesFragment;
import com.mimevex.syncblaze.fragments.SharedFoldersFragment;
import com.mimevex.syncblaze.services.FileUploadService;
import com.mimevex.syncblaze.utils.Constants;
import com.mimevex.syncblaze.utils.Constants.PASSCODE_ACTION_RESULT;
import com.mimevex.syncblaze.utils.Constants.PASSCODE_ACTION_TYPE;
import com.mimevex.syncblaze.utils.SessionState;
import com.mimevex.syncblaze.utils.SessionStateHandler;
import com.mimevex.syncblaze.utils.Utilities;

/**
 * Tab indexes 0 to 3 follow the addTab order in initialize, and every index-based dispatch in this
 * class depends on that order.
 */
public class SyncActionBarActivity extends SyncFragmentActivity {

	public static final String TAG = SyncActionBarActivity.class.getName();

	private ActionBar actionBar = null;

	private LinearLayout searchView = null;

	/** Fragment instances for the tabs **/
	private MyFilesFragment myFilesFragment = null;
	private SharedFoldersFragment sharedFoldersFragment = null;
	private OfflineFilesFragment offlineFilesFragment = null;
	private FileUploadFragment fileUploadFragment = null;

	/** Request passcode authentication **/
	boolean reqPasscodeAuth = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar_main);
		initialize();
		// The service is started after initialize, so the tabs exist before it runs; context is
		// used only after super.onCreate has run.
		startService(new Intent(context, FileUploadService.class));
	}

	/**
	 * Called when the orientation is changed
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On devices where Utilities.isLatest() is false, every configuration change forces
		// portrait again.
		if(!Utilities.isLatest()) {
			/** Lock to portrait **/
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Called when back button is pressed
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so the selected tab's fragment alone decides what
		// Back does; an index outside 0 to 3 makes Back do nothing.
		final int selectedTabIndex = actionBar.getSelectedNavigationIndex();
		if(selectedTabIndex == 0) {
			myFilesFragment.back();
		}
		else if(selectedTabIndex == 1) {
			sharedFoldersFragment.back();
		}
		else if(selectedTabIndex == 2) {
			offlineFilesFragment.back();
		}
		else if(selectedTabIndex == 3) {
			fileUploadFragment.back();
		}
	}

	/**
	 * Called when the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Show or hide search view
	 * @param show
	 */
	public void showHideSearchView(boolean show) {
		// searchView is only created by shrinkActionBarTabView, which runs on non-tablets, so on
		// tablets this call does nothing.
		if(searchView != null) {
			if(show) {
				searchView.setVisibility(View.VISIBLE);
			}
			else {
				searchView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Do search for files
	 */
	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	@Override
	protected void initialize() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		/**
		 * Add the tabs
		 * First tab, My Files
		 */
		Tab myFiles = actionBar.newTab();
		myFiles.setIcon(getDrawable(R.drawable.my_files));
		myFilesFragment = new MyFilesFragment();
		myFilesFragment.setFragmentTag(getString(R.string.my_files));
		// Only the My Files listener is built with true; the other three pass false. Each listener
		// gets the fragment's tag taken from a string resource.
		SyncActionBarTabListener listener = new SyncActionBarTabListener(this, myFilesFragment, myFilesFragment.getFragmentTag(), true);
		myFiles.setTabListener(listener);

		/** Second tab, Shared Folders **/
		Tab sharedFolders = actionBar.newTab();
		sharedFolders.setIcon(getDrawable(R.drawable.shared_folders));
		sharedFoldersFragment = new SharedFoldersFragment();
		sharedFoldersFragment.setFragmentTag(getString(R.string.shared_folders));
		listener = new SyncActionBarTabListener(this, sharedFoldersFragment, sharedFoldersFragment.getFragmentTag(), false);
		sharedFolders.setTabListener(listener);

		/** Third tab, Offline Files **/
		Tab offlineFiles = actionBar.newTab();
		offlineFiles.setIcon(getDrawable(R.drawable.offline_files));
		offlineFilesFragment = new OfflineFilesFragment();
		offlineFilesFragment.setFragmentTag(getString(R.string.offline_files));
		listener = new SyncActionBarTabListener(this, offlineFilesFragment, offlineFilesFragment.getFragmentTag(), false);
		offlineFiles.setTabListener(listener);

		/** Fourth tab, File Uploads **/
		Tab fileUpload = actionBar.newTab();
		fileUpload.setIcon(getDrawable(R.drawable.file_upload));
		fileUploadFragment = new FileUploadFragment();
		fileUploadFragment.setFragmentTag(getString(R.string.file_uploads));
		listener = new SyncActionBarTabListener(this, fileUploadFragment, fileUploadFragment.getFragmentTag(), false);
		fileUpload.setTabListener(listener);

		/** Add four tabs **/
		actionBar.addTab(myFiles);
		actionBar.addTab(sharedFolders);
		actionBar.addTab(offlineFiles);
		actionBar.addTab(fileUpload);

		/** Shrink when the device is not a tablet **/
		if(!Utilities.isTablet(context)) {
			shrinkActionBarTabView(myFiles);
			shrinkActionBarTabView(sharedFolders);
			shrinkActionBarTabView(offlineFiles);
			shrinkActionBarTabView(fileUpload);
		}

		/** Update the auth status **/
		reqPasscodeAuth = SessionState.getSessionState().getIsPasscodeLockEnabled();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is only called, and the flag only changed, when a result Intent is present; a null
		// data leaves reqPasscodeAuth as onPause set it.
		if(data != null) {
			super.onActivityResult(requestCode, resultCode, data);
			if(data != null) {
				PASSCODE_ACTION_RESULT res = (PASSCODE_ACTION_RESULT)data.getSerializableExtra(Constants.PASSCODE_RESULT);
				// A LOGOUT result closes this screen whatever the request code was.
				if(res != null && res == PASSCODE_ACTION_RESULT.LOGOUT) {
					finish();
					return;
				}
			}

			// Android delivers results before onResume, so clearing the flag here stops the
			// following onResume from prompting again. For example, open Settings, onPause arms
			// the flag, Settings returns OK or CANCELED, the flag is cleared, and no unlock screen
			// appears.
			if(requestCode == Constants.REQUEST_AUTHENTICATE_PASSCODE) {
				// For the unlock screen itself, only RESULT_OK clears the flag; a cancelled unlock
				// leaves it armed, so the prompt comes back on resume.
				if(resultCode == RESULT_OK) {
					reqPasscodeAuth = false;
				}		
			}
			else if(requestCode == Constants.REQUEST_AUTHENTICATION_COMPLETED) {
				if(resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
					reqPasscodeAuth = false;
				}
			}
			else {
				PASSCODE_ACTION_RESULT res = (PASSCODE_ACTION_RESULT)data.getSerializableExtra(Constants.PASSCODE_RESULT);
				// Other requests clear the flag only when the returned PASSCODE_RESULT is SUCCESS.
				if((resultCode == RESULT_OK || resultCode == RESULT_CANCELED) && res != null && res == PASSCODE_ACTION_RESULT.SUCCESS) {
					reqPasscodeAuth = false;
				}
			}
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Session values are reloaded from preferences on every resume, and a session is rebuilt
		// if the stored state is not logged in.
		SessionState.getSessionState().readValuesFromPreferences(context);
		if(!SessionState.getSessionState().isLoggedIn()) {
			SessionStateHandler sessionHandler = new SessionStateHandler();
			sessionHandler.initializeSession(context);
		}

		// Each of these flags marks a return from a screen of this app, such as search or
		// settings; all five are reset together and the prompt is skipped for this resume.
		if(SessionState.getSessionState().getIsSearchPerformed() || SessionState.getSessionState().getIsFrmSetting()
				|| SessionState.getSessionState().getIsFrmFileOpenOption() || SessionState.getSessionState().getIsFrmOfflineFileViewerOption() || SessionState.getSessionState().getIsFrmUploadConflictCancel()) {
			SessionState.getSessionState().setIsSearchPerformed(false);
			SessionState.getSessionState().setIsFrmSetting(false);
			SessionState.getSessionState().setIsFrmFileOpenOption(false);
			SessionState.getSessionState().setIsFrmOfflineFileViewerOption(false);
			SessionState.getSessionState().setIsFrmUploadConflictCancel(false);
			reqPasscodeAuth = false;
		}

		// A logged-in session with a true auth status stays here; any other state opens
		// LoginActivity and closes this screen.
		if(SessionState.getSessionState().isLoggedIn() && SessionState.getSessionState().getAuthStatus()) {
			if(SessionState.getSessionState().getIsPasscodeLockEnabled()) {
				if(reqPasscodeAuth) {
					Intent passcodeAuthIntent = new Intent(SyncActionBarActivity.this, PasscodeLockActivity.class);
					passcodeAuthIntent.putExtra(Constants.PASSCODE_ACTION, PASSCODE_ACTION_TYPE.UNLOCK_PASSCODE);
					passcodeAuthIntent.putExtra(Constants.REQUEST_CODE, Constants.REQUEST_AUTHENTICATE_PASSCODE);
					startActivityForResult(passcodeAuthIntent, Constants.REQUEST_AUTHENTICATE_PASSCODE);
				}
			}
		}
		else {			
			startActivity(LoginActivity.class);
			finish();
		}
	}

	/**
	 * Called when activity is paused
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Finishing does not arm the flag, so only leaving for another screen or the background
		// while the passcode lock is enabled makes the next resume ask for the passcode.
		if(!isFinishing()) {
			if(SessionState.getSessionState().getIsPasscodeLockEnabled()) {
				reqPasscodeAuth = true;
			}
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Tablets and phones inflate different menu resources.
		if(Utilities.isTablet(context)) {
			getSupportMenuInflater().inflate(R.menu.main_menu_tab, menu);
		}
		else {
			getSupportMenuInflater().inflate(R.menu.main_menu_phone, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// findItem's result is used without a null check, so menu_addNewFolder must exist in both
		// menu resources. Shared Folders also needs getSyncFileDEM() to be non-null before the
		// item is shown.
		final int selectedTabIndex = actionBar.getSelectedNavigationIndex();
		if(selectedTabIndex == 0) {
			if(myFilesFragment.canCreatefolder()) {
				menu.findItem(R.id.menu_addNewFolder).setVisible(true);
			}
			else {
				menu.findItem(R.id.menu_addNewFolder).setVisible(false);
			}
		}
		else if(selectedTabIndex == 1) {
			if(sharedFoldersFragment.getSyncFileDEM() != null && sharedFoldersFragment.canCreatefolder()) {	
				menu.findItem(R.id.menu_addNewFolder).setVisible(true);
			}
			else {
				menu.findItem(R.id.menu_addNewFolder).setVisible(false);
			}			
		}
		else if(selectedTabIndex == 2) {
			menu.findItem(R.id.menu_addNewFolder).setVisible(false);
		}
		else if(selectedTabIndex == 3) {
			menu.findItem(R.id.menu_addNewFolder).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {

		case R.id.menu_search:
			onSearchRequested();
			break;

		case R.id.menu_settings:
			showSettingsPage();
			break;

		case R.id.menu_refresh:
			onRefresh();
			break;

		case R.id.menu_exit:
			exit();
			break;

		case R.id.menu_addNewFolder:
			showCreateFolderUI();
			break;
		}
		// super is called for every item, including the ones handled above, and its return value
		// is passed back.
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Re-sizes the tab view
	 * @param tab
	 */
	private void shrinkActionBarTabView(Tab tab) {
		// The custom view fills its tab with weight 1, and its icon is chosen by tab position to
		// match the drawable given in initialize.
		final LinearLayout customTabView = (LinearLayout)getLayoutInflater().inflate(R.layout.tab_icon_view, null);
		customTabView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT, 1.0f));
		final ImageView imgView = (ImageView)customTabView.findViewById(R.id.img_tab_icon);
		if(tab.getPosition() == 0) {
			imgView.setImageResource(R.drawable.my_files);
		}
		else if(tab.getPosition() == 1) {
			imgView.setImageResource(R.drawable.shared_folders);
		}
		else if(tab.getPosition() == 2) {
			imgView.setImageResource(R.drawable.offline_files);
		}
		else if(tab.getPosition() == 3) {
			imgView.setImageResource(R.drawable.file_upload);
		}
		tab.setCustomView(customTabView);

		final LinearLayout parent = (LinearLayout)customTabView.getParent();
		// The tab's own container is narrowed to wrap its content, so the four icon tabs leave
		// room in the row.
		parent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		// The search view is created and added to the tab row only once, on the first tab shrunk,
		// and the row is left-aligned so it can sit after the tabs.
		if(searchView == null) {
			searchView = (LinearLayout)getLayoutInflater().inflate(R.layout.actionview_search, null);
			searchView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			searchView.findViewById(R.id.img_search).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onSearchRequested();
				}
			});
			// Both casts assume the action bar places tab views in LinearLayouts.
			final LinearLayout tabContainer = (LinearLayout)parent.getParent();
			tabContainer.setGravity(Gravity.LEFT);
			tabContainer.addView(searchView);
		}
	}

	/**
	 * Called when user clicks on Refresh option in the menu bar
	 */
	private void onRefresh() {
		// Refresh reaches only the fragment of the selected tab.
		final int selectedTabIndex = actionBar.getSelectedNavigationIndex();
		if(selectedTabIndex == 0) {
			myFilesFragment.refresh();
		}
		else if(selectedTabIndex == 1) {
			sharedFoldersFragment.refresh();
		}
		else if(selectedTabIndex == 2) {
			offlineFilesFragment.refresh();
		}
		else if(selectedTabIndex == 3) {
			fileUploadFragment.refresh();
		}
	}

	/**
	 * Do exit from the application
	 */
	private void exit() {
		// Opening the home screen and finishing hides this screen; FileUploadService is not
		// stopped here.
		Intent exitIntent = new Intent(Intent.ACTION_MAIN);
		exitIntent.addCategory(Intent.CATEGORY_HOME);
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(exitIntent);
		finish();
	}

	/**
	 * Called when user clicks on Create folder option in the menu bar
	 */
	private void showCreateFolderUI() {
		final int selectedTabIndex = actionBar.getSelectedNavigationIndex();
		// Only tabs 0 and 1 can create folders, matching the tabs where onPrepareOptionsMenu can
		// show the item.
		if(selectedTabIndex == 0) {
			myFilesFragment.showCreateFolderPopup();
		}
		else if(selectedTabIndex == 1) {
			sharedFoldersFragment.showCreateFolderPopup();
		}
	}

	/**
	 * Show settings
	 */
	private void showSettingsPage() {
		Intent settingsIntent = new Intent(SyncActionBarActivity.this, SettingsActivity.class);
		settingsIntent.putExtra(Constants.PASSCODE_AUTH_STATUS, 1);
		// This request code makes onActivityResult clear the passcode flag on either OK or
		// CANCELED, so returning from Settings does not prompt.
		startActivityForResult(settingsIntent, Constants.REQUEST_AUTHENTICATION_COMPLETED);
	}
	
	/**
	 * Restart the application
	 */
	public void restartApp() {
		// Uses the package's launch Intent with CLEAR_TOP and CLEAR_TASK to bring the app back to
		// its entry screen. This activity is not finished here.
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);		
	}
}
