package com.evririo.lockscreen.plugins.rss;

public interface ChangeListener {

	void onChange(boolean isLoaded);
}
