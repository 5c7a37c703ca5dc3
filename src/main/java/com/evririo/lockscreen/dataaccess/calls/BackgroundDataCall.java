/*
 * Runs a subclass's getResult on the shared queue executor and then posts the value back to the UI
 * thread, where it reaches the caller's callback through onSuccess.
 */
package com.evririo.lockscreen.dataaccess.calls;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.ExecutorsController;

public abstract class BackgroundDataCall<T> implements DataCall<T, RuntimeException> {

    /**
     * Runs on a queue executor thread, so it may block.
     */
    protected abstract T getResult();

    @Override
    public void execute(@NonNull final UiThreadCallback<T, RuntimeException> callback) {
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final T result = getResult();
                ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }
}
