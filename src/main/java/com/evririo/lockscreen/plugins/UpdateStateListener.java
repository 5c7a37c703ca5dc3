package com.evririo.lockscreen.plugins;

/**
 * Interface allowing to track the state of update in the plugin
 *
 */
public interface UpdateStateListener {
	public int getType();
	
	/**
	 * Called when an update ends, with a count and a boolean outcome.
	 */
	public void onFinished(int count, boolean result);
}
