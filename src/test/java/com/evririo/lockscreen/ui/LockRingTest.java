package com.evririo.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.child.BaseChild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The ring of the lock screen as the app starts it: a press opens the shortcut icons around the
 * ring, the icon under the finger is chosen, and releasing on the unlock icon unlocks.
 */
@RunWith(RobolectricTestRunner.class)
public class LockRingTest {

    private static boolean touch(DrawController controller, int action, int x, int y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        final boolean handled = controller.onTouch(event);
        event.recycle();
        return handled;
    }

    @Test
    public void pressOpensTheIconsAndReleaseOnUnlockUnlocks() {
        final LockerActivity activity = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final DrawController controller = activity.getDrawController();
        controller.layout(1080, 1920);
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        final LockerRing ring = controller.getLockerRing();

        assertTrue(touch(controller, MotionEvent.ACTION_DOWN, ring.getX(), ring.getY()));
        final ChildContainer page = controller.getScreenController().getEditableChild();
        assertEquals(R.id.panel_shortcuts, page.getId());
        assertTrue(page.getChildCount() > 1);

        // The icons fan out around the ring.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        controller.draw(canvas);
        BaseChild unlock = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            final BaseChild icon = page.getChild(i);
            assertTrue(Math.hypot(icon.getX() - ring.getX(), icon.getY() - ring.getY()) > ring.getWidth() / 2);
            if (activity.getString(R.string.popup_select_category_unlock).equals(icon.getHint())) {
                unlock = icon;
            }
        }
        assertNotNull(unlock);

        touch(controller, MotionEvent.ACTION_MOVE, unlock.getX(), unlock.getY());
        assertTrue(unlock.isSelected());
        assertFalse(activity.isFinishing());
        touch(controller, MotionEvent.ACTION_UP, unlock.getX(), unlock.getY());
        assertTrue(activity.isFinishing());
    }
}
