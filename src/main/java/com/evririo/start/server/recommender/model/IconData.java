/*
 * Holds a starter's name, icon URL path and interval as strings, set only in the constructor and
 * read through getters.
 */
package com.evririo.start.server.recommender.model;

public class IconData {

    private String starterName;
    private String iconUrlPath;
    private String interval;

    public IconData(String starterName, String iconUrlPath, String interval) {
        this.starterName = starterName;
        this.iconUrlPath = iconUrlPath;
        this.interval = interval;
    }

    public String getStarterName() {
        return starterName;
    }

    public String getIconUrlPath() {
        return iconUrlPath;
    }

    public String getInterval() {
        return interval;
    }
}
