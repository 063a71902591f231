package com.mimevex.syncblaze.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup of a list row's file actions, anchored below the row's options frame. Items appear in the
 * order they were added; a click reports the item's action id and dismisses the popup.
 */
public class QuickActionBar {

	public static final String TAG = QuickActionBar.class.getName();

	/** Receives the action id of the clicked item **/
	public interface OnActionItemClickListener {
		public void onItemClick(QuickActionBar quickAction, int pos, int actionId);
	}

	private Context context = null;
	private PopupWindow popup = null;
	private LinearLayout track = null;
	private OnActionItemClickListener listener = null;

	public QuickActionBar(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		track.setBackgroundColor(Color.DKGRAY);
		popup = new PopupWindow(track, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		popup.setOutsideTouchable(true);
	}

	/**
	 * Adds an item after the ones already added
	 * @param item
	 */
	public void addActionItem(final QuickActionItem item) {
		final int pos = track.getChildCount();
		TextView itemView = new TextView(context);
		itemView.setText(item.getTitle());
		itemView.setTextColor(Color.WHITE);
		itemView.setGravity(Gravity.CENTER);
		itemView.setPadding(16, 8, 16, 8);
		itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
		itemView.setTag(item.getTag());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickActionBar.this, pos, item.getActionId());
				}
				popup.dismiss();
			}
		});
		track.addView(itemView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		popup.setOnDismissListener(dismissListener);
	}

	/**
	 * Shows the item with the given tag; a tag never added is ignored
	 * @param tag
	 */
	public void showViewItem(String tag) {
		setItemVisibility(tag, View.VISIBLE);
	}

	/**
	 * Hides the item with the given tag; a tag never added is ignored
	 * @param tag
	 */
	public void hideViewItem(String tag) {
		setItemVisibility(tag, View.GONE);
	}

	private void setItemVisibility(String tag, int visibility) {
		View itemView = track.findViewWithTag(tag);
		if (itemView != null) {
			itemView.setVisibility(visibility);
		}
	}

	/**
	 * Shows the popup below the anchor view
	 * @param anchor
	 */
	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}
}
