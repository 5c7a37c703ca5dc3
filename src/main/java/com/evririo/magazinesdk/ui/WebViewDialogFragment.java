package com.evririo.magazinesdk.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Shows a window that a page opened (a pop-up web view) in a dialog.
 */
public class WebViewDialogFragment extends DialogFragment {
    WebViewLayout layout;

    public static WebViewDialogFragment newInstance(WebViewLayout layout) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        fragment.layout = layout;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        if (layout == null) {
            // Recreated after a configuration change without its web view: nothing to show.
            dismiss();
            return dialog;
        }
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        dialog.setContentView(layout);
        return dialog;
    }
}
