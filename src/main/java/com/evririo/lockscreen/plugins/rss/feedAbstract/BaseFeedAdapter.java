package com.evririo.lockscreen.plugins.rss.feedAbstract;

import android.widget.BaseAdapter;

/**
 * Adds queries over item creation times to BaseAdapter. countNewerThan and getLatestTime are what
 * subclasses must supply.
 */
public abstract class BaseFeedAdapter extends BaseAdapter
{
	protected int mWidth = 0;
	protected int mHeight = 0;

    /**
     * Does nothing by default.
     */
    public void reset() {
    	
    }
	
    /**
     * return count of items newer than the given time
     */
	public abstract int countNewerThan(long time);

    /**
     * return the time of the newest item
     */
    public abstract long getLatestTime();
}
