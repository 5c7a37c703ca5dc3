package com.evririo.start.server.recommender.model;

/**
 * Where a server shortcut is shown.
 */
public enum ShortcutLocation {
    TOP, BOTTOM
}
