/*
 * Empty list fragment that adds nothing to the Sherlock list base.
 */
package com.mimevex.syncblaze.fragments;

import com.actionbarsherlock.app.SherlockListFragment;

public class SyncListFragment extends SherlockListFragment
{

}
