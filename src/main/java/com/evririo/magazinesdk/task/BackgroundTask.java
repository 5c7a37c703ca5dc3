package com.evririo.magazinesdk.task;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.evririo.magazinesdk.utils.Logger;

import java.util.concurrent.ExecutorService;

/**
 * Runs computeResult() once per execution and records either the result or the exception. State
 * moves PENDING, then RUNNING, then SUCCEEDED or FAILED; 0 means never started.
 */
public abstract class BackgroundTask<Result> implements Runnable {
    protected ExecutorService executor = TaskExecutor.POOL.mExecutor;
    public Exception exception;
    public Result result;
    protected ProgressListener progressListener;
    protected PreExecuteListener preExecuteListener;
    public int state = 0;
    protected ResultCallback<Result> resultCallback;

    public interface PreExecuteListener<Result> {}

    public interface ProgressListener<Result> {}

    public interface ResultCallback<Result> {
        void onFailure(BackgroundTask<Result> backgroundTask);

        void onSuccess(BackgroundTask<Result> backgroundTask);
    }

    /**
     * Integer state codes. isRunning and isFinished compare against these literal values, so the
     * values must not change.
     */
    public static final class TaskState {
        public static final int FAILED = 4;
        public static final int PENDING = 1;
        public static final int RUNNING = 2;
        public static final int SUCCEEDED = 3;
        private static final int[] VALUES = new int[]{PENDING, RUNNING, SUCCEEDED, FAILED};

        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Delivers callbacks on the given handler's thread and blocks the calling thread until delivered.
     */
    private static final class HandlerCallbackRelay<Result> implements ResultCallback<Result> {
        ResultCallback<Result> callback;
        private Handler handler;

        public HandlerCallbackRelay(ResultCallback<Result> callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        /**
         * The relay's monitor is held here. wait() releases it so the posted runnable can take it
         * and notify.
         */
        @Override
        public final synchronized void onSuccess(final BackgroundTask<Result> backgroundTask) {
            if (Looper.myLooper() == this.handler.getLooper()) {
                this.callback.onSuccess(backgroundTask);
                return;
            }
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    HandlerCallbackRelay.this.callback.onSuccess(backgroundTask);
                    synchronized (HandlerCallbackRelay.this) {
                        HandlerCallbackRelay.this.notifyAll();
                    }
                }
            });
            // An interrupt ends the wait early, even if the callback has not run yet on the
            // handler thread.
            try {
                wait();
            } catch (InterruptedException e) {
                Logger.error("MzSdk:Sync", e.getMessage());
            }
        }

        @Override
        public final synchronized void onFailure(final BackgroundTask<Result> backgroundTask) {
            if (Looper.myLooper() == this.handler.getLooper()) {
                this.callback.onFailure(backgroundTask);
                return;
            }
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    HandlerCallbackRelay.this.callback.onFailure(backgroundTask);
                    synchronized (HandlerCallbackRelay.this) {
                        HandlerCallbackRelay.this.notifyAll();
                    }
                }
            });
            try {
                wait();
            } catch (InterruptedException e) {
                Logger.error("MzSdk:Sync", e.getMessage());
            }
        }
    }

    @WorkerThread
    protected abstract Result computeResult() throws Exception;

    @Override
    public void run() {
        // Callbacks fire inside setState. With a relay set, this worker thread blocks until the
        // handler thread has delivered them.
        setState(TaskState.RUNNING);
        try {
            this.result = computeResult();
            setState(TaskState.SUCCEEDED);
        } catch (Exception e) {
            this.exception = e;
            setState(TaskState.FAILED);
            Logger.error("MzSdk:Sync", "Task failed " + e.getMessage());
        }
    }

    /**
     * The state is written under the task's lock; the result callback runs without it held.
     */
    private void setState(int state) {
        synchronized (this) {
            this.state = state;
        }
        switch (state) {
            case TaskState.PENDING:
                if (this.preExecuteListener != null) {
                }
                break;
            case TaskState.RUNNING:
                if (this.progressListener != null) {
                }
                break;
            case TaskState.SUCCEEDED:
                if (this.resultCallback != null) {
                    this.resultCallback.onSuccess(this);
                }
                break;
            case TaskState.FAILED:
                if (this.resultCallback != null) {
                    this.resultCallback.onFailure(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only after SUCCEEDED (3) or FAILED (4).
     */
    public final synchronized boolean isFinished() {
        boolean finished;
        if (this.state == 3) {
            finished = true;
        } else {
            finished = this.state == 4;
        }
        return finished;
    }

    /**
     * Runs on the calling thread. Fields are not cleared between runs, so a success after a
     * failure still carries the old exception.
     */
    public final BackgroundTask<Result> executeSync() {
        synchronized (this) {
            if (isRunning()) {
                throw new IllegalStateException("Task is being executed now");
            }
            setState(TaskState.PENDING);
        }
        run();
        return this;
    }

    /**
     * Throws if PENDING or RUNNING. Otherwise the task is marked PENDING before it is queued, so a
     * second call in the meantime is rejected.
     */
    public final synchronized BackgroundTask<Result> executeAsync() {
        if (isRunning()) {
            throw new IllegalStateException("Task is being executed now");
        }
        setState(TaskState.PENDING);
        TaskExecutor.POOL.execute(this);
        return this;
    }

    /**
     * Does nothing while a run is pending or in progress; this lets repeated flush requests
     * coalesce into one.
     */
    public final synchronized BackgroundTask<Result> executeAsyncIfIdle() {
        if (!isRunning()) {
            executeAsync();
        }
        return this;
    }

    /**
     * PENDING (1) or RUNNING (2). State 0, SUCCEEDED and FAILED all allow a new execution.
     */
    private synchronized boolean isRunning() {
        boolean running;
        if (this.state == 1) {
            running = true;
        } else {
            running = this.state == 2;
        }
        return running;
    }

    public final void setExecutor(ExecutorService executorService) {
        this.executor = executorService;
    }

    /**
     * Wraps the callback so it runs on the handler's thread; the worker thread blocks until each
     * callback returns.
     */
    public final BackgroundTask<Result> setCallback(ResultCallback<Result> resultCallback, Handler handler) {
        this.resultCallback = new HandlerCallbackRelay<>(resultCallback, handler);
        return this;
    }
}
