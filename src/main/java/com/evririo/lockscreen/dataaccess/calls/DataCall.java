/*
 * Asynchronous request contract: execute reports the outcome to the given UiThreadCallback.
 */
package com.evririo.lockscreen.dataaccess.calls;

import android.support.annotation.NonNull;

public interface DataCall<ResultType, ExceptionType extends Exception> {
    void execute(@NonNull UiThreadCallback<ResultType, ExceptionType> callback);
}
