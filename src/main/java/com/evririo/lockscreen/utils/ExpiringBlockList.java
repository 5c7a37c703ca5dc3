/*
 * Blocks each added item for delaySeconds, then unblocks it through a task on the shared scheduled
 * executor; remove does nothing, so items unblock only on expiry.
 */
package com.evririo.lockscreen.utils;

import com.evririo.lockscreen.ExecutorsController;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExpiringBlockList<T> implements BlockList<T> {

    private final Set<T> blockedItems =
            Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());

    private final ScheduledExecutorService scheduler = ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR;
    /**
     * Delay in seconds for every item in this list.
     */
    private final long delaySeconds;

    public ExpiringBlockList(long delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    @Override
    public void add(final T item) {
        blockedItems.add(item);
        // Each add schedules its own removal, and re-adding does not extend the block. Example:
        // with a delay of 10, adds at t=0 and t=5 both end when the first task removes the item at
        // t=10.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                blockedItems.remove(item);
            }
        }, delaySeconds, TimeUnit.SECONDS);
    }

    @Override
    public void remove(T item) {

    }

    @Override
    public boolean isAllowed(T item) {
        return !blockedItems.contains(item);
    }
}
