package com.evririo.lockscreen.partner.lifecycle;

/**
 * Common base type of the lifecycle callbacks.
 */
public interface LifecycleCallback {}
