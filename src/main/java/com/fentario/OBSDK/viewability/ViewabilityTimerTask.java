/*
 * A timer task that checks each tick whether a view is at least half on screen and calls its
 * listener once that has lasted thresholdMs without a break. Leaving the screen resets the
 * measured time, so visibility must be continuous. After the listener fires, or after the view is
 * garbage collected, the task cancels itself.
 */
package com.fentario.OBSDK.viewability;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

class ViewabilityTimerTask extends TimerTask {

    public interface ViewabilityListener {
        public  void onViewable();
    }

    private final WeakReference<View> viewRef;
    /**
     * The threshold time in which a view should be visible.
     */
    private final long thresholdMs;

    /**
     * 0 means the view is not currently counted as visible.
     */
    private long visibleSince = 0;
    private boolean isCancelled;
    private ViewabilityListener listener;

    public ViewabilityTimerTask(View view, long timerThresholdMs) {
        this.viewRef = new WeakReference<>(view);
        this.thresholdMs = timerThresholdMs;
    }

    public void setListener(ViewabilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        View view = viewRef.get();
        // The view has been garbage collected, so there is nothing left to check.
        if (view == null) {
            cancel();
        } else if (isCancelled) {
            //do nothing
        } else {
            checkView(view);
        }
    }

    private void checkView(View view) {
        if (view != null) {
            if (isMostlyVisible(view)) {
                markVisibleStart();
                if (isVisibleLongEnough()) {
                    if (listener != null) {
                        listener.onViewable();
                    } else {
                        Log.e("OBSDK", "ViewTimerTask - listener is null");
                    }
                    // Cancelled after firing so the listener is called only once per task.
                    cancel();
                }
            } else {
                // Any tick with the view mostly hidden restarts the count from zero.
                visibleSince = 0;
            }
        }
    }

    /**
     * The view is considered visible by this class if at least half of it is placed inside the screen bounds.
     */
    private boolean isMostlyVisible(View view) {
        Rect localRect = new Rect();
        if ((view.isShown()) && (view.getGlobalVisibleRect(localRect))) {
            int visibleWidth = localRect.width();
            // Compares twice the visible area with the full area: a 100×200 view showing 100×100
            // gives 20000 ≥ 20000 and counts as visible.
            return localRect.height() * visibleWidth * 2 >= view.getHeight() * view.getWidth();
        }
        return false;
    }

    private void markVisibleStart() {
        if(visibleSince == 0) {
            visibleSince = System.currentTimeMillis();
        }
    }

    private boolean isVisibleLongEnough() {
        // True on the first visible tick only when thresholdMs is 0 or less.
        return System.currentTimeMillis() - visibleSince >= thresholdMs;
    }

    @Override
    public boolean cancel() {
        // TimerTask has no public query for cancellation, so the flag is set here for run and
        // ensureTimerRunning.
        isCancelled = true;
        return super.cancel();
    }

    public boolean isCancelled() {
        return isCancelled;
    }

}
