/*
 * Throttles bitmap-loaded callbacks. The first call schedules the parent's onBitmapLoaded to run
 * after delayMillis on the shared scheduled executor. Calls that arrive before that task has run
 * are dropped, so the adapter is notified at most once per window, with the first bitmap.
 */
package com.evririo.lockscreen.utils;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import com.evririo.lockscreen.ExecutorsController;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Packs bitmap notification (to the adapter) in the time specified.
 */
public class DelayedBitmapAdapter extends AdapterRefreshCallback {

    private final long delayMillis;
    private Future<?> pendingFlush = null;

    public DelayedBitmapAdapter(final BaseAdapter adapter, final long delayMillis) {
        super(adapter);
        this.delayMillis = delayMillis;
    }

    @Override
    public synchronized void onBitmapLoaded(final Bitmap bitmap) {
        // Synchronized, so two threads cannot both see no pending task and both schedule one.
        if ((pendingFlush == null) // it is first time
                ||
                (pendingFlush.isDone()) // the flush task has been done
                ) {
            pendingFlush = ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR.schedule(new Runnable() {
                @Override
                public void run() {
                    DelayedBitmapAdapter.super.onBitmapLoaded(bitmap);
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }
    }
}
