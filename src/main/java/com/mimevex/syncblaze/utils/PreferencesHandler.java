/*
 * Reads and writes string values in one private SharedPreferences file named by
 * Constants.PREF_FILE; every write opens a fresh editor and commits it synchronously before
 * returning.
 */
package com.mimevex.syncblaze.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PreferencesHandler {
	private Context context = null;	
	
	public PreferencesHandler(Context ctxt) {
		context = ctxt;
	}
	
	private SharedPreferences getPreferencesFile() {
		return context.getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
	}
	
	private SharedPreferences.Editor getPreferencesEditor() {
		return getPreferencesFile().edit();
	}
	
	public String getPreference(String prefName) {
		SharedPreferences prefs = getPreferencesFile();
		
		// Returns null when the key was never stored.
		return prefs.getString(prefName, null);
	}
	
	public void setPreference(String prefName, String prefValue) {
		SharedPreferences.Editor prefEditor = getPreferencesEditor();
		prefEditor.putString(prefName, prefValue);
		prefEditor.commit();
	}
	
	/**
	 * Writes every Constants.PREFERENCES key in one commit; a key missing from the map is put as
	 * null, which SharedPreferences treats as removing it.
	 */
	public void saveAllPrefs(Map<String, String> values) {
		SharedPreferences.Editor prefEditor = getPreferencesEditor();
		
		Constants.PREFERENCES[] keys = Constants.PREFERENCES.values();
		for(Constants.PREFERENCES key : keys) {
			prefEditor.putString(key.toString(), values.get(key.toString()));
		}
		prefEditor.commit();
	}
	
	/**
	 * The returned map has one entry for each Constants.PREFERENCES key, with null for keys never
	 * stored.
	 */
	public Map<String, String> getAllPrefs() {
		SharedPreferences prefs = getPreferencesFile();
		
		Map<String, String> nvp = new HashMap<String, String>();
		Constants.PREFERENCES[] keys = Constants.PREFERENCES.values();
		for (Constants.PREFERENCES key : keys) {
			nvp.put(key.toString(), prefs.getString(key.toString(), null));
		}
		
		return nvp;
	}

	public void removePreference(String prefName) {
		SharedPreferences.Editor prefEditor = getPreferencesEditor();
		prefEditor.remove(prefName);
		prefEditor.commit();
	}
	
	/**
	 * Clears the whole file, including keys outside Constants.PREFERENCES.
	 */
	public void removeAllPreferences() {
		SharedPreferences.Editor prefEditor = getPreferencesEditor();
		prefEditor.clear();
		prefEditor.commit();
	}
}
