package com.mimevex.syncblaze.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.mimevex.syncblaze.utils.SessionState;

/**
 * Base for the app's non-fragment activities. context is null until onCreate runs.
 */
public abstract class SyncActivity extends SherlockActivity {

	/** Logger for SyncActivity **/
	public static final String TAG = SyncActivity.class.getName();

	/** Context of the current activity **/
	protected Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before subclasses build their views, so they see current preference values.
		SessionState.getSessionState().readValuesFromPreferences(this);
		// Disable opening or closing animation
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		context = this;
	}

	/** Initialize all the views and the data **/
	protected abstract void initialize();

	/**
	 * Returns the string based on the resource id
	 * @param resourceID
	 * @return
	 */
	public String getResourceString(int resourceID) {
		// Same result as getString on the activity.
		return getResources().getString(resourceID);
	}

	/**
	 * Starts a new activity
	 * @param clazz
	 */
	public void startActivity(Class<? extends Activity> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	/**
	 * Starts a new activity with the bundle
	 * @param clazz
	 * @param bundle
	 */
	public void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Shows toast message
	 * @param text Text to be shown
	 */
	public void showMessage(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows toast message
	 * @param text Resource id of the text to be shown
	 */
	public void showMessage(int text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
