package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.IntChangeListener;

/**
 *
 * Interface that defines  API provided by the plugin for displaying properly notification icon
 *
 */
public interface INotification {

    /**
     * GLOWING ignores the count, while COUNTER displays getCount. CompositeNotification always
     * reports GLOWING.
     */
    public enum NotificationType{
        /**Show glowing icon near plugin*/
        GLOWING,

        /**Show notifications count below plugin icon*/
        COUNTER
    }

    /**Returns notifications count received*/
    int getCount();

    /**
     * Set notification sink, which should be triggered when notification count changes.
     */
    void setSink(IntChangeListener sink);

    /**Returns type of the notification which would be used for showing plugin notification*/
    NotificationType getNotificationType();
}
