/*
 * Shows a rotated demo-version label through a DecorationHost, but only when the is_demo_version
 * resource is true; that flag is read once at construction. The chosen type builds a decorator
 * that supplies both the text colour and the placement.
 */
package com.evririo.lockscreen.ui.demo;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.settings.views.StyledTextView;

public class DemoBadge {

    private final boolean isDemoVersion;
    private final DecorationHost host;

    public DemoBadge(DecorationHost host, Context context) {
        isDemoVersion = context.getResources().getBoolean(R.bool.is_demo_version);
        this.host = host;
    }

    public void showDemoBadge(Context context, DemoDecoratorCreator.DECORATOR_TYPE type) {
        if (!isDemoVersion) {
            return;
        }
        // A new decorator is built on each call.
        Decorator decorator = type.createDecoration();
        StyledTextView styledTextView = createBadgeView(
            decorator,
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
            context.getResources());

        decorator.decorate(host, styledTextView);
    }

    @NonNull
    private StyledTextView createBadgeView(Decorator decorator, LayoutInflater inflater, Resources resources) {
        StyledTextView styledTextView = (StyledTextView)
                inflater.inflate(R.layout.demo_version, null);
        // Rotated 45 degrees clockwise.
        styledTextView.setRotation(45);
        styledTextView.setText(R.string.demo_version_text);
        int color = decorator.getColor(resources);
        styledTextView.setTextColor(color);
        return styledTextView;
    }

}
