/*
 * Holds the eagerly created singleton impression reporter, which batches URLs with a ttl of 60 and
 * a flush size of 100, logs debug output, and uses a block list that permits every URL.
 */
package com.evririo.lockscreen.plugins.utils;

import com.evririo.lockscreen.utils.BlockList;

/**
 * Impressions are reported in batches
 */
public class ImpressionQueue extends ImpressionReporter {
	
	/**
	 * Instance
	 */
	private static ImpressionQueue instance = new ImpressionQueue();
	
	private ImpressionQueue() {
		super(60, 100, new BlockList<String>() {
			@Override
			public void remove(String item) {
				removeUrl(item);
			}
			
			@Override
			public boolean isAllowed(String item) {
				return isAllowedUrl(item);
			}
			
			@Override
			public void add(String item) {
				addUrl(item);
			}
			
			// Always true, and the add and remove hooks do nothing, so no URL is ever filtered
			// out.
			public boolean isAllowedUrl(String url) {
				return true;
			}
			
			public void addUrl(String url) {
			}
			
			public void removeUrl(String url) {
			}
		}, true);
	}
	
	/**
	 * @return a singleton instance
	 */
	public static ImpressionQueue getInstance() {
		return instance;
	}
}
