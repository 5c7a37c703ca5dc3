/*
 * Describes one row in the settings list: its plugin, name, description, icon, enabled state,
 * package, sort order and open action. Items are comparable, so lists of them can be sorted.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.utils.BitmapResolver;

public interface SettingItem extends Comparable<SettingItem>{

	public ILockScreenPlugin getPlugin();

	public String getName();

	public String getDescription();

	/**
	 * The callback is passed in for icons that load later.
	 */
	public Drawable getIcon(final BitmapResolver.BitmapCallback callback);

	boolean isEnabled();
	
	void setEnabled(final boolean status);
	
	public boolean isDrawerWithChildren();

	public String getPackageName();
	
	public Integer getSortOrder();

	public boolean isAllowedByDefault();

	public void onOpen(final Activity activity);
}
