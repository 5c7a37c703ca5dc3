/*
 * Holds a shortcut's intent, icon, category, hint and position, and tints the icon with the
 * current theme's icon color on construction; onTriggered always allows triggering here, and
 * subclasses can override it.
 */
package com.evririo.lockscreen.controller;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.settings.LeafShortcut;

public class ShortcutItem {
	private Drawable mIcon;
	
	private Intent mIntent;

	private LeafShortcut.Category category;

	private String mHintText;

	private int position;
	
	public ShortcutItem(Intent pIntent, Drawable drawable, int pPosition, LeafShortcut.Category cat, String hintText) {
		mIntent = pIntent;
		mIcon = drawable;
		category = cat;
		position = pPosition;
		mHintText = hintText;

		applyIconColor();
	}

	public void applyIconColor() {
		// Apply ThemeManager color to the shortcut icons
		int color = Application.getInstance().getThemeManager().getCurrentTheme().getIconsColor();
		// MULTIPLY scales the icon's colors by the theme color, so white areas take that color and
		// black stays black; mIcon must be non-null, because the filter is set on it directly.
		PorterDuffColorFilter mColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
		mIcon.setColorFilter(mColorFilter);
	}
	
	public Intent getIntent() {
		return mIntent;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public LeafShortcut.Category getCategory() {
		return category;
	}

	public String getHint() {
		return mHintText;
	}
	
	public int getPosition() {
		return position;
	}

	public boolean onTriggered(boolean provideCallback) {
		return true;
	}

}
