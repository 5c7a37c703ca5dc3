package com.evririo.magazinesdk.utils;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the SDK, for sync, reporting and notification images.
 */
public final class HttpClient2 {
    private static OkHttpClient client;

    private HttpClient2() {
    }

    public static synchronized OkHttpClient getInstance(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
