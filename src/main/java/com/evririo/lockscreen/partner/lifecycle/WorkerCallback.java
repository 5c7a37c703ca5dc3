/*
 * Lifecycle callback with a no-argument hook annotated to run on a worker thread.
 */
package com.evririo.lockscreen.partner.lifecycle;

import android.support.annotation.WorkerThread;

public interface WorkerCallback extends LifecycleCallback{

    @WorkerThread
    void onBackgroundStart();
}
