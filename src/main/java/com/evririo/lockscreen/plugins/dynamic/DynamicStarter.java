package com.evririo.lockscreen.plugins.dynamic;

/**
 * Marks a plugin built from a server setter at run time.
 */
public interface DynamicStarter {
}
