package com.evririo.lockscreen.ui.viewWithTouch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that the touch-forwarding image views build on.
 */
public class ImageViewExtened extends ImageView {

    public ImageViewExtened(Context context) {
        super(context);
    }

    public ImageViewExtened(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewExtened(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
