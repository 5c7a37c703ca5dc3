package com.evririo.magazinesdk.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum TaskExecutor implements Executor {
    /**
     * Keeps 4 core threads and grows to 8 only once the 128-slot queue is full. Past that,
     * execute() throws a RejectedExecutionException.
     */
    POOL(new ThreadPoolExecutor(4, 8, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128)));

    ExecutorService mExecutor;

    private TaskExecutor(ExecutorService executorService) {
        this.mExecutor = executorService;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.mExecutor.execute(runnable);
    }
}
