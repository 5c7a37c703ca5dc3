/*
 * Represents a theme supplied by an installed app. The activity-info constructor installs an icon
 * loader that returns the cached icon when present; otherwise it starts a background task that
 * loads the package thumbnail through ApkTheme, stores it in cachedIcon and reports the bitmap or
 * a failure to the callback. Two themes are equal when their package names match ignoring case.
 * Activation applies the theme directly when the theme manager already knows the package;
 * otherwise it launches the package's own ACTIVATE activity.
 */
package com.evririo.lockscreen.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;

import java.util.EnumSet;
import java.util.List;

public class AppTheme extends ActivityTheme {
	private static final String TAG = AppTheme.class.getSimpleName();

	public AppTheme(Context context, ActivityInfo info) {
		super(context, info);
		iconLoader = new ActivityTheme.IconLoader() {
			@Override
			public Drawable load(final BitmapResolver.BitmapCallback callback) {
				if (cachedIcon != null) {
					return cachedIcon;
				}
				executeTask(new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						return loadInBackground();
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (callback != null) {
							if (result != null) {
								callback.onBitmapLoaded(result);
							} else {
								callback.onFailed();
							}
						}
					}

					protected Bitmap loadInBackground() {
						BitmapDrawable drawable = ApkTheme.loadThumbnail(context, getPackageName());
						// Runs on the background thread and stores null too, so a failed load
						// leaves no cached icon and the next call tries again.
						cachedIcon = drawable;
						return drawable == null ? null : drawable.getBitmap();
					}
				});
				// The first request always returns null; the image reaches the caller only through
				// the callback.
				return null;
			}
		};
	}

	public AppTheme(ThemeStyle style, boolean isThemeDirSelected, long timestamp) {
		super(style, isThemeDirSelected, timestamp);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AppTheme other = (AppTheme) obj;
		// Case-insensitive, so "com.Foo" and "com.foo" are equal.
		return getPackageName().equalsIgnoreCase(other.getPackageName());
	}

	@Override
	public EnumSet<SlimThemeCapability> getCapabilities() {
		// The lockscreen's own package gets no capabilities; every other app theme can only be
		// deleted.
		return isLockscreenPackage() ? EnumSet.noneOf(SlimThemeCapability.class) : EnumSet
				.of(SlimThemeCapability.DELETE);
	}

	@Override
	public void activate(Context context) {
		if (isActivated()) {
			super.activate(context);
			String packageName = getPackageName();
			// Checked after super.activate, so the base activation still runs when there is no
			// package name.
			if (packageName == null) {
				return;
			}
			Application.getInstance().getThemeManager().savePreferredBackground(packageName);
		} else {
			// Only the first matching activity is started; if the package declares none,
			// activation does nothing.
			List<ResolveInfo> intents = AppUtils.queryActivitiesForAction("com.evririo.lockscreen.ACTIVATE",
					context, getPackageName());
			if (!intents.isEmpty()) {
				ActivityInfo info = intents.get(0).activityInfo;
				Intent intent = new Intent("com.evririo.lockscreen.ACTIVATE");
				intent.setComponent(new ComponentName(info.packageName, info.name));
				// Needed because the context passed in need not be an Activity, and starting an
				// activity from a non-Activity context requires a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	private boolean isActivated() {
		return Application.getInstance().getThemeManager().isThemePackage(getPackageName());
	}
}
