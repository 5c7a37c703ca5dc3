/*
 * Defers building a DataCall to a background thread: each execute leaves the UI thread through
 * runOnNonUiThread, asks the supplier for a call there and runs that call with the caller's
 * callback.
 */
package com.evririo.lockscreen.dataaccess.calls;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.ExecutorsController;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

public class ThreadedDataCall<DataType, FailureType extends Exception> implements DataCall<DataType,
        FailureType> {

    private final Supplier<DataCall<DataType, FailureType>> callSupplier;

    public ThreadedDataCall(@NonNull Supplier<DataCall<DataType, FailureType>> callSupplier) {
        this.callSupplier = Preconditions.checkNotNull(callSupplier);
    }

    @Override
    public void execute(@NonNull final UiThreadCallback<DataType, FailureType> callback) {
        ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable() {
            @Override
            public void run() {
                // The supplier is queried anew on every execute, so slow setup work inside get
                // stays off the UI thread.
                DataCall<DataType, FailureType> result = callSupplier.get();
                result.execute(callback);
            }
        });
    }
}
