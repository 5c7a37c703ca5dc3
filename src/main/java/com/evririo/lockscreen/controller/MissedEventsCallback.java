package com.evririo.lockscreen.controller;

public interface MissedEventsCallback {
	
	/**
	 * Whether the badge may be shown when the shortcut is triggered.
	 */
	boolean canShowBadge();
	
	/**
	 * Called when a shortcut was triggered but its badge may not be shown
	 * and a callback was requested.
	 */
	void onBadgeBlocked();
}
