/*
 * Holds one icon per process in static fields; each setIcon wraps the bitmap with the given
 * resources and raises the dirty flag.
 */
package com.evririo.lockscreen.settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ThemeIconCache {

	private static BitmapDrawable cachedIcon = null;
	private static boolean isDirty = false;
	
	public static void setIcon(Resources resources, Bitmap icon) {
		
		cachedIcon = new BitmapDrawable(resources, icon);
		isDirty = true;
		
	}
	
}
