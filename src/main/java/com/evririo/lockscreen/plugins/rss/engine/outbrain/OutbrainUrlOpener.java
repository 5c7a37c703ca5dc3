/*
 * UrlOpener bound to the given activity; it passes false to the base constructor, keeps its own
 * activity reference and inherits openItem.
 */
package com.evririo.lockscreen.plugins.rss.engine.outbrain;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.customtabs.UrlOpener;

/**
 * Open clicked article in In-App Browser.
 */

public class OutbrainUrlOpener extends UrlOpener {
    @NonNull private final Activity activity;

    public OutbrainUrlOpener(@NonNull Activity activity) {
        super(activity, false);
        this.activity = activity;
    }

}
