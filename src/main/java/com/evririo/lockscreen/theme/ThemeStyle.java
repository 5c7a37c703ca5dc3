/*
 * Full visual contract of an applied theme: status bar, text, icon and slider colours, fonts,
 * background, the set of icon drawables, preview image and widget pattern, plus calls that clear
 * caches, invalidate and reload resources. SetterTheme forwards almost all of these to the theme
 * it wraps.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.evririo.lockscreen.utils.BitmapResolver;

public interface ThemeStyle extends ThemeInfo {
	/**
	 * @return status bar color value compatible with {@link android.graphics.Color}
	 */
	@ColorInt int getStatusBarColor();
	String getName();
	Context getContext();
	Drawable getBackgroundDrawable();
	
	boolean isDark();
	Typeface getTypeface();
	Typeface getBodyFont();
	
	Drawable getCameraIcon();
	Drawable getTextIcon();
	Drawable getAppsIcon();
	Drawable getContactPhotoRim();
	Drawable getToolbarBackground();
	Drawable getDividerIcon();
	Drawable getUnlockIcon();
	Drawable getSearchIcon();
	Drawable getDefaultIcon();
	Drawable getWidgetBackground();
	
	Drawable getContactIcon();
	Drawable getFolderIcon();

	/**
	 * ApkTheme builds this synchronously and ignores the callback.
	 */
	BitmapDrawable loadIcon(BitmapResolver.BitmapCallback callback);
	/**
	 * May return before loading finishes; SetterTheme fetches the setter logo asynchronously and
	 * reports through the callback.
	 */
	Drawable getIcon(BitmapResolver.BitmapCallback drawableRequest);

	int getIconsColor();
	int getTextColor();

	int getSliderMainColor();
	int getSliderFontColor();
	
	void clearCache();
	void invalidate();
	
	void onThemeReplaced();
	
	void reloadResources();

	Drawable getPreviewImage();
	
	String getWidgetPattern();
	void setCustomImage(String previewText);

	/**
	 * SetterTheme always returns false here.
	 */
	boolean isAvailable();
}
