/*
 * Marker interface that adds nothing beyond the application-init callback it extends.
 */
package com.evririo.lockscreen.partner.lifecycle;

public interface AppLifecycleCallback extends ApplicationInitCallback{
}
