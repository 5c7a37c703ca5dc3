/*
 * Decides, after a failed server request, whether to switch the configured server URL back to the
 * app's built-in default. A BadUrlFailureCounter tracks consecutive failures and elapsed time.
 * Once both thresholds pass, the default URL is checked over the network with UrlVerifier, and if
 * it verifies, it is written as server_url through PluginPreferences. A revert that fails or is
 * skipped counts as one more failure, and a successful revert resets the counter.
 */
package com.evririo.lockscreen.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.PluginPreferences;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Objects;

import java.util.concurrent.TimeUnit;

import okhttp3.Response;

public class UrlRevertHandler implements FailureHandler {
    private static final String TAG = UrlRevertHandler.class.getSimpleName();

    private final BadUrlFailureCounter revertState;
    private final GA analytics;
    private final UrlVerifier urlVerifier;
    private final PluginPreferences params;
    private final Context mContext;

    /**
     * Production wiring. Thresholds come from the app's revert settings, and the day count is
     * converted to milliseconds for the counter. Example: 3 days becomes 259200000 ms.
     */
    public UrlRevertHandler(Context context) {
        this(context, new BadUrlFailureCounter(context,
                        Application.getInstance().getComponentProvider().urlRevertSettings.failuresThreshold.get(),
                        TimeUnit.MILLISECONDS.convert(
                                Application.getInstance().getComponentProvider().urlRevertSettings.timePeriodDays.get(), TimeUnit.DAYS)),
             GA.getInstance(context), new UrlVerifier(new RecommenderUrlValidator(),
             HttpClientFactory.getHttpClient()), CustomizationManager.getInstance(context));
    }

    UrlRevertHandler(Context context,
                     BadUrlFailureCounter replacer,
                     GA analytics,
                     UrlVerifier urlVerifier,
                     PluginPreferences params) {
        this.mContext = context;
        this.revertState = replacer;
        this.analytics = analytics;
        this.urlVerifier = urlVerifier;
        this.params = params;
    }

    @Override
    public boolean shouldHandle(Response response) {
        // Accepts every response, including null, so this handler applies to any failure it
        // receives.
        return true;
    }

    /**
     * Once the thresholds are met, revertUrl blocks on a network request, so this must be called
     * off the main thread. Returns true only when the server URL was actually changed.
     */
    @Override
    public boolean handleFailure(String url, Response response) {
        boolean reverted = false;

        if (revertState.isFailuresThresholdPassed() && revertState.isTimePeriodThresholdPassed()) {
            Logger.debug(TAG, "handle() - threshold reached - reverting the url");
            if (url != null) {
                // The threshold period is stored in milliseconds and converted back to whole days
                // for the report.
                analytics.reportFailureThreshold(revertState.getConsecutiveFailures(),
                        TimeUnit.DAYS.convert(revertState.getTimePeriodThreshold(), TimeUnit.MILLISECONDS), url);
                reverted = revertUrl(url);
                if (reverted) {
                    // The counter is cleared only after a successful revert. A failed verification
                    // keeps the count growing, so the next failure tries again.
                    reset();
                }
            } else {
                Logger.w(TAG, "handle() - can't get url to revert.");
            }
        }

        if (!reverted) {
            // Also runs when the thresholds were met but the revert failed or the URL was null.
            revertState.recordFailure();
        }

        return reverted;
    }

    private boolean revertUrl(@NonNull String currentUrl) {
        // The default URL comes from a string resource, not from stored preferences.
        final String defaultUrl = mContext.getString(R.string.config_customization_server_url_default_value);
        Logger.debugFormat(TAG, "revertUrl() - defaultUrl = %s, currentUrl = %s", defaultUrl, currentUrl);

        // Objects.equal is null-safe, so a null default string simply counts as different from the
        // current URL.
        final boolean defaultEqualsCurrent = Objects.equal(defaultUrl, currentUrl);
        final boolean currentIsDefault  = defaultEqualsCurrent;
        boolean reverted = false;
        if (!currentIsDefault) {

            UrlVerifier.VerificationResult verificationResult = urlVerifier.checkUrl(defaultUrl);
            if (verificationResult.isVerified()) {
                Logger.debug(TAG, "default url was verified, reverting to it...");
                // With the public constructor, this writes into CustomizationManager's active file
                // directly, without notifying observers.
                params.putString("server_url", defaultUrl);
            } else {
                Logger.debug(TAG, "default url was NOT verified. staying with the current one.");
                analytics.reportUrlVerifyFailed(GA.getTrimmedExceptionMessage(verificationResult.getError()),
                        true,
                        defaultUrl);
            }

            reverted = verificationResult.isVerified();
        } else {
            Logger.debug(TAG, "revertUrl() - Current url is the default one. Not reverting...");
        }

        return reverted;
    }

    public void reset() {
        revertState.reset();
        Logger.debug(TAG, "reset() - state reset");
    }
}
