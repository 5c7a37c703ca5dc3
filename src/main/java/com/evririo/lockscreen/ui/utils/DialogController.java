/*
 * Dialog operations used by callers, implemented by OverlayDialog (mostly through its Dialog
 * superclass) and by NoOpDialog; OverlayDialog.create picks between them.
 */
package com.evririo.lockscreen.ui.utils;

import android.content.DialogInterface;
import android.view.Window;

/**
 * Controller for the created {@link android.app.Dialog} instance
 *
 */
public interface DialogController {

    ImmersiveMode getImmersiveMode();

    Window getWindow();

    void setOnShowListener(DialogInterface.OnShowListener listener);

    boolean isShowing();
    void dismiss();
    void show();

    void cancel();

}
