package com.evririo.lockscreen.utils;

/**
 * An abstraction that limits the number of impressions usually within a time
 * frame.
 */
public interface ImpressionCap {

	/**
	 * Counts one shown impression toward the limit that isCapped checks.
	 */
	void recordImpression();

	/**
	 * Checks whether the number of impressions exceeded the limit.
	 * @return true if the impressions should not be presented anymore.
	 */
	boolean isCapped();

}
