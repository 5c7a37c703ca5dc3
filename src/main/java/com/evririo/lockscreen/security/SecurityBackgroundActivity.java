/*
 * Shows a layout whose root view gets its own copy of the current theme's background on each
 * resume, then closes itself one second later.
 */
package com.evririo.lockscreen.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.handmark.pulltorefresh.library.internal.ViewCompat;

public class SecurityBackgroundActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_background_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first child of the content frame is the root inflated from
        // security_background_layout.
        ViewGroup view = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        ViewCompat
                .setBackground(view, Application.getInstance().getThemeManager().getCurrentTheme().getBackgroundDrawable().getConstantState().newDrawable(getResources()));
        // Posted on each resume, so the activity finishes 1000 ms after resuming.
        ExecutorsController.INSTANCE.UI_THREAD.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
