package com.fentario.OBSDK;

import android.content.Context;

import com.fentario.OBSDK.HttpClient.HttpClientHolder;

/**
 * Work that runs off the main thread with the SDK's HTTP client.
 */
public abstract class BaseTask implements Runnable {

    protected final HttpClientHolder httpClient;

    public BaseTask(Context context) {
        httpClient = HttpClientHolder.getInstance(context);
    }

    protected abstract void doInBackground();

    @Override
    public final void run() {
        doInBackground();
    }
}
