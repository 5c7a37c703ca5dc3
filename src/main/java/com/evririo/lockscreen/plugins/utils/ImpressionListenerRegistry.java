package com.evririo.lockscreen.plugins.utils;

import com.evririo.lockscreen.plugins.UpdateStateListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Contains listeners keyed by their type
 */
public class ImpressionListenerRegistry {
	private ConcurrentHashMap<Integer, UpdateStateListener> listeners = new ConcurrentHashMap<>();

	/**
	 * Add impression listener.
	 * @param listener to be added to the list
	 */
	public void addListener(UpdateStateListener listener) {
		if (listener != null) {
			// Keyed by type, so a second listener of the same type replaces the first.
			listeners.put(listener.getType(), listener);
		}
	}

	/**
	 * Remove impression listener.
	 * @param listener to be deleted from the list
	 */
	public void removeListener(UpdateStateListener listener) {
		if (listener != null) {
			// Removes whichever listener holds this type, even a different instance.
			listeners.remove(listener.getType());
		}
	}

	/**
	 * Notify all registered listeners about finish
	 * @param impressionId is a screen identifier
	 * @param isSuccess as true, if impression is success, otherwise false
	 */
	public void notifyOnFinish(int impressionId, boolean isSuccess) {
		// ConcurrentHashMap iteration does not throw if listeners change during notification.
		for (UpdateStateListener listener : listeners.values()) {
			listener.onFinished(impressionId, isSuccess);
		}
	}
}
