package com.mimevex.syncblaze.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.mimevex.syncblaze.utils.SessionState;

/**
 * Base for the app's fragment activities, the fragment twin of SyncActivity. context and
 * fragmentManager are null until onCreate runs; content views and window features are left to the
 * subclasses.
 */
public abstract class SyncFragmentActivity extends SherlockFragmentActivity {

	/** Logger for SyncFragmentActivity **/
	public static final String TAG = SyncFragmentActivity.class.getName();

	/** Context of the current activity **/
	protected Context context = null;

	/** Fragment manager of the current activity **/
	protected FragmentManager fragmentManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before subclasses build their views, so they see current preference values.
		SessionState.getSessionState().readValuesFromPreferences(this);
		// Disable opening or closing animation
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		context = this;
		fragmentManager = getSupportFragmentManager();
	}

	/** Initialize all the views and the data **/
	protected abstract void initialize();

	/**
	 * Returns the string based on the resource id
	 * @param resourceID
	 * @return
	 */
	public String getResourceString(int resourceID) {
		return getResources().getString(resourceID);
	}

	/**
	 * Starts a new activity
	 * @param clazz
	 */
	public void startActivity(Class<? extends Activity> clazz) {
		startActivity(new Intent(this, clazz));
	}

	/**
	 * Starts a new activity with the bundle for a result
	 * @param clazz
	 * @param requestCode
	 * @param bundle
	 */
	public void startActivityForResult(Class<? extends Activity> clazz, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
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
