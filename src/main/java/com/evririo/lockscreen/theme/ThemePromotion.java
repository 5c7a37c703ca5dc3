package com.evririo.lockscreen.theme;

/**
 * A theme offered by the promotion server (read by Gson): shown with its thumbnail in the theme
 * list, a click opens its URL.
 */
public class ThemePromotion {
    private String name;
    private String thumbnailUrl;
    private String clickUrl;
    private int order;

    public ThemePromotion(final String name, final String thumbnailUrl, final String clickUrl, final int order) {
        this.name = name;
        this.thumbnailUrl = thumbnailUrl;
        this.clickUrl = clickUrl;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getOrder() {
        return order;
    }
}
