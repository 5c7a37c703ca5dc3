package com.evririo.lockscreen.plugins.controller;

/**
 * Rss plugins' ids, you may use {@link #getId()} for integral uses and {@link #getKey()} for preferences keys.
 * If you want to add another rss plugin, add another entry to this enum.
 */
public enum RssPluginId {
    /**
     * Ids feed getKey(), so renumbering an entry changes its preference key.
     */
    DEFAULT(0),
    YAHOO(1),
    OMG(2),
    T_MOBILE(3),
    OUTBRAIN(4),
    VIDEO(5),
    VODAFONE(6),
    SPORT5(7),
    FOOTBALL(8),
    PINOY(9),
    OTHER(10),
    YAHOO_HYH(11),
    WIBBITZ(12);
    private static final String RSS_PLUGIN_PREFIX = "com.evririo.lockscreen.plugins.rss_";

    private final int id;
    private final String key;

    RssPluginId(int id) {
        this.id=id;
        // The key is the prefix plus the numeric id; YAHOO, for example, gives
        // "com.evririo.lockscreen.plugins.rss_1".
        key=RSS_PLUGIN_PREFIX +id;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
