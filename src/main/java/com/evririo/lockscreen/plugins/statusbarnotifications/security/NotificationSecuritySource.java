package com.evririo.lockscreen.plugins.statusbarnotifications.security;

/**
 * Source of the notification security setting value.
 */
public interface NotificationSecuritySource {
    /**
     * Get notification security setting value.
     */
    String getNotificationSecurity();
}
