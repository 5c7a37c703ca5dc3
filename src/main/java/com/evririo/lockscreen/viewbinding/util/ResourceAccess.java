package com.evririo.lockscreen.viewbinding.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Looks up resources by name, in this app or in a theme package.
 */
public final class ResourceAccess {

    private ResourceAccess() {
    }

    public static int getResourceIdentifierId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getResourceIdentifierLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /** The drawable of that name in the package, scaled to the size; null if there is none. */
    public static Bitmap fetchBitmap(Context context, String packageName, String name, int width, int height) {
        try {
            final Resources resources = context.getPackageName().equals(packageName)
                    ? context.getResources()
                    : context.getPackageManager().getResourcesForApplication(packageName);
            final int id = resources.getIdentifier(name, "drawable", packageName);
            if (id == 0) {
                return null;
            }
            final Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
