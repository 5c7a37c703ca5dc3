/*
 * Decoration that centres the badge at its natural size in a RelativeLayout host and colours it
 * from the demo_color resource.
 */
package com.evririo.lockscreen.ui.demo;

import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evririo.angrybirdsstart.R;

class ActivityDecorator extends BaseDecorator {

    @Override
    public int getColor(Resources resources) {
        // A null theme is passed, so the colour is resolved without theme attributes.
        return ResourcesCompat.getColor(resources, R.color.demo_color, null);
    }

    @Override
    protected ViewGroup.MarginLayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

}
