package com.evririo.lockscreen.utils;

import android.support.annotation.Nullable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Records the number of impressions since the last.
 * The count of impressions is cleared on timeout.
 * <p>
 * Intended usage:
 * <pre>
 *     public static RollingWindowCap create(...){
 *         RollingWindowCap impressionCap = new RollingWindowCap(...) {
 *
 *             protected int getImpressionCount() {
 *                 return ...;
 *             }
 *
 *             protected void setImpressionCount(int count) {
 *                 ...
 *             }
 *
 *             protected Date getLastImpression() {
 *                 return ...;
 *             }
 *
 *             protected void setLastImpression(Date date) {
 *                 ...
 *             }
 *         };
 *     }
 * </pre>
 */
public abstract class RollingWindowCap implements ImpressionCap {

	/**
	 * The window runs from the last impression, so each impression extends it. With max 3 and one
	 * hour, impressions at 0, 50 and 100 minutes all count, and the cap holds until minute 160.
	 */
	private final int maxImpressions;
	private final long windowMillis;

	protected abstract int getImpressionCount();

	protected abstract void setImpressionCount(int impressionCount);

	@Nullable
	protected abstract Date getLastImpression();

	protected abstract void setLastImpression(@Nullable Date lastImpression);

	/**
	 * Creates a cap that limits the number of impressions to the specified number.
	 *
	 * @param defaultMaxImpressions maximum number of impressions count
	 * @param window count part of the rolling time window the impressions are capped for
	 * @param windowUnit time unit part of the rolling time window the impressions are capped for
	 */
	public RollingWindowCap(int defaultMaxImpressions, long window, TimeUnit windowUnit) {
		maxImpressions = defaultMaxImpressions;
		// For example, 2 HOURS gives 7,200,000 ms.
		this.windowMillis = windowUnit.toMillis(window);
	}

	/**
	 * Record an impression.
	 */
	@Override
	public void recordImpression() {
		// Resetting first makes an expired count restart at 1 instead of adding to the old total.
		resetIfExpired();
		setImpressionCount(getImpressionCount() + 1);
		setLastImpression(new Date(now()));
	}

	/**
	 * Checks whether the number of impressions exceeded the limit.
	 * @return true if the impressions should not be presented anymore.
	 */
	@Override
	public boolean isCapped() {
		resetIfExpired();
		final int maxImpressions = getMaxImpressions();
		// A max of 0 or less means no cap. With max 3, the check after the third impression is
		// capped.
		return maxImpressions > 0 && getImpressionCount() >= maxImpressions;
	}

	/**
	 * Check the expiration.
	 * If the impressions are occurred {@link #windowMillis} ago
	 * then reset count of impressions to 0.
	 * All the impressions occurred in future {@link #now()} are also reset.
	 */
	private void resetIfExpired() {
		final Date lastImpression = getLastImpression();
		if (lastImpression == null) {
			return;
		}
		final long lastImpressionTime = lastImpression.getTime();
		final long timeFromLastImpression = now() - lastImpressionTime;
		// A negative gap means the stored time is later than now, as after a clock change. It is
		// treated as expired so the count cannot stay stuck.
		if (timeFromLastImpression >= windowMillis || timeFromLastImpression < 0) {
			setLastImpression(null);
			setImpressionCount(0);
		}
	}

	/**
	 * All expiry arithmetic uses this clock; subclasses may override it.
	 */
	protected long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns the maximum number of allowed impressions.
	 * @return max impressions count
	 */
	private int getMaxImpressions() {
		return maxImpressions;
	}

}
