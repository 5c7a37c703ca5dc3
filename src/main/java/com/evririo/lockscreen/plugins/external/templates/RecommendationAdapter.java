/*
 * Reuses TemplateAdapter's binding with the plugin_recommendation layout. The layout is set in the
 * constructor, before any getView inflates it, and each row is sized to the host's full width and
 * height.
 */
package com.evririo.lockscreen.plugins.external.templates;

import android.view.View;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;

public class RecommendationAdapter extends TemplateAdapter {

    public RecommendationAdapter(String trackingKey) {
        super(trackingKey);
        layoutResId = R.layout.plugin_recommendation;
    }

    @Override
    protected void layoutItem(View widget) {
        widget.setLayoutParams(new ViewGroup.LayoutParams(getHost().getWidth(), getHost().getHeight()));
    }
}
