package com.evririo.lockscreen.plugins;

import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;

/**
 * Indicate that this class able to provide {@link AbstractAnimatedChild}.
 */
public abstract class PluginChildProvider {

    /**
     * Subclasses decide whether each call builds a new child or reuses one.
     */
    public abstract AbstractAnimatedChild getAnimatedChild();

}
