package com.mimevex.syncblaze.utils;

import android.graphics.drawable.Drawable;

/**
 * One action of a QuickActionBar: the id reported on click, its title and icon, and the tag by
 * which the bar shows or hides it.
 */
public class QuickActionItem {

	private int actionId = -1;
	private String title = null;
	private Drawable icon = null;
	private String tag = null;

	public QuickActionItem(int actionId, String title, Drawable icon, String tag) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
		this.tag = tag;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTag() {
		return tag;
	}
}
