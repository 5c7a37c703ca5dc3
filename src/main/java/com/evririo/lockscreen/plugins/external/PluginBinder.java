package com.evririo.lockscreen.plugins.external;

import android.os.Binder;

/**
 * Placeholder binder kept for an external plugin whose package is not installed.
 */
public class PluginBinder extends Binder {
}
