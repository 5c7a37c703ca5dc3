/*
 * Decoration that draws the badge text in black and stretches the badge to fill the RelativeLayout
 * host in both directions, with no centring rules.
 */
package com.evririo.lockscreen.ui.demo;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class PreferencesDecorator extends BaseDecorator {

    @Override
    public int getColor(Resources resources) {
        return Color.BLACK;
    }

    @Override
    protected ViewGroup.MarginLayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
