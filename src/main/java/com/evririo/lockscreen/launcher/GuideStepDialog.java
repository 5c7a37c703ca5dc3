/*
 * Base for the wizard step dialogs. Subclasses set additionalView and showCancel in their
 * constructors. onCreate then inflates the shared layout, and initViews fills the title,
 * description and button labels from the overridable getters and wires the buttons. Each button
 * runs its hook and then dismisses, and the window is widened to the full screen width. OK passes
 * the owner activity to its hook, while cancel passes the dialog's context.
 */
package com.evririo.lockscreen.launcher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Typefaces;

/**
 * Base dialog for the default launcher wizard steps
 */
public abstract class GuideStepDialog extends Dialog {

    protected TextView descriptionView;
    protected TextView mTitleView;
    protected Button cancelButton;
    protected Button okButton;
    protected View additionalView;
    /**
     * Read only in initViews, so changing it after the dialog has been created has no effect.
     */
    protected boolean showCancel = true;

    public static boolean sDismissed = false;

    public GuideStepDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	// Window features must be requested before setContentView.
	requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hb_dialog);
        setCancelable(true);

        setCanceledOnTouchOutside(false);

        initViews();
    }

    protected void initViews() {

        // The extra view is attached to the layout's additional container only if a subclass set
        // it before creation.
        if(additionalView != null) {
            LinearLayout llBottomPart = (LinearLayout) findViewById(R.id.alert_dialog_additional_view);
            llBottomPart.setGravity(Gravity.CENTER);
            llBottomPart.addView(additionalView);
        }

        Typeface typeface = Typefaces.helveticaNeueCyrLight.getInstance(getContext());
        mTitleView = (TextView) this.findViewById(R.id.alert_dialog_title);
        mTitleView.setTypeface(typeface);
        descriptionView = (TextView) this.findViewById(R.id.alert_dialog_description);
        descriptionView.setTypeface(typeface);
        this.cancelButton = (Button) this.findViewById(R.id.alert_dialog_btn_cancel);
        cancelButton.setTypeface(typeface);
        this.okButton = (Button) this.findViewById(R.id.alert_dialog_btn_ok);
        okButton.setTypeface(typeface);
        if(!showCancel){
            cancelButton.setVisibility(View.GONE);
        }
        // Captured so the cancel listener passes the same context the labels were loaded from.
        final Context context = getContext();
        mTitleView.setText(getTitle(context));
        descriptionView.setText(getDescription(context));
        cancelButton.setText(getCancelText(context));
        okButton.setText(getOkText(context));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked(getOwnerActivity());
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with dismiss() rather than cancel() means the dialog's OnCancelListener
                // does not fire for this button. Subclasses report a skip from onCancelClicked
                // themselves.
                onCancelClicked(context);
                dismiss();
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Set after setContentView so the dialog spans the screen width instead of the default
        // dialog width.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
    protected String getOkText(Context context) {
        return context.getString(R.string.cld_next);
    }

    protected String getCancelText(Context context) {
        return context.getString(R.string.cld_skip);
    }

    protected abstract String getTitle(Context context);
    protected abstract String getDescription(Context context);
    /**
     * The default skip just closes the dialog. It does not cancel it, so no OnCancelListener is
     * notified.
     */
    protected void onCancelClicked(Context context) {
        dismiss();
    }
    protected abstract void onOkClicked(Context context);
}
