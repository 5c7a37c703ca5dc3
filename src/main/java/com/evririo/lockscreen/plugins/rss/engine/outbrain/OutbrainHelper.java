/*
 * Static helpers around the recommendation SDK. They register the SDK once behind an atomic flag,
 * wrap the fetch and click-URL calls with debug logging, strip HTML from source names and decide
 * how an article opens. initialize also reloads a local test flag from resources on every call,
 * and shouldOpenInCustomTabs reads that flag. Until initialize has run, the flag keeps its default
 * of false.
 */
package com.evririo.lockscreen.plugins.rss.engine.outbrain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.FetchRecommendations.RecommendationRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;
import com.fentario.OBSDK.Outbrain;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutbrainHelper {

    /**
     * Taken from resources on every initialize call, and independent of the SDK's own test mode.
     * When true, shouldOpenInCustomTabs ignores the recommendation.
     */
    private static boolean testMode;
    private static final String TAG = OutbrainHelper.class.getSimpleName();

    /**
     * Flips to true once and is never reset, so registration is not retried even if the first
     * attempt threw.
     */
    private static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);

    public static String getOriginalContentUrl(@NonNull final OBRecommendation recommendation) {
        // Each call goes through the SDK's click-registering lookup, which is why
        // OutbrainNotificationItem defers this call behind a supplier.
        final String result = Outbrain.getOriginalContentURLAndRegisterClick(recommendation);
        Logger.debugFormat(TAG, "getOriginalContentURLAndRegisterClick: recommendation=[%s] result=%s",
                           recommendation.getContent(), result);
        return result;
    }

    public static void fetchRecommendations(final RecommendationRequest request,
            final RecommendationsListener requestCallback) {
        Logger.debugFormat(TAG, "fetchRecommendations: request=%s requestCallback=%s", describeRequest(request), requestCallback);
        Outbrain.fetchRecommendations(request, requestCallback);
    }

    /**
     * Null-tolerant formatter used only for logging; it yields the Guava toString form with url,
     * idx and widgetId fields.
     */
    private static String describeRequest(@Nullable final RecommendationRequest request) {
        if (request == null) {
            return "null";
        }

        return com.google.common.base.MoreObjects.toStringHelper(request)
                                        .add("url", request.getUrl())
                                        .add("idx", request.getWidgetIndex())
                                        .add("widgetId", request.getWidgetId())
                                        .toString();
    }

    /**
     * Is safe to be invoked multiple times (SDK registration will happen once).
     */
    public static void initialize(Context context) {
        // compareAndSet lets exactly one caller, across threads, run the registration block.
        if (sdkInitialized.compareAndSet(false, true)) {
            try {
                Outbrain.register(context.getApplicationContext(), context.getString(R.string.outbrain_app_key));
                // SDK test mode is always set off here, whatever the resource flag says; that flag
                // only drives the local testMode field.
                Outbrain.setTestMode(false);
            } catch (Exception ex) {
                // Registration errors are logged and swallowed, and the flag stays true, so later
                // calls skip registration.
                Logger.info(TAG, "OutbrainSdkFeedParser exception: " + ex.getMessage());
            }
        }

        // Runs on every call, not just the first, so the flag follows the resources of the latest
        // context passed in.
        testMode = context.getResources().getBoolean(R.bool.outbrain_sdk_test_mode);

        Logger.debugFormat(TAG, "initialize: isSdkInitialized=%s, testing_mode=%b", sdkInitialized, testMode);
    }

    @NonNull
    public static String getSourceText(@NonNull final OBRecommendation obRecommendation) {
        // Strips HTML from the source name; e.g. "A &amp; B" becomes "A & B".
        return Html.fromHtml(obRecommendation.getSourceName()).toString();
    }

    public static boolean shouldOpenInCustomTabs(@NonNull final OBRecommendation recommendation) {
        if (testMode) {
            // Each call draws a new random value, so two calls for the same recommendation can
            // disagree.
            return new Random().nextBoolean();
        }
        return recommendation.shouldOpenInCustomTabs();
    }
}
