/*
 * Shows search results with the shared file browser. When the activity is created, it sets search
 * mode, takes the query from the launching intent, builds the browser, hides the add-folder button
 * and then fetches results from the server.
 */
package com.mimevex.syncblaze.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimevex.syncblaze.R;

public class SearchFilesFragment extends FileBrowserFragment 
{
	public static final String TAG = SearchFilesFragment.class.getName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.file_list, container, false);	
		return view;		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// initializing folder browser view
		initialize();
		
		// retrieve file list from server
		getSyncFileListFromServer();
	}
	
	@Override
	protected void initialize() 
	{
		fileViewSection = FILE_VIEW_SECTIONS.SEARCH_FILES;
		
		Intent intent = activity.getIntent();
		// The query is taken only from ACTION_SEARCH intents; for any other intent, query keeps
		// whatever value it already had.
		if(Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        
		// Section and query are both assigned before the browser is initialised.
		initializeFileBrowser();
		
		// Hide addFolder button
		addFolder.setVisibility(View.INVISIBLE);
	}
	
}
