/*
 * Decorates another ThemeStyle with a ThemeSetter: the descriptor name and version, the display
 * name and the icon come from the setter, while every colour, font, drawable and lifecycle call is
 * forwarded to the wrapped theme. Instances are made only through wrap, which strips any existing
 * SetterTheme layers so that a decorator always holds a plain theme and a newer setter replaces an
 * older one instead of stacking. Equality rests on package name alone and accepts any ThemeStyle.
 */
package com.evririo.lockscreen.theme;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.start.server.recommender.model.ThemeSetter;

public class SetterTheme extends ThemeDescriptor implements ThemeStyle {
	private final ThemeStyle subTheme;
	private final ThemeSetter setter;

	public static SetterTheme wrap(ThemeStyle subTheme, ThemeSetter setter) {
		// For example, wrapping a SetterTheme that holds theme X and setter s1 with setter s2
		// yields a decorator of X with s2; s1 is dropped.
		while (subTheme instanceof SetterTheme) {
			subTheme = ((SetterTheme) subTheme).subTheme;
		}
		return new SetterTheme(subTheme, setter);
	}

	private SetterTheme(ThemeStyle subTheme, ThemeSetter setter) {
		// The setter is dereferenced here, before checkNotNull, so a null setter fails with a
		// NullPointerException from getName.
		super(setter.getName(), String.valueOf(setter.getThemeVersion()));
		// Guava's checkNotNull throws NullPointerException for a null sub-theme.
		this.subTheme = checkNotNull(subTheme);
		this.setter = checkNotNull(setter);
	}

	@Override
	public boolean isAvailable() {
		// Always false, whatever the wrapped theme reports.
		return false;
	}
	
	/**
	 * Color value compatible with {@link android.graphics.Color}
	 */
	@Override
	public int getStatusBarColor() {
		return subTheme.getStatusBarColor();
	}

	@Override
	public String getName() {
		// The display name is the setter's title, while the descriptor above was built from the
		// setter's name.
		return setter.getTitle();
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return subTheme.getBackgroundDrawable();
	}

	@Override
	public boolean isDark() {
		return subTheme.isDark();
	}

	@Override
	public Context getContext() {
		return subTheme.getContext();
	}

	@Override
	public Typeface getTypeface() {
		return subTheme.getTypeface();
	}

	@Override
	public Typeface getBodyFont() {
		return subTheme.getBodyFont();
	}

	@Override
	public BitmapDrawable loadIcon(BitmapResolver.BitmapCallback callback) {
		return subTheme.loadIcon(callback);
	}

	@Override
	public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
		// Unlike loadIcon, which delegates, the icon is the setter's logo, fetched asynchronously
		// and delivered through the callback.
		return BitmapResolver.getInstance().resolveDrawable(
				setter.getLogoUrl(), BitmapResolver.FetchMode.ASYNCHRONOUS, null, callback);
	}

	@Override
	public Drawable getDefaultIcon() {
		return subTheme.getDefaultIcon();
	}

	@Override
	public Drawable getCameraIcon() {
		return subTheme.getCameraIcon();
	}

	@Override
	public Drawable getTextIcon() {
		return subTheme.getTextIcon();
	}

	@Override
	public Drawable getContactIcon() {
		return subTheme.getContactIcon();
	}

	@Override
	public Drawable getAppsIcon() {
		return subTheme.getAppsIcon();
	}

	@Override
	public Drawable getPreviewImage() {
		return subTheme.getPreviewImage();
	}

	@Override
	public String getWidgetPattern() {
		return subTheme.getWidgetPattern();
	}

	@Override
	public void setCustomImage(String previewText) {
		subTheme.setCustomImage(previewText);
	}

	@Override
	public int getIconsColor() {
		return subTheme.getIconsColor();
	}

	@Override
	public int getTextColor() {
		return subTheme.getTextColor();
	}

	@Override
	public Drawable getSearchIcon() {
		return subTheme.getSearchIcon();
	}

	@Override
	public int getSliderMainColor() {
		return subTheme.getSliderMainColor();
	}

	@Override
	public int getSliderFontColor() {
		return subTheme.getSliderFontColor();
	}

	@Override
	public Drawable getWidgetBackground() {
		return subTheme.getWidgetBackground();
	}

	@Override
	public Drawable getContactPhotoRim() {
		return subTheme.getContactPhotoRim();
	}

	@Override
	public Drawable getToolbarBackground() {
		return subTheme.getToolbarBackground();
	}

	@Override
	public Drawable getUnlockIcon() {
		return subTheme.getUnlockIcon();
	}

	@Override
	public Drawable getDividerIcon() {
		return subTheme.getDividerIcon();
	}

	@Override
	public Drawable getFolderIcon() {
		return subTheme.getFolderIcon();
	}

	@Override
	public void clearCache() {
		subTheme.clearCache();
	}

	@Override
	public void invalidate() {
		subTheme.invalidate();
	}

	@Override
	public void onThemeReplaced() {
		subTheme.onThemeReplaced();
	}

	@Override
	public void reloadResources() {
		subTheme.reloadResources();
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ThemeStyle)) {
			return false;
		}
		ThemeStyle other = (ThemeStyle) obj;

		if (getPackageName() == null) {
			if (other.getPackageName() != null) {
				return false;
			}
		} else if (!getPackageName().equals(other.getPackageName())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Includes both the wrapped theme and the setter, so the output shows which setter
		// replaced which theme.
		return "[subTheme=" + subTheme + ", setter=" + setter + "]";
	}
}
