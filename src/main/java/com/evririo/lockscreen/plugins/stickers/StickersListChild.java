/*
 * A ListChild for the stickers slider that passes touch-down and touch-up events to its
 * StickersPlugin before normal list handling, and defers measuring to a handler. It carries the
 * StickersProvider it was created for.
 */
package com.evririo.lockscreen.plugins.stickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;
import com.google.common.base.Preconditions;

public class StickersListChild extends ListChild {
    private int downX,downY;
    private int touchSlop=5;
    public boolean touched=false;
    private StickersPlugin plugin;
    private Handler mHandler;
    private final StickersProvider provider;

    public StickersListChild(Context context, int position, Handler handler, StickersPlugin plugin, StickersProvider provider) {
        super(context, 0, null, new ValueHolder<ConnectionState>(ConnectionState.OK), position);
        this.plugin=plugin;
        this.mHandler=handler;
        // A null provider throws here, so getProvider never returns null.
        this.provider = Preconditions.checkNotNull(provider);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        int x=(int) event.getX();
        int y=(int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // The plugin receives a null view along with the raw event; other actions go only
                // to the base class.
                plugin.onTouch(null, event);
                break;
            case MotionEvent.ACTION_UP:
                plugin.onTouch(null, event);
                break;
             default:
        }

        return super.onTouch(event);
    }

    @SuppressLint({ "WrongCall", "DrawAllocation" })
    @Override
    public void onMeasure(final int width, final int height) {
        mWidth=width;
        mHeight=height;

        // Measuring is posted to the handler, so the base measure runs after this call returns.
        // The new size is stored at once, so it can be read before then.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    StickersListChild.super.onMeasure(width, height);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public StickersProvider getProvider() {
        return provider;
    }
}
