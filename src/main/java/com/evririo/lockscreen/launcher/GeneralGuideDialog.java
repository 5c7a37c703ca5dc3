/*
 * Shows a fixed two-item guide screen from a layout, applies one light typeface to its texts and
 * continue button, and sends the continue click to onContinueClicked. That method runs the
 * subclass hook onDismiss before closing, so a caller can chain the next step from the hook. A
 * back press cancels the dialog instead and skips the hook.
 */
package com.evririo.lockscreen.launcher;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Typefaces;

public abstract class GeneralGuideDialog extends Dialog {

    public GeneralGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features have to be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.hbw__general_guide_layout);

        setCancelable(true);
        // Outside touches are ignored while back still cancels, so the user leaves only by
        // continue or back.
        setCanceledOnTouchOutside(false);

        Typeface typeface = Typefaces.helveticaNeueCyrLight.getInstance(getContext());

        TextView item1Title = ((TextView) findViewById(R.id.hbw__item1_title_id));
        TextView item1Desc = ((TextView) findViewById(R.id.hbw__item1_desc_id));
        TextView item2Title = ((TextView) findViewById(R.id.hbw__item2_title_id));
        TextView item2Desc = ((TextView) findViewById(R.id.hbw__item2_desc_id));
        item1Title.setTypeface(typeface);
        item1Desc.setTypeface(typeface);
        item2Title.setTypeface(typeface);
        item2Desc.setTypeface(typeface);

        Button continueButton = (Button) findViewById(R.id.hbw__alert_dialog_continue_button);
        continueButton.setTypeface(typeface);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClicked(view);
            }
        });
    }

    public abstract void onDismiss();

    /**
     * This onDismiss is the subclass hook, not the DialogInterface dismiss listener. It runs
     * before dismiss() and is not called on cancel.
     */
    public void onContinueClicked(View view) {
        onDismiss();
        dismiss();
    }
}
