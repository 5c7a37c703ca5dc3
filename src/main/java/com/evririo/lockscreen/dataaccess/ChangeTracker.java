/*
 * Accumulates added and removed counts across calls and remembers whether any non-zero change was
 * ever recorded.
 */
package com.evririo.lockscreen.dataaccess;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicInteger;

public class ChangeTracker {
    private final AtomicInteger addedCount = new AtomicInteger();
    private final AtomicInteger removedCount = new AtomicInteger();
    private volatile boolean hasChanges = false;

    public void recordChanges(int added, int removed) throws IllegalArgumentException {
        // A negative count throws IllegalArgumentException before anything is added.
        Preconditions.checkArgument(added >= 0);
        Preconditions.checkArgument(removed >= 0);
        addedCount.addAndGet(added);
        removedCount.addAndGet(removed);
        // The flag only turns on: (0, 0) leaves it unchanged, and nothing here resets it.
        hasChanges |= added > 0 || removed > 0;
    }

    public boolean hasPendingChanges() {
        return hasChanges;
    }

    public int getAddedCount() {
        return addedCount.get();
    }

    public int getRemovedCount() {
        return removedCount.get();
    }
}
