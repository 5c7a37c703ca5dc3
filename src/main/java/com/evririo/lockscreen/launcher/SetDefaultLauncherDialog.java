/*
 * Builds the set-default wizard step. The constructor puts a centered help image into
 * additionalView before the base dialog is created, so initViews shows it in the layout. The
 * overrides return the skip and next labels and the set-default title and description. The OK
 * action is left to subclasses.
 */
package com.evririo.lockscreen.launcher;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;

/**
 * Dialog that suggests the user to set this app as the default launcher
 */
public abstract class SetDefaultLauncherDialog extends GuideStepDialog {
    public SetDefaultLauncherDialog(Context context) {
        super(context);
        ImageView confirmImage = new ImageView(context);
        LinearLayout.LayoutParams imageParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        confirmImage.setImageDrawable(context.getResources().getDrawable(R.drawable.hbw__set_default_launcher_help_image));
        confirmImage.setLayoutParams(imageParams);
        // showCancel is left unchanged, so the skip button stays visible.
        additionalView = confirmImage;
    }

    /**
     * These labels are the same strings the GuideStepDialog defaults return.
     */
    @Override
    protected String getCancelText(Context context) {
        return context.getString(R.string.cld_skip);
    }

    @Override
    protected String getOkText(Context context) {
        return context.getString(R.string.cld_next);
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.sld_title);
    }

    @Override
    protected String getDescription(Context context) {
        return context.getString(R.string.sld_description);
    }

}
