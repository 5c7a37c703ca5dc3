/*
 * Builds alert dialogs in the music-player dialog theme that can appear over the lock screen.
 * create() makes the window resize for the soft keyboard, stops outside touches from cancelling it
 * and adds lock-screen window flags. show() calls create(), so subclasses that override create()
 * keep their changes when shown. It then passes the dialog to the current LockerActivity's
 * DrawController, after prepareForDialog, or shows it directly when there is no such activity.
 * Last, it recolors the platform title divider.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui.playlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.DrawController;

public class PlaylistAlertDialogBuilder extends AlertDialog.Builder {


    public PlaylistAlertDialogBuilder(Activity context) {
        super(context, R.style.MusicPlayerAlertDialog);
    }

    @NonNull
    @Override
    public AlertDialog create() {
        final AlertDialog alertDialog = super.create();

        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.setCanceledOnTouchOutside(false);

        applyWindowFlags(alertDialog);

        return alertDialog;
    }

    /**
     * Public so the same four flags can be put on any AlertDialog; addFlags ORs them into the
     * window's existing flags rather than replacing them.
     */
    public void applyWindowFlags(AlertDialog alertDialog) {
        alertDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    @NonNull
    @Override
    public AlertDialog show() {
        AlertDialog alertDialog = create();

        final LockerActivity currentActivity = LockerActivity.getCurrentActivity();
        if (currentActivity != null) {
            final DrawController drawController = currentActivity.getDrawController();
            drawController.prepareForDialog();
            drawController.showDialog(alertDialog);
        } else {
            alertDialog.show();
        }

        // customize divider colors
        final int idDivider = getContext().getResources().getIdentifier("titleDivider", "id", "android");
        final View divider = alertDialog.findViewById(idDivider);
        // When no such view is found, for example on a theme without a title divider, the recolor
        // is skipped and the dialog is returned unchanged.
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.music_player_widget_decoration));
        }

        return alertDialog;
    }

}
