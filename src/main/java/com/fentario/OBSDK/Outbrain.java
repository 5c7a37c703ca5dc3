package com.fentario.OBSDK;

import android.content.Context;

import com.evririo.angrybirdsstart.R;
import com.fentario.OBSDK.Entities.AppConfig;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.FetchRecommendations.RecommendationRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationUrls;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsTaskFactory;
import com.fentario.OBSDK.HttpClient.HttpClientHolder;
import com.fentario.OBSDK.config.SdkConfig;
import com.fentario.OBSDK.tracking.RecommendationsTokenCache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's entry point: register with the partner key, then fetch recommendations for a page and
 * open them. The recommendation server and the viewability logger are the app's settings
 * (outbrain_server_url, outbrain_viewability_url).
 */
public final class Outbrain {

    static AppConfig appConfig;
    private static Context applicationContext;
    private static final RecommendationsTokenCache tokenCache = new RecommendationsTokenCache();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Outbrain() {
    }

    public static void register(Context context, String partnerKey) {
        applicationContext = context.getApplicationContext();
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.serverUrl = context.getString(R.string.outbrain_server_url);
            appConfig.viewabilityUrl = context.getString(R.string.outbrain_viewability_url);
            SdkConfig.getInstance().setSettings(appConfig);
        }
        SdkConfig.getInstance().setPartnerKey(partnerKey);
    }

    public static void setTestMode(boolean testMode) {
        checkRegistered();
        SdkConfig.getInstance().setTestMode(testMode);
    }

    /** Fetches in the background; the listener hears of the outcome on the main thread. */
    public static void fetchRecommendations(RecommendationRequest request, RecommendationsListener listener) {
        checkRegistered();
        executor.execute(RecommendationsTaskFactory.createTask(applicationContext, request, appConfig, listener, tokenCache));
    }

    /**
     * The URL to open for a clicked recommendation. A paid one opens its tracking URL, which
     * registers the click; for an organic one the click is sent to that URL in the background and
     * the original article opens.
     */
    public static String getOriginalContentURLAndRegisterClick(OBRecommendation recommendation) {
        if (recommendation.isPaid()) {
            return RecommendationUrls.urlOf(recommendation);
        }
        HttpClientHolder.getInstance(applicationContext)
                .newCall(new Request.Builder().url(RecommendationUrls.urlOf(recommendation)).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        response.body().close();
                    }
                });
        return RecommendationUrls.originalUrlOf(recommendation);
    }

    private static void checkRegistered() {
        if (appConfig == null) {
            throw new OutbrainException("Outbrain.register must be called first");
        }
    }
}
