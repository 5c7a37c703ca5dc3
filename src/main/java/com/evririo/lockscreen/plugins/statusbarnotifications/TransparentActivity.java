package com.evririo.lockscreen.plugins.statusbarnotifications;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;

/**
 * A see-through hint over the system's notification access screen, telling the user to allow
 * the app there. A tap closes it.
 */
public class TransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView hintView = new TextView(this);
        hintView.setText(R.string.notification_listener_hint);
        hintView.setTextColor(Color.WHITE);
        hintView.setBackgroundColor(0xCC000000);
        hintView.setGravity(Gravity.CENTER);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        hintView.setPadding(padding, padding, padding, padding);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(hintView);
    }
}
