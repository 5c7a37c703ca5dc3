package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A slider icon without content: opening it starts its plugin's own screen (the search) at once
 * and folds the icon back.
 */
public class SearchSliderChild extends SliderChild {

    public SearchSliderChild(Context context, Drawable collapsedIcon, Drawable expandedIcon, int color,
            int screenHeight, int screenWidth) {
        super(context, collapsedIcon, expandedIcon, color, screenHeight, screenWidth, false);
    }

    @Override
    protected void onExpand() {
        super.onExpand();
        if (mPlugin != null) {
            mPlugin.unlock(0);
        }
        collapse(false);
    }
}
