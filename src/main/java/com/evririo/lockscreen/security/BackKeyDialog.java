package com.evririo.lockscreen.security;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * This class works as guard for back button. We add this dialog with
 * {@link WindowManager.LayoutParams#TYPE_SYSTEM_ALERT} type.
 * So it will be placed above all single views. The size of view is made as
 * zero to hide from users. It also listen (catch) the back button
 * {@link KeyEvent} event and handle its as needed.
 *
 */
public class BackKeyDialog extends Dialog {

    private PinViewCallback backListener;

    /**
     * A zero-size, undimmed, transparent window stays invisible but still receives key events.
     * FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows below.
     */
    public BackKeyDialog(Context context, PinViewCallback backListener) {
        super(context);

        this.backListener = backListener;

        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.dimAmount = 0;
        p.width = 0;
        p.height = 0;
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFFFFFF);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Back goes to the listener and is consumed. Menu is consumed and ignored. Every other key is
     * reported unhandled, and none reach the default Dialog dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        int keyCode = paramKeyEvent.getKeyCode();
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (paramKeyEvent.getAction() == KeyEvent.ACTION_UP) {
                backListener.onBackPressed();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
