/*
 * Activity that shows a fixed suspended-mode layout. Each time it comes to the foreground, it
 * sends the delayed-activation receiver a start-counting intent.
 */
package com.evririo.lockscreen;

import android.app.Activity;
import android.os.Bundle;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.delayedActivation.DelayedActivationBroadcastReceiver;
import com.evririo.lockscreen.utils.Logger;

public class SuspendedModeActivity extends Activity{
    private static final String TAG = SuspendedModeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suspended_mode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "SuspendedModeActivity.onResume() - has started!");
        // This runs in onResume rather than onCreate, so every return to the screen sends the
        // intent again, not just the first launch.
        DelayedActivationBroadcastReceiver.sendStartCountingIntent(this);
    }
}
