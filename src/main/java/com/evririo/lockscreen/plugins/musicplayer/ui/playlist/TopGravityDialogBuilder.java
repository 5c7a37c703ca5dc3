/*
 * Playlist dialog builder whose create() adds top gravity after the parent's window setup; because
 * the parent's show() calls create(), shown dialogs are also placed at the top.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui.playlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.view.Gravity;

public class TopGravityDialogBuilder extends PlaylistAlertDialogBuilder {

    public TopGravityDialogBuilder(Activity context) {
        super(context);
    }

    @NonNull
    @Override
    public AlertDialog create() {
        final AlertDialog alertDialog = super.create();

        // use top gravity for dialog
        alertDialog.getWindow().setGravity(Gravity.TOP);

        return alertDialog;
    }
}
