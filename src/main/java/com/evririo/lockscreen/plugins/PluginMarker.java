package com.evririo.lockscreen.plugins;

/**
 * It's just a marker interface.
 *
 */
public interface PluginMarker {
}
