/*
 * Contract for blocking items: add blocks, remove unblocks, and isAllowed reports that an item is
 * not blocked.
 */
package com.evririo.lockscreen.utils;

public interface BlockList<T> {

    void remove(T item);

    void add(T item);

    boolean isAllowed(T item);
}
