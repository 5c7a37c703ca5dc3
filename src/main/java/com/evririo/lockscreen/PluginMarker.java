package com.evririo.lockscreen;

/**
 * Marker interface.
 */
public interface PluginMarker {
}
