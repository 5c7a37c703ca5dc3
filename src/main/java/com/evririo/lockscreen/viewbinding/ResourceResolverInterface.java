package com.evririo.lockscreen.viewbinding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;

/**
 * Finds a theme's resources by name.
 */
public interface ResourceResolverInterface {
    Bitmap resolveBitmap(String fileName);

    Drawable resolveDrawable(Context context, String fileName);

    String resolveString(String str);

    int resolveColor(String str);

    int resolveSize(String str);

    MediaPlayer resolveSoundInMediaPlayer(Context context, String inPackage, String resName);

    Typeface getTypeface(Context context, String packageName, String assetName);
}
