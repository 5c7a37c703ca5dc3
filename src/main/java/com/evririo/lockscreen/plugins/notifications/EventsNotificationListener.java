/*
 * Counter-type notification that holds a count and tells its sink about every change. Both setting
 * the count and attaching a sink notify the sink at once, passing -1 rather than the count, so the
 * sink has to read getCount() itself.
 */
package com.evririo.lockscreen.plugins.notifications;

import com.evririo.lockscreen.IntChangeListener;
import com.evririo.lockscreen.plugins.INotification;

public class EventsNotificationListener implements INotification {
    private int count = 0;
    private IntChangeListener listener;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setSink(IntChangeListener sink) {
        this.listener = sink;
        notifyListener();
    }

    public void setCount(int count) {
        this.count = count;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            // -1 is sent instead of the new value; the count is only available through getCount().
            listener.onChanged(-1);
        }
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.COUNTER;
    }
}
