package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A plugin's pull-to-refresh list on the lock screen, as the plugins wrap their screens: the
 * no-connection strip shows while the connection state is not OK, and pulling the list down and
 * letting go refreshes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ListChildTest {
    private final boolean[] refreshed = new boolean[1];

    private boolean touch(ListChild list, int action, float y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        final boolean handled = list.onTouch(event);
        event.recycle();
        return handled;
    }

    @Test
    public void showsTheNoConnectionStripAndRefreshesOnPull() {
        final LockerActivity lock = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final ValueHolder<ConnectionState> state = new ValueHolder<ConnectionState>(ConnectionState.OK);
        final ListChild list = new ListChild(lock, 0, new RefreshScroll.OnRefreshListener() {
            @Override
            public void refresh() {
                refreshed[0] = true;
            }
        }, state, 0);
        list.onMeasure(320, 470);

        final String strip = lock.getString(ConnectionState.NO_NETWORK.getStringId());
        assertFalse(drawn(list).contains(strip));
        state.setValue(ConnectionState.NO_NETWORK);
        assertTrue(drawn(list).contains(strip));

        // Pulling the list of items down past the top and letting go refreshes it.
        list.setAdapter(new ArrayAdapter<String>(lock, android.R.layout.simple_list_item_1,
                new String[] {"one", "two", "three"}));
        touch(list, MotionEvent.ACTION_DOWN, 50);
        for (int y = 60; y <= 400; y += 20) {
            touch(list, MotionEvent.ACTION_MOVE, y);
            drawn(list);
        }
        assertFalse(refreshed[0]);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertTrue(refreshed[0]);
    }

    /**
     * @return the texts that the list drew, as the canvas records them
     */
    private static String drawn(ListChild list) {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        final StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            texts.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
        }
        return texts.toString();
    }
}
