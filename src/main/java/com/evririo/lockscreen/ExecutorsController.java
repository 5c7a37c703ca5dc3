package com.evririo.lockscreen;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The app's shared threads: the UI thread's handler, a pool for background work, a single thread for
 * work that must keep its order, and a scheduler for delayed or repeated work.
 */
public enum ExecutorsController {
    INSTANCE;

    public final Handler UI_THREAD = new Handler(Looper.getMainLooper());
    public final ExecutorService QUEUE_EXECUTOR = Executors.newCachedThreadPool();
    public final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    public final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    /** Runs the task at once when called on the UI thread, else posts it there. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            UI_THREAD.post(task);
        }
    }

    /** Runs the task at once when called off the UI thread, else queues it on the pool. */
    public void runOnNonUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            QUEUE_EXECUTOR.execute(task);
        } else {
            task.run();
        }
    }

    @SafeVarargs
    public final <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(QUEUE_EXECUTOR, params);
    }

    /** Runs the tasks on the pool and returns when all have ended. */
    public static void executeAndWait(List<? extends Callable<Void>> tasks) {
        try {
            for (java.util.concurrent.Future<Void> future : INSTANCE.QUEUE_EXECUTOR.invokeAll(tasks)) {
                future.get();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
