/*
 * Receives a data request's outcome; @UiThread marks both methods as expecting the main thread.
 */
package com.evririo.lockscreen.dataaccess.calls;

import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

@UiThread
public interface UiThreadCallback<DataType, FailureType extends Throwable> {
    void onSuccess(@Nullable DataType data);
    void onFailure(@Nullable FailureType failure);
}
