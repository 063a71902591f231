package com.mimevex.syncblaze.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.mimevex.syncblaze.activities.SyncFragmentActivity;
import com.mimevex.syncblaze.utils.Utilities;

/**
 * Base for the app's fragments. activity, context and fragmentManager stay null until
 * onActivityCreated runs, so the helpers below must not be called before that.
 */
public abstract class SyncFragment extends SherlockFragment 
{
	public static final String TAG = SyncFragment.class.getName();

	/**
	 * Reference to the activity 
	 */
	public SyncFragmentActivity activity = null;

	/**
	 * Reference to the context for getting reference various files
	 */
	public Context context = null;

	/**
	 *  Reference to fragment manager for adding any fragment to the activity 
	 */
	public FragmentManager fragmentManager = null;

	protected View			view		   = null;
	protected String   		fragmentTag    = null;
	protected ProgressDialog dialog  	   = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the fragment is hosted by any activity other than a
		// SyncFragmentActivity.
		this.activity  = (SyncFragmentActivity)getSherlockActivity();
		this.context   = this.activity;
		this.fragmentManager = this.getFragmentManager();
	}

	/**
	 * Child fragments implement this method to initialize the fragment.
	 */
	protected abstract void initialize();

	/**
	 * Get the fragment tag
	 * @return return the tag name.
	 */
	public String getFragmentTag() 
	{
		return this.fragmentTag;
	}

	/**
	 * Set tag name to the fragment
	 * @param fragmentTag tag name to set
	 */
	public void setFragmentTag(String fragmentTag) 
	{
		this.fragmentTag = fragmentTag;
	}

	/**
	 * Get the view based on resource id from the corresponding activity
	 * @param resourceID Resource id
	 * @return returns the view associated with the resource id.
	 */
	public View findViewById(int resourceID) 
	{
		// Searches the whole activity's view hierarchy, not only this fragment's view, so an id
		// used in two fragments can return the wrong one.
		return this.activity.findViewById(resourceID);
	}

	/**
	 * Extract drawable resource for the passed resource Id 
	 * @param resourceID Resource identifier
	 * @return Returns the Drawable object associated with the resource Id
	 */
	public Drawable getDrawable(int resourceID)
	{
		return this.getResources().getDrawable(resourceID);
	}

	/**
	 * Extract string from the string resource
	 * @param resourceID Resource Identifier
	 * @return Returns the String, using the package of the given context
	 */
	public String getResourceString(int resourceID)
	{
		return this.getResources().getString(resourceID);
	}

	/**
	 * Show the specified Active based on its Class name
	 * @param clazz Class instance of the Activity to
	 */
	public void startActivity(Class<? extends Activity> clazz)
	{
		Intent intent = new Intent(this.activity, clazz) ;
		// Resolves to the Fragment overload taking an Intent, not back into this method.
		this.startActivity(intent);
	}

	/**
	 * Show the specified Active based on its Class name for the Result
	 * @param clazz Class instance of the Activity to
	 * @param requestCode 
	 */
	public void startActivityForResult(Class<? extends Activity> clazz, int requestCode)
	{
		Intent intent = new Intent(this.activity, clazz) ;
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * Show the specified Active based on its Class name
	 * @param clazz Class instance of the Activity to
	 * @param extras
	 */
	public void startActivity(Class<? extends Activity> clazz, Bundle extras)
	{
		Intent intent = new Intent(this.activity, clazz) ;
		intent.putExtras(extras);
		this.startActivity(intent);
	}

	/**
	 * Show the specified Active based on its Class name for the Result
	 * @param clazz Class instance of the Activity to
	 * @param requestCode 
	 * @param extras
	 */
	public void startActivityForResult(Class<? extends Activity> clazz, int requestCode, Bundle extras)
	{
		Intent intent = new Intent(this.activity, clazz) ;
		intent.putExtras(extras);
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * Helper method to show the toast messages
	 * @param message Message to be shown
	 */
	public void showMessage(String message)
	{
		// Uses the activity as context, so it is null and unusable before onActivityCreated.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Helper method to show the toast messages
	 * @param resourceId String resource of the message to be shown
	 */
	public void showMessage(int resourceId)
	{
		Toast.makeText(context, resourceId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Removes the specified fragment with a fade animation
	 * @param syncFragment Fragment to remove
	 */
	public void removeFragment(SyncFragment syncFragment)
	{		
		FragmentTransaction fragmentTransaction = 
				this.fragmentManager.beginTransaction();

		// Sets both custom fade animations and a fade transition. commit() only schedules the
		// removal; it does not run immediately.
		fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE );
		fragmentTransaction.remove(syncFragment).commit();
	}

	/**
	 * Only the most recently shown dialog stays reachable through dialog. Each call replaces the
	 * reference.
	 */
	public void showProgressDialog(String title, String message, int pbarstyle)
	{
		if(pbarstyle == ProgressDialog.STYLE_HORIZONTAL)
		{
			dialog= new ProgressDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			dialog.setMax(100);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.show();
		}
		else
			dialog=ProgressDialog.show(context,title, message);
	}

	@SuppressLint("NewApi")
	public void showCancelableProgressDialog(String title, String message, int pbarstyle,
			String cancelLabel, DialogInterface.OnClickListener cancelListener)
	{
		dialog= new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);

		// While indeterminate, setMax(100) has no visible effect.
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(pbarstyle);
		dialog.setCancelable(true);
		dialog.setMax(100);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, cancelListener);
		// setProgressNumberFormat and setProgressPercentFormat exist only on newer API levels,
		// hence this guard and @SuppressLint. Passing null hides the "n/100" and percent text.
		if(Utilities.isLatest())
		{
			dialog.setProgressNumberFormat(null);
			dialog.setProgressPercentFormat(null);
		}
		dialog.show();
	}

	public void removeProgressDialog()
	{
		// Assumes a show method has already run, because dialog is assigned only there.
		if(dialog.isShowing())
			dialog.dismiss();
	} 

	public ProgressDialog getProgressDialog()
	{
		return dialog;
	}

	/**
	 * Starts the chooser from the given context, not the field. Null arguments are left out of the
	 * intent instead of being sent as empty extras.
	 */
	public void sendEmail(Context context, String[] emailAddr, String[] cc, String[] bcc, String subject, String body )
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		if(null != emailAddr) 
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddr);

		if(null != cc)
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, cc);

		if(null != bcc)
			emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bcc);

		if(null != subject)
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		if(null != body)
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		context.startActivity(Intent.createChooser(emailIntent, "Share a link to this file"));
	}

}
