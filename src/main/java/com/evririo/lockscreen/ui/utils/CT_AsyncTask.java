package com.evririo.lockscreen.ui.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.evririo.lockscreen.utils.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AsyncTask variant for limiting parallel execution
 */
public abstract class CT_AsyncTask<Params, Progress, Result> {
    /**
     * Moves PENDING to RUNNING in execute() and RUNNING to FINISHED in finish(), on cancel or on
     * failure. A task instance runs at most once.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet
         */
        PENDING,
        /**
         * Indicates that the task is running
         */
        RUNNING,
        /**
         * Indicates that {@link CT_AsyncTask#onPostExecute(Object)} has finished
         */
        FINISHED,
    }

    private static final String TAG = CT_AsyncTask.class.getSimpleName();

    /**
     * Pairs a task with its payload so the single static handler can route each message to its own
     * task.
     */
    private static class TaskMessage<Data> {
        @SuppressWarnings("rawtypes")
        final CT_AsyncTask task;
        final Data[] mData;

        TaskMessage(@SuppressWarnings("rawtypes") CT_AsyncTask task, Data... mData) {
            this.task = task;
            this.mData = mData;
        }
    }

    /**
     * One flag shared by all instances. While it is set, execute() on any task starts nothing.
     */
    private static AtomicBoolean sRunning = new AtomicBoolean(false);
    /**
     * Built without a looper argument, so it binds to the thread that first initializes this
     * class. UI-thread callbacks therefore rely on that being the main thread.
     */
    private static final ResultHandler sResultHandler = new ResultHandler();

    private static class ResultHandler extends Handler {
        @SuppressWarnings("rawtypes")
        @Override
        public void handleMessage(Message msg) {
            final TaskMessage taskResult = (TaskMessage) msg.obj;
            @SuppressWarnings("unchecked")
            final CT_AsyncTask task = taskResult.task;

            switch (msg.what) {
            case MESSAGE_POST_RESULT:
                // There is only one result
                task.finish(taskResult.mData[0]);
                break;
            case MESSAGE_POST_PROGRESS:
                task.onProgressUpdate(taskResult.mData);
                break;
            // A cancel message carries no data (mData is null). Only onCancelled runs, never
            // onPostExecute.
            case MESSAGE_POST_CANCEL:
                task.onCancelled();
                if (task.status == Status.RUNNING) {
                    task.status = Status.FINISHED;
                    sRunning.set(false);
                }
                break;
            }
        }
    }

    /**
     * Holds the parameters that execute() assigns before the future is submitted.
     */
    private static abstract class TaskCallable<Params, Result> implements Callable<Result> {
        Params[] mParams;
    }

    private final TaskCallable<Params, Result> worker;
    private final FutureTask<Result> mFuture;

    {
        worker = new TaskCallable<Params, Result>() {
            public Result call() throws Exception {
                // Lowers the worker thread priority so background work does not compete with the
                // UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                return doInBackground(mParams);
            }
        };

        // done() runs once: when the callable finishes, or when cancel() succeeds. If a task is
        // cancelled before it starts, done() runs on the cancelling thread.
        mFuture = new FutureTask<Result>(worker) {
            @SuppressWarnings("unchecked")
            @Override
            protected void done() {
                Result result = null;
                try {
                    result = get();
                } catch (InterruptedException e) {
                    // The result stays null and is still posted as a normal result.
                    Logger.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // Wraps the exception thrown by doInBackground. It propagates out of the
                    // executor thread and no result message is posted, so the flag is released
                    // here.
                    status = Status.FINISHED;
                    sRunning.set(false);
                    throw new RuntimeException(
                            "An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    // The cast makes mData null, so the handler's cancel case must not read the
                    // data.
                    sResultHandler.obtainMessage(MESSAGE_POST_CANCEL,
                            new TaskMessage<Result>(CT_AsyncTask.this, (Result[]) null))
                            .sendToTarget();
                    return;
                } catch (Throwable t) {
                    throw new RuntimeException(
                            "An error occured while executing doInBackground()", t);
                }

                // The result travels as a one-element varargs array, which the handler reads at
                // index 0.
                sResultHandler.obtainMessage(MESSAGE_POST_RESULT,
                        new TaskMessage<Result>(CT_AsyncTask.this, result)).sendToTarget();
            }
        };
    }

    /**
     * Values of Message.what, told apart only by sResultHandler.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;
    private static final int MESSAGE_POST_PROGRESS = 0x2;
    private static final int MESSAGE_POST_CANCEL = 0x3;

    /**
     * Volatile so that a status written on one thread is seen by a later execute() call on
     * another.
     */
    private volatile Status status = Status.PENDING;

    protected void onPreExecute() {

    }

    /**
     * Runs on the UI thread. This method won't be invoked if the task was
     * cancelled
     * 
     * @see #onCancelled()
     * @see #cancel(boolean)
     * @see #isCancelled()
     * @param result
     *            The result of the operation computed by
     *            {@link #doInBackground(Object...)}
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Runs on the UI thread after {@link #cancel(boolean)} is invoked.
     * 
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    protected void onCancelled() {
    }

    /**
     * Returns <tt>true</tt> if this task was cancelled before it completed
     * normally. If you are calling {@link #cancel(boolean)} on the task, the
     * value returned by this method should be checked periodically from
     * {@link #doInBackground(Object...)} to end the task as soon as possible.
     * 
     * @return <tt>true</tt> if task was cancelled before it completed
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() {
        return mFuture.isCancelled();
    }

    /**
     * Attempts to cancel execution of this task. This attempt will fail if the
     * task has already completed, already been cancelled, or could not be
     * cancelled for some other reason. If successful, and this task has not
     * started when <tt>cancel</tt> is called, this task should never run. If
     * the task has already started, then the <tt>mayInterruptIfRunning</tt>
     * parameter determines whether the thread executing this task should be
     * interrupted in an attempt to stop the task.
     * 
     * <p>
     * Calling this method will result in {@link #onCancelled()} being invoked on
     * the UI thread after {@link #doInBackground(Object[])} returns. Calling
     * this method guarantees that {@link #onPostExecute(Object)} is never
     * invoked. After invoking this method, you should check the value returned
     * by {@link #isCancelled()} periodically from
     * {@link #doInBackground(Object[])} to finish the task as early as possible
     * .
     * 
     * @param mayInterruptIfRunning
     *            <tt>true</tt> if the thread executing this task should be
     *            interrupted; otherwise, in-progress tasks are allowed to
     *            complete.
     * 
     * @return <tt>false</tt> if the task could not be cancelled, typically
     *         because it has already completed normally; <tt>true</tt>
     *         otherwise
     * 
     * @see #isCancelled()
     * @see #onCancelled()
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // After a successful cancel, done() posts MESSAGE_POST_CANCEL instead of a result.
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * This method can be invoked from {@link #doInBackground(Object[])} to
     * publish updates on the UI thread while the background computation is
     * still running. Each call to this method will trigger the execution of
     * {@link #onProgressUpdate(Object[])} on the UI thread.
     * 
     * @param values
     *            The progress values to update the UI with.
     * 
     * @see #onProgressUpdate(Object[])
     * @see #doInBackground(Object[])
     */
    protected final void publishProgress(Progress... values) {
        // Each call posts one message, and updates arrive in posting order on the handler's
        // thread.
        sResultHandler.obtainMessage(MESSAGE_POST_PROGRESS,
                new TaskMessage<Progress>(this, values)).sendToTarget();
    }

    /**
     * Runs on the UI thread after {@link #publishProgress} is invoked. The
     * specified values are the values passed to {@link #publishProgress}.
     * 
     * @param values
     *            The values indicating progress.
     * 
     * @see #publishProgress
     * @see #doInBackground(Object[])
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Delivers the result and releases the running flag.
     * 
     * @see #cancel(boolean)
     * @see #isCancelled()
     * @param result
     *            The result of the background computation
     */
    private void finish(Result result) {
        // The shared flag is cleared only after onPostExecute returns. Calling execute() on
        // another task from inside onPostExecute therefore starts nothing.
        onPostExecute(isCancelled() ? null : result);
        status = Status.FINISHED;
        sRunning.set(false);
    }

    /**
     * Executes the task with the specified parameters on the given executor,
     * unless another task is already running. The task returns itself
     * (this) so that the caller can keep a reference to it.
     * 
     * @param executor
     *            The executor to run the task on.
     * @param params
     *            The parameters of the task.
     * 
     * @return This instance of CT_AsyncTask.
     * 
     * @throws IllegalStateException
     *             If the task is already running or has already finished.
     */
    public CT_AsyncTask<Params, Progress, Result> execute(Executor executor,
            Params... params) {
        // PENDING falls through to default and proceeds.
        if (status != Status.PENDING) {
            switch (status) {
            case RUNNING:
                throw new IllegalStateException(
                        "Cannot execute task: the task is already running.");
            case FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed "
                        + "(a task can be executed only once)");
            default:
                break;
            }
        }

        Logger.debug(TAG, "isRunning: " + sRunning.get());

        // If another task holds the flag, this returns without running. Status stays PENDING and
        // onPreExecute is not called, so the same instance can be executed again later.
        if (sRunning.compareAndSet(false, true)) {
            status = Status.RUNNING;

            // Runs synchronously on the caller's thread, before the work is submitted.
            onPreExecute();

            // Must be assigned before submitting, because the worker reads the parameters when
            // call() runs.
            worker.mParams = params;
            executor.execute(mFuture);
        }

        // Returned even when nothing was started.
        return this;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to
     * {@link #execute(Executor, Object[])} by the caller of this task.
     * 
     * This method can call {@link #publishProgress} to publish updates on the
     * UI thread.
     * 
     * @param params
     *            The parameters of the task.
     * 
     * @return A result, defined by the subclass of this task.
     * 
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    protected abstract Result doInBackground(Params... params);
}
