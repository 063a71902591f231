package com.mimevex.syncblaze.events;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.mimevex.syncblaze.R;
import com.mimevex.syncblaze.activities.SyncActionBarActivity;
import com.mimevex.syncblaze.fragments.DefaultFolderViewFragment;
import com.mimevex.syncblaze.fragments.FileBrowserFragment;
import com.mimevex.syncblaze.fragments.FileOptionsFragment;
import com.mimevex.syncblaze.utils.Utilities;

/**
 * Swaps fragments into the layout containers when action bar tabs change, and toggles the search
 * view for each tab.
 */
public class SyncActionBarTabListener implements ActionBar.TabListener {
    
    public static final String TAG = SyncActionBarTabListener.class.getName();

    private SyncActionBarActivity  activity   = null;
    private FileBrowserFragment fragment   = null;

    private String    tag      = null;
    
    private boolean   showSearchView = false;
    
    private boolean isTablet = false;

    /** Constructor used each time a new tab is created.
     * @param activity  The host Activity
     * @param fragment  The fragment shown for this tab
     * @param tag      The identifier tag for the fragment
     * @param showSearchView whether the search view is shown for this tab
     */
    public SyncActionBarTabListener(SyncActionBarActivity activity, FileBrowserFragment fragment, String tag, boolean showSearchView) {
        super();
        this.fragment = fragment;
        this.tag = tag;
        this.activity = activity;
        this.showSearchView = showSearchView;
        // Checked once, when the listener is built. Later selections reuse this result.
        isTablet = Utilities.isTablet(activity);
    }

    /* The following are each of the ActionBar.TabListener callbacks */

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        /** Check if the fragment has any child fragment, pull it and do the replace */
        FileOptionsFragment childFragment = fragment.getChildFragment();
        // Tablets have two panes. The options pane shows the tab's child fragment, or a
        // placeholder with hidden text for tabs at positions 2 and 3. For any other tab with no
        // child, the options pane is left as it was. The main pane always gets the tab's own
        // fragment.
        if(isTablet){
            if(childFragment != null){
                ft.replace(R.id.file_options_fragment_container, childFragment, tag);
            } else if(tab.getPosition() == 2 || tab.getPosition() == 3){
                DefaultFolderViewFragment folderViewFragment = new DefaultFolderViewFragment();
                folderViewFragment.setShouldHideText(true);
                ft.replace(R.id.file_options_fragment_container, folderViewFragment, tag);
            }
            ft.replace(R.id.fragment_container, fragment, tag);
        } else {
            // Phones have a single container. A child fragment takes the place of the tab's
            // fragment instead of sitting beside it.
            if(childFragment != null) {
                ft.replace(R.id.fragment_container, childFragment, tag);
            } else {
                ft.replace(R.id.fragment_container, fragment, tag);
            }
        }
        // Runs on every selection, so each tab sets the search view for itself.
        activity.showHideSearchView(showSearchView);
    }
    
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Only the tab's own fragment is removed. A child or placeholder added to the options
        // container is not removed here.
        fragmentTransaction.remove(fragment);
        fragment.cancel();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // user selected the already selected tab. usually do nothing.
    }
    
}
