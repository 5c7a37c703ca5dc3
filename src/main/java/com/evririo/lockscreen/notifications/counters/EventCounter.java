package com.evririo.lockscreen.notifications.counters;

import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counter for events, where event is identified by a string (name)
 */
public class EventCounter {

    /**
     * TreeMap keeps event names sorted, so toJson lists them in name order. A null name throws
     * NullPointerException.
     */
    private final Map<String, Integer> counts = new TreeMap<String, Integer>();
    private static final Gson GSON = new Gson();

    /**
     * Increments counter for a given event
     * @param name - name of the event
     */
    public void increment(String name) {
        Integer current;
        // A missing name is first seeded with 0 and then read again, so the first increment stores
        // 1.
        while ((current = counts.get(name)) == null) {
            counts.put(name, 0);
        };
        counts.put(name, current+1);
    }

    @Override
    public String toString() {
        return toJson();
    }

    public String toJson() {
        return GSON.toJson(counts);
    }

    public int getTotal() {
        int total = 0;
        for (Integer count : counts.values()) {
            total += count;
        }
        return total;
    }
}
