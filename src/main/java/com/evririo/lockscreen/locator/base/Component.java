package com.evririo.lockscreen.locator.base;

/**
 * What the application's service locator hands out; every lifecycle callback is one.
 */
public interface Component {
}
