/*
 * Combines several notifications into one whose count is the sum of theirs. It always reports the
 * glowing type, whatever the children report.
 */
package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.IntChangeListener;

import java.util.Collection;

public class CompositeNotification implements INotification {

    private final Collection<? extends INotification> notifications;
    private IntChangeListener sink;

    public CompositeNotification(Collection<? extends INotification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        // An empty collection yields 0. For example, children with counts 2 and 3 give 5.
        int count = 0;
        for (INotification notification : notifications) {
            count += notification.getCount();
        }
        return count;
    }

    @Override
    public void setSink(IntChangeListener sink) {
        this.sink = sink;
    }

    @Override
    public NotificationType getNotificationType() {
        return NotificationType.GLOWING;
    }
}
