/*
 * Loads a theme's thumbnail from an installed package by building an "apk" scheme URI for the
 * package and resolving it through the shared BitmapResolver at the configured thumbnail size in
 * RGB_565. The theme's icon request simply forwards to that static loader, so its icon and its
 * thumbnail are the same image.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.utils.ConfiguredSize;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;

public class ApkTheme extends PackageTheme {
	private static final String TAG = ApkTheme.class.getSimpleName();

	public ApkTheme(Context context, String mPackage) throws ThemeException {
		super(context, mPackage);
	}

	public static BitmapDrawable loadThumbnail(Context context, String packageName) {
		// Two attempts: an OutOfMemoryError is logged, a garbage collection is requested and the
		// load retried once; if both attempts fail the method returns null.
		for (int i = 0; i < 2; ++i) {
			try {
				int width = context.getResources().getDimensionPixelSize(
						R.dimen.sm_theme_thumbnail_width);
				int height = context.getResources().getDimensionPixelSize(
						R.dimen.sm_theme_thumbnail_height);
				String uri = new Uri.Builder().scheme("apk").authority(packageName)
						.appendPath("theme_thumbnail").build().toString();
				Bitmap bitmap = BitmapResolver.getInstance().resolveBitmapFromSource(uri, null,
						new ConfiguredSize(height, width, Bitmap.Config.RGB_565), null);
				return new BitmapDrawable(context.getResources(), bitmap);
			} catch (OutOfMemoryError e) {
				Logger.e(TAG, "getThumbnailFromApk", e);
				System.gc();
			}
		}
		return null;
	}

	@Override
	public BitmapDrawable loadIcon(BitmapResolver.BitmapCallback callback) {
		// The callback is ignored; the thumbnail is loaded synchronously on the calling thread.
		return loadThumbnail(getContext(), mPackage);
	}
}
