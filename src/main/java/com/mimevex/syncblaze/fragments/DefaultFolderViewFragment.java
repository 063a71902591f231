/*
 * Fragment that inflates the default folder view and can hide its info text; the tab listener sets
 * the flag before adding it to the tablet options pane.
 */
package com.mimevex.syncblaze.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimevex.syncblaze.R;

public class DefaultFolderViewFragment extends SyncFragment {
    /**
     * Read only in onCreateView, so it must be set before the view is created; later changes leave
     * an existing view as it is.
     */
    private boolean shouldHideText = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing false leaves attaching the view to the fragment manager.
        view = inflater.inflate(R.layout.defaut_folder_view, container, false);
        if (shouldHideText) {
            TextView txtView = (TextView) view.findViewById(R.id.folder_view_info_text);
            if (txtView != null)
                txtView.setVisibility(View.GONE);
        }
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    @Override
    protected void initialize() {
        
    }
    
    public void setShouldHideText(boolean shouldEmpty){
        this.shouldHideText = shouldEmpty;
    }

}
