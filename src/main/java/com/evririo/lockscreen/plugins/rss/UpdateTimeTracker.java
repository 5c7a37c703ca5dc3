/*
 * Records one timestamp per URL in a process-wide singleton. The concurrent map lets threads call
 * putTime at the same time. A later call for the same URL replaces the earlier time.
 */
package com.evririo.lockscreen.plugins.rss;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateTimeTracker {

    private static final UpdateTimeTracker instance = new UpdateTimeTracker();

	private final Map<String, Long> timestamps = new ConcurrentHashMap<String, Long>();

	private UpdateTimeTracker() {
		// private to keep this a singleton
	}

	public static UpdateTimeTracker getInstance() {
		return instance;
	}

	public void putTime(String url, long time) {
		timestamps.put(url, time);
	}


}
