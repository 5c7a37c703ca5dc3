/*
 * Keeps blocked items in a concurrent set until they are removed explicitly; isAllowed is true for
 * any item not in the set.
 */
package com.evririo.lockscreen.utils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BlockSet<T> implements BlockList<T> {
    /**
     * Backed by ConcurrentHashMap, so threads can add and query without locking, and null items
     * throw NullPointerException.
     */
    private final Set<T> blockedItems =
            Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());

    @Override
    public void remove(T item) {
        blockedItems.remove(item);
    }

    @Override
    public void add(T item) {
        blockedItems.add(item);
    }

    @Override
    public boolean isAllowed(T item) {
        return !blockedItems.contains(item);
    }
}
