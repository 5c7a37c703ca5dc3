/*
 * Builds the clear-default wizard step. The constructor prepares a centered help image as the
 * extra view that GuideStepDialog's initViews inserts on create. The overrides supply the skip and
 * next labels, the title, and one of two descriptions chosen by the constructor flag. Subclasses
 * still supply the OK action.
 */
package com.evririo.lockscreen.launcher;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;

/**
 * Help dialog that asks the user to clear the current default launcher
 */
public abstract class ClearDefaultHelpDialog extends GuideStepDialog {

    /**
     * Read only by getDescription, which runs from onCreate after construction, so the value is
     * ready even though it is assigned after super.
     */
    private boolean descriptionEnabled;

    public ClearDefaultHelpDialog(Context context, boolean descriptionEnabled) {
        super(context);
        ImageView confirmImage = new ImageView(context);
        LinearLayout.LayoutParams imageParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        confirmImage.setImageDrawable(context.getResources().getDrawable(R.drawable.hbw__clear_default_help_image));
        confirmImage.setLayoutParams(imageParams);
        // Must be set before show(), since initViews adds additionalView only if it is non-null
        // when the dialog is created.
        additionalView = confirmImage;
        this.descriptionEnabled = descriptionEnabled;
    }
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
        return context.getString(R.string.cld_title);
    }

    @Override
    protected String getDescription(Context context) {
        return context.getString(descriptionEnabled ? R.string.cld_description : R.string.cld_description_disabled);
    }
}
