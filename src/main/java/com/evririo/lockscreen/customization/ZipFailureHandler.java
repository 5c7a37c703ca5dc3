/*
 * Reacts to a server rejecting a gzip-compressed request by turning off request compression in the
 * network settings preference and reporting the failure to analytics.
 */
package com.evririo.lockscreen.customization;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Settings2;

import okhttp3.Response;

/**
 * Applies "Off gzip" to http request policy
 */
final class ZipFailureHandler implements FailureHandler {

    private static final String TAG = ZipFailureHandler.class.getSimpleName();
    private final GA analytics;
    private Settings2.Preference2<Boolean> zipRequestEnabled;

    public ZipFailureHandler(GA analytics) {
        this(analytics, Application.getInstance().getComponentProvider().networkSettings.zipRequestEnabled);
    }

    ZipFailureHandler(GA analytics, final Settings2.Preference2<Boolean> zipRequestEnabled) {
        this.analytics = analytics;
        this.zipRequestEnabled = zipRequestEnabled;
    }

    @Override
    public boolean shouldHandle(final Response response) {
        if (response != null) {
            Logger.debugFormat(TAG, "error code = %S, error message = %s", response.code(), response.message());
        }
        // Matches only status 400 with a reason phrase of exactly MALFORMED_GZIP. A null response,
        // or any other code or message, is not handled.
        final boolean shouldHandle = (response != null && response.code() == 400 && "MALFORMED_GZIP".equals(response.message()));
        Logger.debugFormat(TAG, "should handle: %s", shouldHandle);
        return shouldHandle;
    }

    @Override
    public boolean handleFailure(String url, Response response) {
        // Changes the stored preference, so compression stays off for later requests until
        // something sets it back.
        zipRequestEnabled.set(false);
        Logger.debug(TAG, "handleZipFailure() - zip request feature disabled!");
        analytics.reportConnectionFailedWithUrl("Zip error", url);
        // Always reports the failure as handled, whatever the response was.
        return true;
    }
}
