package com.evririo.lockscreen.widgets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.LockerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen lays out and draws its enabled widgets, and a widget turned off in settings goes. */
@RunWith(RobolectricTestRunner.class)
public class WidgetManagerTest {

    @Test
    public void lockScreenDrawsItsEnabledWidgetsAndDropsOneTurnedOff() {
        final ActivityController<LockerActivity> controller =
                Robolectric.buildActivity(LockerActivity.class, new Intent().putExtra("origin", "NA")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final WidgetManager manager = controller.get().getDrawController().getWidgetManager();

        final List<String> names = new ArrayList<>();
        for (AbstractWidget widget : manager.getEnabledWidgets()) {
            names.add(widget.getClass().getSimpleName());
        }
        assertTrue(names.toString(), names.contains("ClockWidget"));
        assertTrue(names.toString(), names.contains("BatteryWidget"));

        manager.layoutWidgets(720, 1280);
        final Rect bounds = manager.getBounds();
        assertTrue(bounds.toString(), !bounds.isEmpty() && new Rect(0, 0, 720, 1280).contains(bounds));
        manager.drawScreenWidgets(false, new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));

        final AbstractWidget clock = manager.getClockWidget();
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putBoolean(clock.getPersistance().getEnabledPersistanceKey(), false).commit();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.getEnabledWidgets().contains(clock));
        controller.pause().stop().destroy();
    }
}
