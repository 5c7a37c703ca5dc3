package com.evririo.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.utils.ScreenDimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Screen dimming: a dimmable screen goes dark after the period chosen in the settings and lights up
 * again on a touch; a window that only forwards activity (the language switch) takes touches too.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDimmerTest {

    private static void touch(Window window) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        window.getCallback().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dimsAfterThePeriodAndLightsUpOnTouch() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_screen_dim_key), "5").commit();
        final DimmableActivity activity = Robolectric.buildActivity(DimmableActivity.class).setup().get();
        final Window window = activity.getWindow();
        final float bright = window.getAttributes().screenBrightness;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(bright, window.getAttributes().screenBrightness, 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, window.getAttributes().screenBrightness, 0f);

        touch(window);
        assertEquals(bright, window.getAttributes().screenBrightness, 0f);

        // The dimmer of a window that is only watched (the settings screen's language switch)
        // takes the first touch without failing.
        new ScreenDimmer(window);
        touch(window);
    }

    @Test
    public void dimsAgainAfterThePauseEnds() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.pref_screen_dim_key), "5").commit();
        final ActivityController<DimmableActivity> controller = Robolectric.buildActivity(DimmableActivity.class).setup();
        final Window window = controller.get().getWindow();

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0f, window.getAttributes().screenBrightness, 0f);
    }
}
