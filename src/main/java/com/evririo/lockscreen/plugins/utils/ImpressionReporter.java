package com.evririo.lockscreen.plugins.utils;

import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.utils.BatchingExecutor;
import com.evririo.lockscreen.utils.BlockList;
import com.evririo.lockscreen.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reports impressions of images in plugins
 * @see #reportImpression
 */
public abstract class ImpressionReporter extends BatchingExecutor<String> {
	/**
	 * String defining the tag for logging purposes
	 */
	private static final String TAG = ImpressionReporter.class.getSimpleName();
	protected String previousKeepAlive;

	@Override
	protected void processItem(String item) {
		// Each batched item is a URL that is requested once.
		reportImpression(item);
	}

	/**
	 * @param ttl the time interval during which the batch will be collected
	 * @param size size at which next flushing will occur
	 * @param blockList block list
	 * @param logDebug true if execution need to be logged to debug
	 * @see ImpressionCache
	 * @see ImpressionQueue
	 */
	ImpressionReporter(long ttl, int size, BlockList<String> blockList, boolean logDebug) {
		super(ttl, size, blockList, logDebug);
	}

	protected void reportImpression(final String url) {
		Logger.debug(TAG, "reporting impression. url=" + url);
		try {
			final URLConnection conn = new URL(url).openConnection();
			// Connect and read each time out after 10 000 ms.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Only HTTP and HTTPS connections send a request; other schemes are opened but never
			// connected.
			if (conn instanceof HttpURLConnection) {
				final HttpURLConnection htc = (HttpURLConnection) conn;
				try {
					// getInputStream sends the request; the body is never read, and disconnect
					// runs even if it throws.
					htc.getInputStream();
				}
				finally {
					htc.disconnect();
				}
			}
		}
		catch (IOException ioe) {
			// Failures are logged at debug level and not rethrown to the executor.
			Logger.debug(TAG, "reporting impression. url=" + url, ioe);
		}
	}

	@Override
	protected boolean onFlushStart() {
		boolean result = false;
		if (ConnectionStateListener.getInstance().isNetworkAllowed()) {
			result = true;
			// Runs only when the network is allowed. The prior http.keepAlive value, possibly
			// null, is kept in previousKeepAlive.
			previousKeepAlive = System.setProperty("http.keepAlive", "true");
		}
		return result;
	}

	@Override
	protected void onFlushEnd() {
	}
}
