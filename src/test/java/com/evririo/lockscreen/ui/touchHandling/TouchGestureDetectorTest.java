package com.evririo.lockscreen.ui.touchHandling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.lockscreen.ui.viewWithTouch.ChildButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The gestures that the slider icons and lists rest on: a tap clicks, and a drag along the scroll
 * axis scrolls and ends in a fling without a click.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchGestureDetectorTest {

    private final List<String> events = new ArrayList<String>();
    private final TouchGestureDetector<String> detector =
            new TouchGestureDetector<String>(RuntimeEnvironment.getApplication(), "icon");

    public TouchGestureDetectorTest() {
        detector.setClickListener(new ClickListener<String>() {
            @Override
            public void onClick(String controlled) {
                events.add("click " + controlled);
            }
        });
        detector.setScrollType(IGestureDetector.ScrollType.VERTICAL);
        detector.setScrollListener(new ScrollListener() {
            @Override
            public void onDown() {
                events.add("down");
            }

            @Override
            public void onScroll(int delta) {
                events.add("scroll " + delta);
            }

            @Override
            public void onFling(int x, int y, int velX, int velY) {
                events.add("fling");
            }
        });
    }

    private boolean touch(int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        final boolean handled = detector.onTouch(event);
        event.recycle();
        return handled;
    }

    @Test
    public void tapClicksAndDragScrollsWithoutClicking() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(touch(MotionEvent.ACTION_UP, 101, 101));
        assertEquals("[down, click icon]", events.toString());

        events.clear();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 140);
        assertTrue(touch(MotionEvent.ACTION_MOVE, 100, 170));
        assertTrue(touch(MotionEvent.ACTION_UP, 100, 170));
        // The drag scrolls by the move since the scroll started (up is negative), then flings.
        assertEquals("[down, scroll -30, fling]", events.toString());
    }

    @Test
    public void aTouchButtonTellsItsClickListener() {
        final ChildButtonView button = new ChildButtonView(RuntimeEnvironment.getApplication(), null, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add("click button");
            }
        });
        final long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 11, 11, 0));
        assertEquals("[click button]", events.toString());
    }
}
