package com.evririo.lockscreen.notifications.ui;

import android.content.Context;
import android.view.View;

/**
 * Builder of the notification view for layout D extended
 */
public class LayoutDExtendedTemplateBuilder extends LayoutDTemplateBuilder {

    LayoutDExtendedTemplateBuilder(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        final View v = super.createView();

        // Adds the play icon to layout D. Both buildView overloads pick it up through createView.
        showPlayIcon(v);

        return v;

    }

}
