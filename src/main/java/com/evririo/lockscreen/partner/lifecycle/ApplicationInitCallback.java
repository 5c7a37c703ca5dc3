/*
 * Declares one lifecycle callback, annotated to run on the UI thread, that receives the non-null
 * Application instance.
 */
package com.evririo.lockscreen.partner.lifecycle;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.evririo.lockscreen.Application;

public interface ApplicationInitCallback extends LifecycleCallback{

    @UiThread
    void onApplicationInit(@NonNull Application application);
}
