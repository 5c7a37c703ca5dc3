/*
 * Makes one recommendations request: it builds the address with RecommendationUrlBuilder, then
 * runs a plain GET through the shared client holder. OkHttp's execute() blocks until the response
 * arrives, and an IOException passes on to the caller.
 */
package com.fentario.OBSDK.FetchRecommendations;

import android.content.Context;

import com.fentario.OBSDK.HttpClient.HttpClientHolder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class RecommendationsHttpCall {

    private final HttpClientHolder httpClient;
    private final RecommendationUrlBuilder urlBuilder;

    public RecommendationsHttpCall(HttpClientHolder httpClient, RecommendationUrlBuilder urlBuilder ) {

        this.httpClient = httpClient;
        this.urlBuilder = urlBuilder;
    }

    public Response execute(Context context, RecommendationRequest request ) throws IOException {

        String url = urlBuilder.buildUrl(context,request);
        Request httpRequest = new Request.Builder().url(url).build();
        return httpClient.newCall(httpRequest).execute();
    }
}
