package com.evririo.lockscreen.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evririo.lockscreen.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock screen's status service tells focus while bound: gained on creation and screen on, lost on screen
 * off and unbind, in the preference the app reads and in a broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenStatusTest {

    @Test
    public void focusFollowsTheScreenWhileBound() {
        final Application app = Application.getInstance();
        final List<Boolean> told = new ArrayList<Boolean>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getBooleanExtra("StartScreenStatusEXTRA_KEY_HAS_FOCUS", false));
            }
        }, new IntentFilter("StartScreenStatusFOCUS_CHANGED_ACTION"));

        final ServiceController<StartScreenStatus> status = Robolectric.buildService(StartScreenStatus.class).create();
        status.bind();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.shouldShowStartScreen());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.shouldShowStartScreen());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.shouldShowStartScreen());

        status.unbind();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.shouldShowStartScreen());
        // unbound, it no longer follows the screen
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.shouldShowStartScreen());
        assertEquals(4, told.size());
        assertEquals(true, told.get(0));
        assertEquals(false, told.get(1));
        assertEquals(true, told.get(2));
        assertEquals(false, told.get(3));
        status.destroy();
    }
}
