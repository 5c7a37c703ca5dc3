/*
 * Creates a new RecommendationsTask on every call and passes the arguments through unchanged, so
 * no task is reused between calls.
 */
package com.fentario.OBSDK.FetchRecommendations;

import android.content.Context;

import com.fentario.OBSDK.Entities.AppConfig;
import com.fentario.OBSDK.tracking.RecommendationsTokenCache;

public class RecommendationsTaskFactory {

    public static RecommendationsTask createTask(Context context, RecommendationRequest request, AppConfig appConfig, RecommendationsListener listener, RecommendationsTokenCache dataBus) {

        RecommendationsTask task = new RecommendationsTask(context, request,  appConfig, listener, dataBus);
        return task;
    }
}
