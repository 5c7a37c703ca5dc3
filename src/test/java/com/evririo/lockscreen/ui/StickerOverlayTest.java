package com.evririo.lockscreen.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.stickers.StickerInfo;
import com.evririo.lockscreen.plugins.stickers.StickerResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A sticker on the lock screen, placed as the stickers layer places it: it follows the finger, and
 * dropping it on the trash can over the ring deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerOverlayTest {
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

    private static void touch(StickerOverlay sticker, int action, int x, int y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        sticker.onTouch(event);
        event.recycle();
    }

    @Test
    public void dragsAndIsDeletedOnTheTrashCan() {
        final LockerActivity lock = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final DrawController controller = lock.getDrawController();
        final LockerRing ring = controller.getLockerRing();
        final StickerOverlay sticker = new StickerOverlay(lock, 255, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
                60, 60, ring, controller.getAnimatedIcon(), new StickerInfo("pack", StickerResource.NONE, "stickers"));
        sticker.draw(canvas);

        touch(sticker, MotionEvent.ACTION_DOWN, 60, 60);
        for (int i = 1; i <= 10; i++) {
            touch(sticker, MotionEvent.ACTION_MOVE, 60 + (ring.getX() - 60) * i / 10, 60 + (ring.getY() - 60) * i / 10);
            sticker.draw(canvas);
        }
        assertTrue(Math.abs(sticker.getX() - ring.getX()) < ring.getWidth() / 2);
        assertTrue(sticker.isTrashActive());
        assertFalse(sticker.isRemoved());

        touch(sticker, MotionEvent.ACTION_UP, ring.getX(), ring.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(sticker.isRemoved());
    }
}
