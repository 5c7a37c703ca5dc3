package com.evririo.lockscreen.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The view flipper of the plugins gallery.
 */
public class StartViewFlipper extends ViewFlipper {

    public StartViewFlipper(Context context) {
        super(context);
    }

    public StartViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
