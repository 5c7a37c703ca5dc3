/*
 * Contract for an entry in the theme list: its label, whether it matches the current theme,
 * activation, configuration, icon and thumbnail loading with an optional callback, capabilities,
 * order and removability.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.settings.ThemeSettingsActivity;
import com.evririo.lockscreen.utils.BitmapResolver;

import java.util.EnumSet;

public interface SelectableTheme extends ThemeInfo {

	boolean matchesPackage(ThemeStyle currentTheme);

	String getLabel();

	void activate(Context context);

	void configure(ThemeSettingsActivity host);

	Drawable getIcon(BitmapResolver.BitmapCallback drawableRequest);

	EnumSet<SlimThemeCapability> getCapabilities();

	long getOrder();
	
	Drawable loadThumbnail(BitmapResolver.BitmapCallback callback);

	boolean isRemovable();
}
