package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.view.View;

/**
 * Builder of the notification view for layout C extended
 */
public class LayoutCExtendedTemplateBuilder extends LayoutCTemplateBuilder {

    LayoutCExtendedTemplateBuilder(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        final View v = super.createView();

        // Adds the play icon to layout C. Both buildView overloads pick it up through createView.
        showPlayIcon(v);

        return v;
    }
}
