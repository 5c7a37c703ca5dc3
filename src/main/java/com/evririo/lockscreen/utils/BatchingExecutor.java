package com.evririo.lockscreen.utils;

import com.evririo.lockscreen.ExecutorsController;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scheduler that buffers (batches) items and processes
 * any pending items after the configured delay has passed, or at once if so configured.
 * <p/>
 * Items for which {@link BlockList#isAllowed} returns {@code false} are not added to any collection.
 * Accepted items are added to the listener and removed from it once they are processed.
 */
public abstract class BatchingExecutor<T> {
    /**
     * Shared scheduler; flushes of every instance run on it.
     */
    private static final ScheduledExecutorService scheduler = ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR;

    private final BlockingQueue<T> pendingItems;
    private final BlockingQueue<T> incomingItems;
    private final long delaySeconds;
    private Future<?> pendingFlush = null;
    private final AtomicBoolean flushing = new AtomicBoolean(false);
    private final BlockList<? super T> listener;
    private boolean submitImmediately;

    /**
     * Create a new scheduler.
     * @param delaySeconds the amount of seconds to wait before flushing.
     * @param maxBufferSize capacity of the item queues.
     * @param listener used in {@link #enqueue(Object)} to determine whether to add the item.
     * @param submitImmediately whether to submit a flush right away on each added item instead of delaying it
     */
    public BatchingExecutor(final long delaySeconds, int maxBufferSize, final BlockList<? super T> listener,
                            boolean submitImmediately) {

        this.listener = listener;
        this.delaySeconds = delaySeconds;
        this.submitImmediately = submitImmediately;
        // Both queues are bounded by maxBufferSize.
        pendingItems = new ArrayBlockingQueue<>(maxBufferSize);
        incomingItems = new ArrayBlockingQueue<>(maxBufferSize);
    }

    /**
     * Enqueue an item to the internal collection and schedules a flush.
     * The item is dropped if the queue is full.
     *
     * @param action must not be {@code null}.
     */
    public void enqueue(final T action) {
        // check whether submission should be done
        final boolean accepted = listener.isAllowed(action);
        assert AppUtils.logWithCaller("action=%s accepted=%s", action, accepted);
        if (!accepted) {
            return;
        }
        listener.add(action);
        // offer drops the item when incomingItems is full.
        incomingItems.offer(action);
        // While a flush is running, new items stay in the incoming queue
        if (!flushing.get()) {
            // drainTo moves only as many items as pendingItems has room for; the rest stay in
            // incomingItems.
            incomingItems.drainTo(pendingItems);
        }

        if (!submitImmediately) {
            scheduleDelayed();
        } else {
            scheduleNow();
        }
    }

    // Schedules a delayed flush unless one is already pending.
    private void scheduleDelayed() {
        // The field is read once, so the null check and isDone see the same future.
        final Future<?> flush = pendingFlush;
        // re-schedule the flush task if
        if ((flush == null) // it is first time
                ||
                (flush.isDone()) // the flush task has been done
                ) {
            pendingFlush = scheduler.schedule(new FlushTask(), delaySeconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Immediately schedules incoming data to be dispatched to the processor.
     * @see #scheduleDelayed()
     */
    public final void scheduleNow() {
        final Future<?> flush = pendingFlush;
        // cancel(false) does not interrupt a running flush. If the task is already running, cancel
        // fails, no task is submitted, and the running FlushTask reschedules itself when
        // incomingItems is not empty.
        if ((flush == null) // it is first time
                ||
                (flush.isDone())
                // the task has been done
                ||
                (flush.cancel(false))
                // Re-scheduling a new task by force.
                ) {
            pendingFlush = scheduler.submit(new FlushTask());
        }
    }

    /**
     * Flushes the collection and executes relative events, including
     * <ul>
     *     <li>{@link #onFlushStart()}
     *     <li>{@link #processItem}
     *     <li>{@link #onFlushEnd()}
     * </ul>
     */
    private final void flushItems() {
        // Drains before the flushing check, so items accepted during an earlier flush join this
        // batch.
        incomingItems.drainTo(pendingItems);
        // Only one thread flushes at a time. A concurrent caller returns after draining, and its
        // FlushTask reschedules while pendingItems is not empty.
        if (!flushing.compareAndSet(false, true)) {
            // Can't flush because one is in progress
            return;
        }
        try {
            onFlushStart();
            T action;
            while ((action = pendingItems.poll()) != null) {
                processItem(action);
                // Removed from the listener only after processItem returns, so the listener tracks
                // the item until then.
                listener.remove(action);
            }

            onFlushEnd();
        } finally {
            //noinspection ResultOfMethodCallIgnored
            flushing.compareAndSet(true, false);
        }
    }

    /**
     * Processes a single action.
     *
     * @param action Action to process
     */
    protected abstract void processItem(T action);

    /**
     * Hook for any processing that needs to take place before processing the pending actions.
     */
    protected abstract boolean onFlushStart();

    /**
     * Hook for any processing that needs to take place after processing the pending actions.
     */
    protected abstract void onFlushEnd();


    /**
     * Task that executes (publishes) data elements that are stored in {@link #pendingItems} collection.
     * Schedules the {@code FlushTask} again in case the {@link #incomingItems} or {@link #pendingItems}
     * collection is not empty.
     */
    private class FlushTask implements Runnable {
        @Override
        public void run() {
            flushItems();
            // Cleared before rescheduling, because this future is not yet done while run is
            // executing. Otherwise scheduleDelayed would see a pending task and schedule nothing.
            pendingFlush = null;
            if (incomingItems.isEmpty() && pendingItems.isEmpty()) {
                return;
            }
            // incomingItems or pendingItems contains new items that need processing
            if(!submitImmediately) {
                scheduleDelayed();
            } else {
                scheduleNow();
            }
        }
    }

}
