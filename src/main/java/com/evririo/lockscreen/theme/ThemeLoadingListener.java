/*
 * Callbacks for theme loading: start, success, error and stop.
 */
package com.evririo.lockscreen.theme;

public interface ThemeLoadingListener {
	void onLoaded();
	void onError();
	void onStartLoading();
	void onStopped();
}
