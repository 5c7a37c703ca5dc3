package com.evririo.start.server.recommender.model;

/**
 * A notification that the server asks to show for a starter.
 */
public class ServerNotificationData {

    private String starterName;
    private String notificationText;
    private String iconUrlPath;

    public String getStarterName() {
        return starterName;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getIconUrlPath() {
        return iconUrlPath;
    }
}
