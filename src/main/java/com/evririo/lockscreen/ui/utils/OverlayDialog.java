/*
 * Dialog drawn as a system alert window that is also allowed to show over the lock screen. create
 * hands out NoOpDialog on debuggable builds and an OverlayDialog otherwise, both as
 * DialogController. The window is zero-sized, bottom-anchored, undimmed and not touch-modal, and
 * it gets its ImmersiveMode from SystemUiImmersiveController. Back and menu keys go to the owning
 * activity, and show does nothing unless overlay drawing is permitted.
 */
package com.evririo.lockscreen.ui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;

public class OverlayDialog extends Dialog implements DialogController {
    private static final String TAG = OverlayDialog.class.getSimpleName();
    private Activity activity;
    private final ImmersiveMode immersiveMode;

    @NonNull
    public static DialogController create(Activity activity) {
        final DialogController dialog = Application.getInstance().isDebuggable() ?
                new NoOpDialog() : new OverlayDialog(activity);
        Logger.d(TAG, "create() returned: " + dialog);
        return dialog;
    }

    private OverlayDialog(Activity activity) {
        // The Context constructor builds and configures the window first; only then are the
        // activity and the owner stored.
        this((Context)activity);
        this.activity = activity;
        setOwnerActivity(activity);
    }

    private OverlayDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A zero-sized window with no dim leaves the screen underneath visible.
        params.dimAmount = 0f;
        params.width = 0;
        params.height = 0;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                0xffffff);

        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The immersive controller is built on this window's decor view, so it starts in immersive
        // mode on Lollipop and later.
        immersiveMode = SystemUiImmersiveController.create(getWindow().getDecorView(), getWindow());
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        boolean trapped = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                // forward back and menu keys to the owning activity
                if (activity != null) {
                    activity.dispatchKeyEvent(event);
                }
                trapped = true;
                break;
        }
        return trapped;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Relies on setOwnerActivity having been called in the Activity constructor.
        return getOwnerActivity().onCreateOptionsMenu(menu);
    }

    @Override
    public void show() {
        // Without overlay permission the call is dropped silently, so isShowing stays false.
        if (PermissionRequester.getInstance().canDrawOverlays()) {
            super.show();
        }
    }

    @Override
    public ImmersiveMode getImmersiveMode() {
        return immersiveMode;
    }
}
