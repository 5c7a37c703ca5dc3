/*
 * Pairs a background bitmap with a blurred copy that is rendered once on the queue executor.
 * blurred starts as the original, so getBlurred returns the sharp image until the blur finishes
 * and then the blurred one. The enabled flag is only stored and reported.
 */
package com.evririo.lockscreen.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.background.BitmapUtils;
import com.google.common.base.Preconditions;

/** Composite class wrapping {@link BitmapDrawable}, to cache and reuse "blurred" drawable - pre-rendered in background */
public class BackgroundDrawable {

    private boolean enabled = false;
    private final BitmapDrawable original;
    private BitmapDrawable blurred;

    public BackgroundDrawable(final BitmapDrawable original, final Resources resources, final boolean enabled) {
        this.original = original;
        // Starting with the original means getBlurred has something to show before the background
        // blur completes.
        this.blurred = original;
        this.enabled = enabled;

        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurredBitmap = BitmapUtils.blurBitmap(BackgroundDrawable.this.getOriginal().getBitmap());
                // If blurring yields no bitmap, the original stays in place as the blurred image.
                if (blurredBitmap != null) {
                    BitmapDrawable blurredDrawable = new BitmapDrawable(resources, blurredBitmap);
                    BackgroundDrawable.this.blurred = blurredDrawable;
                }
            }
        });
    }

    /**
     * Wraps the bitmap in a BitmapDrawable for the given resources; null source or resources fail
     * here rather than on the executor.
     */
    public static BackgroundDrawable create(final Bitmap source, final Resources resources, final boolean enabled) {
        Preconditions.checkNotNull(source);
        Preconditions.checkNotNull(resources);

        return new BackgroundDrawable(new BitmapDrawable(resources, source), resources, enabled);
    }

    public BitmapDrawable getOriginal() {
        return original;
    }

    public BitmapDrawable getBlurred() {
        return blurred;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
