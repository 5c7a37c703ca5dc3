/*
 * A TextView that measures how long it stays mostly on screen and reports to ViewabilityService
 * once that lasts the configured threshold. The caller sets widgetId and url to match the
 * response, because the service looks up data by those two values. A timer starts when the view is
 * attached, if viewability is enabled, or when the service receives recommendations for it, and
 * stops on detach or right after the report.
 */
package com.fentario.OBSDK.viewability;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;

/**
 * Must be used instead of TextView if you need to provide impressions (Viewability) data.
 * The SDK receives it from the TextView and dispatches it to the viewability logger service.
 *
 */

public class ViewabilityTextView extends TextView {

    private Timer timer;
    private ViewabilityTimerTask viewTask;
    private String url;
    private String widgetId;


    /**
     * Starts a new timer when none exists or the last task was cancelled, so repeated calls leave
     * at most one running task.
     */
    public void ensureTimerRunning() {
        if (viewTask == null || timer == null || viewTask.isCancelled()) {
            startViewabilityTimer();
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ViewabilityService.getInstance().isViewabilityEnabled(getContext())) {
            ensureTimerRunning();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopViewabilityTimer();
    }

    private void startViewabilityTimer() {
        // The threshold is read when the timer starts, so a later saved value applies only to the
        // next timer.
        long viewabilityThreshold = ViewabilityService.getInstance().getViewabilityThreshold(getContext());
        timer = new Timer();
        viewTask = new ViewabilityTimerTask(this, viewabilityThreshold);
        viewTask.setListener(new ViewabilityTimerTask.ViewabilityListener() {
            @Override
            public void onViewable() {
                // Runs on the timer's background thread, not the UI thread.
                ViewabilityTextView.this.onViewable();
            }
        });
        // Checks visibility at once and then every 100 ms.
        timer.schedule(viewTask, 0L, 100L);
    }

    private void stopViewabilityTimer() {
        if (this.viewTask != null && this.timer != null) {
            this.viewTask.cancel();
            // purge removes the cancelled task from the timer's queue; fields stay set, and
            // ensureTimerRunning notices the cancelled task to start again.
            this.timer.cancel();
            this.timer.purge();
        }
    }

    private void onViewable() {
        // Reported with the application context; the timer is stopped after the report whatever
        // the service decided.
        ViewabilityService.getInstance().reportRecsShown(this, getContext().getApplicationContext());
        stopViewabilityTimer();
    }

    public void setWidgetId(String widgetId){
        this.widgetId = widgetId;
    }

    public String getWidgetId(){
        return this.widgetId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @SuppressWarnings("UnusedDeclaration")
    protected ViewabilityTextView() {
        // Passes a null context to TextView.
        super(null);
    }

    public ViewabilityTextView(Context context) {
        super(context);
    }

    public ViewabilityTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
