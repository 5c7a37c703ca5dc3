package com.evririo.lockscreen.customization;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.Application;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class HttpClientFactory {
    private static final String TAG = HttpClientFactory.class.getSimpleName();

    private static OkHttpClient httpClient;

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            // One shared client, created on first use. Synchronized so no second client, and no
            // second Cache on the same directory, is made. The cache holds at most 52428800 bytes
            // (50 MiB).
            httpClient = new OkHttpClient.Builder()
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                    .cache(new Cache(createDefaultCacheDir(Application.getInstance()), 52428800L))
                    .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                    .build();
        }

        return httpClient;
    }

    /**
     * Returns the default cache directory.
     */
    private static File createDefaultCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cache.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cache.mkdirs();
        }
        return cache;
    }

    @NonNull
    public static RequestBody gzipRequestBody(@NonNull final RequestBody body) {
    // WARNING: This GZip implementaion is partially broken! It does not implement the 'contentLength' method
    // and return -1 ('unknown') instead. That might create problems with servers which check that
    // reported body length corresponds to the actually body length. Use it only if you are sure that
    // server can process unknown request length (i.e. uses chunking) or if you are ready to modify this class
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Closing the gzip sink is what writes the gzip trailer; without it the server
                // gets a truncated stream. The original content type is kept.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }
}
