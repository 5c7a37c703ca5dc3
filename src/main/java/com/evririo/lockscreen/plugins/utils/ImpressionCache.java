package com.evririo.lockscreen.plugins.utils;

import com.evririo.lockscreen.utils.BatchingExecutor;
import com.evririo.lockscreen.utils.ExpiringBlockList;

/**
 * Keeps impressions until network connection is available
 */
public class ImpressionCache extends ImpressionReporter {
	
	/**
	 * Instance
	 */
	private static final BatchingExecutor<String> instance = new ImpressionCache();

	private ImpressionCache() {
		// ttl is 60 * 60 * 4 = 14400, flushing at 1024 items, with an ExpiringBlockList(60) and
		// debug logging off.
		super(60 * 60 * 4, 1024, new ExpiringBlockList<String>(60), false);
	}
	
	/**
	 * @return a singleton instance
	 */
	public static BatchingExecutor<String> getInstance() {
		return instance;
	}
}
