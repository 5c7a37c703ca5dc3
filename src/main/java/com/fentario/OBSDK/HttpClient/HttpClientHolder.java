package com.fentario.OBSDK.HttpClient;

import android.content.Context;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.concurrent.TimeUnit;

/**
 * The one HTTP client of the SDK.
 */
public class HttpClientHolder {

    private static HttpClientHolder instance;

    private final OkHttpClient client;

    private HttpClientHolder() {
        client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
    }

    public static synchronized HttpClientHolder getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    public Call newCall(Request request) {
        return client.newCall(request);
    }
}
