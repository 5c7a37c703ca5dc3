package com.evririo.lockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.StickersLayer;
import com.evririo.lockscreen.plugins.stickers.StickerInfo;
import com.evririo.lockscreen.plugins.stickers.StickerResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Stickers on the lock screen, placed in its stickers layer as the stickers plugin places them: a
 * press beside them still reaches the ring, and the sticker under the finger follows it and is
 * deleted when dropped on the trash can over the ring.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerOverlayTest {

    private static void touch(LockerActivity lock, int action, int x, int y) {
        final int[] at = new int[2];
        LockerActivity.getStickersLayer().getLocationInWindow(at);
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0);
        lock.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Bitmap sticker(int color) {
        final Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void theRingTakesItsPressAndEachStickerDragsToTheTrashAlone() {
        final LockerActivity lock = Robolectric.buildActivity(LockerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final DrawController controller = lock.getDrawController();
        final LockerRing ring = controller.getLockerRing();
        final StickersLayer layer = LockerActivity.getStickersLayer();
        final StickerInfo info = new StickerInfo("pack", StickerResource.NONE, "stickers");
        lock.setStickerMode(true);
        layer.addSticker(sticker(Color.RED), 60, 60, info);
        layer.addSticker(sticker(Color.BLUE), 140, 60, info);
        shadowOf(Looper.getMainLooper()).idle();
        final Bitmap frame = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(frame);
        layer.draw(canvas);

        touch(lock, MotionEvent.ACTION_DOWN, ring.getX(), ring.getY());
        assertEquals(R.id.panel_shortcuts, controller.getScreenController().getEditableChild().getId());
        touch(lock, MotionEvent.ACTION_UP, ring.getX(), ring.getY());

        // The red sticker, under the blue one in the layer, goes to the trash.
        touch(lock, MotionEvent.ACTION_DOWN, 60, 60);
        for (int i = 1; i <= 10; i++) {
            touch(lock, MotionEvent.ACTION_MOVE, 60 + (ring.getX() - 60) * i / 10, 60 + (ring.getY() - 60) * i / 10);
            layer.draw(canvas);
        }
        touch(lock, MotionEvent.ACTION_UP, ring.getX(), ring.getY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        frame.eraseColor(Color.TRANSPARENT);
        layer.draw(canvas);
        assertEquals(Color.BLUE, frame.getPixel(140, 60));
        assertEquals(Color.TRANSPARENT, frame.getPixel(60, 60));
        assertEquals(Color.TRANSPARENT, frame.getPixel(ring.getX(), ring.getY()));
    }
}
