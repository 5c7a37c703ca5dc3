package com.evririo.lockscreen.plugins.rss.engine.wibbitz;

import android.os.AsyncTask;

import com.evririo.lockscreen.customization.HttpClientFactory;
import com.google.gson.Gson;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the Wibbitz play list from the URL given to execute and reports it on the UI thread.
 */
public class WibbitzArticlesLoadTask extends AsyncTask<String, Void, ApiResponse> {

    public interface ArticlesLoadListener {
        void onArticlesLoaded(ApiResponse apiResponse);

        void onArticlesLoadFail(Exception ex);
    }

    private final ArticlesLoadListener listener;
    private Exception error;

    public WibbitzArticlesLoadTask(final ArticlesLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected ApiResponse doInBackground(final String... params) {
        try {
            final Request request = new Request.Builder().url(params[0]).get().build();
            final Response response = HttpClientFactory.getHttpClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new Exception("HTTP " + response.code());
                }
                return new Gson().fromJson(response.body().charStream(), ApiResponse.class);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(final ApiResponse apiResponse) {
        if (apiResponse == null) {
            listener.onArticlesLoadFail(error != null ? error : new Exception("empty response"));
        } else {
            listener.onArticlesLoaded(apiResponse);
        }
    }
}
