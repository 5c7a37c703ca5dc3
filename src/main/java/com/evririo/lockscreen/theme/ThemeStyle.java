package com.evririo.lockscreen.theme;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.evririo.lockscreen.utils.BitmapResolver;

/**
 * Everything a theme supplies for drawing: colors, fonts, icons, wallpaper and preview.
 */
public interface ThemeStyle extends ThemeInfo {
	/**
	 * @return status bar color value compatible with {@link android.graphics.Color}
	 */
	@ColorInt int getStatusBarColor();
	String getName();
	Drawable getWallpaper();
	
	boolean hasCustomFonts();
	Typeface getTitleFont();
	Typeface getBodyFont();
	
	Drawable getLauncherIcon();
	Drawable getLockIcon();
	Drawable getSearchIcon();
	Drawable getClockIcon();
	Drawable getToolbarBackground();
	Drawable getDividerIcon();
	Drawable getButtonIcon();
	Drawable getSliderIcon();
	Drawable getNotificationIcon();
	Drawable getWidgetBackground();
	
	Drawable getBatteryIcon();
	Drawable getFolderIcon();

	/**
	 * Both icon methods take a request that implementations may use to deliver a later result.
	 */
	BitmapDrawable loadIcon(BitmapResolver.DrawableRequest callback);
	Drawable getIcon(BitmapResolver.DrawableRequest drawableRequest);

	int getIconsColor();
	int getTextColor();

	int getSliderMainColor();
	int getSliderFontColor();
	
	void clearCache();
	void invalidate();
	
	void release();
	
	void reloadResources();

	Drawable getPreviewImage();
	
	String getPreviewText();
	void setPreviewText(String previewText);

	/**
	 * SetterTheme always returns false here.
	 */
	boolean isAvailable();
}
