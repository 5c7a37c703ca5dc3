/*
 * Shows a short custom toast built from the current LockerActivity. Each call re-inflates the
 * toast layout and creates a new Toast, which replaces the shared static view and toast before the
 * text is set.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;

public class ToastHelper {

    private static TextView textView;
    private static Toast toast;

    public static void showToast(String text) {
        initialize();
        textView.setText(text);
        toast.show();
    }

    private static void initialize() {
        // The layout, the lookup root and the toast all come from this activity.
        Activity activity = LockerActivity.getCurrentActivity();
        View layout = View.inflate(activity, R.layout.music_player_toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));
        textView = (TextView) layout.findViewById(com.facebook.R.id.text);

        toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
    }
}
