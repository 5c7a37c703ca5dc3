package com.evririo.lockscreen.utils;

import com.squareup.picasso.Callback;

/**
 * The class is responsible for waiting until all expected icons are successfully loaded or some loading is failed.
 * Create instance of this class and pass to image loading functions with the instance of this class, then create widgets with icons.
 * Method {@link #awaitLoaded(long)} method of instance of the class causes wait for successful loading all icons of the given pack.
 */
public final class IconLoadWaiter implements Callback {

    private static final String TAG = IconLoadWaiter.class.getSimpleName();

	private int loadedCount = 0;
	private int expectedCount = 0;
	private boolean failed = false;

	/**
	 * One onError ends any wait with false. Each onSuccess counts toward the expected total.
	 */
	public IconLoadWaiter(int expected) {
		this.expectedCount = expected;
	}

	public int addExpected(int add) {
		this.expectedCount += add;
		return expectedCount;
	}

	public synchronized boolean awaitLoaded(long timeout) {
		Logger.debug(TAG, String.format("Wait for %d icons", expectedCount - loadedCount));

		long nowTime = System.currentTimeMillis();
		final long endTime = nowTime + timeout;
		// Re-checks after every wake and recomputes the remaining time, so the total wait stays
		// within timeout. sleepTime is always positive here, so wait never gets 0. A timeout of 0
		// or less returns the current state at once.
		while(loadedCount < expectedCount && nowTime < endTime && !failed) {
			long sleepTime = endTime - nowTime;
			try {
				this.wait(sleepTime);
			} catch (InterruptedException e) {
				// An interrupt is swallowed and waiting resumes.
				e.printStackTrace();
			}
			nowTime = System.currentTimeMillis();
		}
		// True only when all expected icons loaded and none failed; an expected count of 0 returns
		// true unless failed.
		return !(loadedCount < expectedCount || failed);
	}

	@Override
    public synchronized void onError() {
		this.failed = true;
        Logger.debug(TAG, "Failed");
		this.notifyAll();
	}

	@Override
    public synchronized void onSuccess() {
		this.loadedCount++;
        Logger.debug(TAG, this.loadedCount + " Loaded");
		this.notifyAll();
	}
}
