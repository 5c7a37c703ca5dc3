/*
 * Holds one widget's request settings (source URL, widget id and base index) and turns page
 * numbers into recommendation fetches through OutbrainHelper. The constructor triggers SDK
 * initialization, and results go to whichever listener was last passed to setRequestCallback;
 * until then that field is null.
 */
package com.evririo.lockscreen.plugins.rss.engine.outbrain;

import android.content.Context;

import com.fentario.OBSDK.FetchRecommendations.RecommendationRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;

import java.util.Map;

public class OutbrainDataSource {
    private String mUrl;
    private final String widgetId;
    private RecommendationsListener requestCallback;
    private int widgetIndex;

    public OutbrainDataSource(final Context context, final String url, final String widgetId,
            final int widgetIndex) {
        this.mUrl = url;
        this.widgetId = widgetId;
        this.widgetIndex = widgetIndex;
        OutbrainHelper.initialize(context);
    }

    public void requestFirstPage() {
        requestData(0);
    }

    public void requestData(final int page) {
        // The page is added to the configured base index, so base index 2 with page 3 requests
        // widget index 5.
        OutbrainHelper.fetchRecommendations(new RecommendationRequest(mUrl, widgetIndex + page, widgetId), requestCallback);
    }

    public void setRequestCallback(final RecommendationsListener requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void updateUrlFromParams(final Map<String, String> params) {
        // A missing map or missing key leaves the current URL untouched, so a later fetch still
        // uses the constructor URL.
        if (params == null || !params.containsKey("url_param")) {
            return;
        }
        mUrl = params.get("url_param");
    }

}
