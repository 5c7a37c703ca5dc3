package com.evririo.lockscreen.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Icons for notification while in slider mode
 *
 */

public class SliderIcons {
    /** Icon to display when slider is collapsed */
    private Drawable collapsedIcon;

    /** Icon to display when slider is expanded */
    private Drawable expandedIcon;

    /**
     * Either bitmap may be null, and its icon then stays null. The context's resources set the
     * drawables' target density.
     */
    public SliderIcons(Bitmap collapsed, Bitmap expanded,
            Context context) {

        collapsedIcon = null;
        expandedIcon = null;

        if (collapsed != null) {
            collapsedIcon = new BitmapDrawable(context.getResources(),
                    collapsed);
        }

        if (expanded != null) {
            expandedIcon = new BitmapDrawable(context.getResources(),
                    expanded);
        }
    }

    public Drawable getCollapsedIcon() {
        return collapsedIcon;
    }

    public Drawable getExpandedIcon() {
        return expandedIcon;
    }
}
