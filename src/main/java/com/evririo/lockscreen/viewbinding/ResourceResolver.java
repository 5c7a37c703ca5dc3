/*
 * Loads bitmaps, drawables, strings, colors, dimensions, sounds and fonts by name from another
 * installed package's resources. The constructor obtains that package's Resources once. Each
 * lookup converts a name into an id with getIdentifier against the stored package name, then reads
 * the value. Decoded bitmaps are kept in a map for the lifetime of the resolver.
 */
package com.evririo.lockscreen.viewbinding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>ResourceResolver</code> is used to resolve different types of resources from theme or default package.
 * <P> ResourceResolver is used by theme.
 */
public class ResourceResolver implements ResourceResolverInterface {
    /**
     * Map of bitmaps, used for caching of bitmaps.
     */
    private final Map<String, Bitmap> mBitmaps = new HashMap<>();

    /**
     * Package name of application in which theme is resolving resources.
     */
    private final String mPackage;

    /**
     * Interface, used in theme, to get data of application in which theme is resolving resources.
     */
    private final Resources mResources;

    /**
     * Constructor.
     *
     * @param context current context
     * @param packageName package of application in which theme is resolving resources
     */
    public ResourceResolver(Context context, String packageName) {
        // If the package is not installed and its name contains ".xpb", the part before it is
        // tried instead, so a.b.xpb resolves as a.b; otherwise the constructor throws
        // IllegalArgumentException.
        Resources resources = null;
        this.mPackage = packageName;
        try {
            resources = context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            if (packageName.contains(".xpb")) {
                String[] apkPackageName = packageName.split(".xpb");
                try {
                    resources = context.getPackageManager().getResourcesForApplication(apkPackageName[0]);
                } catch (PackageManager.NameNotFoundException e1) {
                    throw new IllegalArgumentException("Package name is wrong. You must supply proper package of theme");
                }
            } else {
                throw new IllegalArgumentException("Package name is wrong. You must supply proper package of theme");
            }
        } finally {
            // Assigning in finally satisfies the rule that the final field is set on every path;
            // on the throwing paths the object is never returned anyway.
            this.mResources = resources;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Bitmap resolveBitmap(String fileName) {
        // A cached null counts as a miss, so a failed decode is retried on the next call.
        Bitmap image = mBitmaps.get(fileName);
        if (image == null) {
            Log.d("0", "Try to load from package " + fileName + ".png");
            // On OutOfMemoryError the loader requests garbage collection and tries once more;
            // after two failures it returns null without caching.
            for (int numAttemps = 0; numAttemps < 2; numAttemps++) {
                try {
                    int imageId = mResources.getIdentifier(fileName, "drawable", mPackage);
                    image = BitmapFactory.decodeResource(mResources, imageId);
                    mBitmaps.put(fileName, image);
                    return image;
                } catch (OutOfMemoryError e) {
                    Log.e("0", "Failed to load " + fileName + ".png");
                    e.printStackTrace();
                    System.gc();
                }
            }
            return null;
        } else {
            Log.d("0", "Get file from cache " + fileName + ".png");
            return image;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Drawable resolveDrawable(Context context, String fileName) {
        // An unknown name gives id 0, for which getDrawable throws Resources.NotFoundException;
        // the same holds for the string, color and dimension lookups below.
        int imageId = mResources.getIdentifier(fileName, "drawable", mPackage);
        Drawable drawable = mResources.getDrawable(imageId);

        return drawable;
    }

    /** {@inheritDoc} */
    @Override
    public String resolveString(String str) {
        int stringId = mResources.getIdentifier(str, "string", mPackage);
        return mResources.getString(stringId);
    }

    /** {@inheritDoc} */
    @Override
    public int resolveColor(String str) {
        int colorId = mResources.getIdentifier(str, "color", mPackage);
        return mResources.getColor(colorId);
    }

    /** {@inheritDoc} */
    @Override
    public int resolveSize(String str) {
        int sizeId = mResources.getIdentifier(str, "dimen", mPackage);
        // Converts the dimension to whole pixels for the current display.
        return mResources.getDimensionPixelSize(sizeId);
    }

    @Override
    public MediaPlayer resolveSoundInMediaPlayer(Context context, String inPackage, String resName) {
        // The package and resource name are joined with no separator, so resName must start with
        // its own path, such as "/raw/name".
        return MediaPlayer.create(context, Uri.parse("android.resource://" + inPackage + resName));
    }

    /** {@inheritDoc} */
    @Override
    public Typeface getTypeface(Context context, String packageName, String assetName) {
        Typeface typeFace = null;

        try {
            Context packageContext = context.createPackageContext(packageName, 0);
            // Fonts come from the assets of the named package; any failure is printed and null is
            // returned.
            typeFace = Typeface.createFromAsset(packageContext.getAssets(), assetName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return typeFace;
    }
}
