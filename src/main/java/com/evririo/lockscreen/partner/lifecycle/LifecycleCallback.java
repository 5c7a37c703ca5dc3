package com.evririo.lockscreen.partner.lifecycle;

import com.evririo.lockscreen.locator.base.Component;

/**
 * Common base type of the lifecycle callbacks.
 */
public interface LifecycleCallback extends Component {}
