/*
 * Fetches a list of Yahoo articles off the main thread and reports the outcome to a callback.
 * doInBackground passes the URL through fetchArticles to requestArticles; fetchArticles stores any
 * exception in error and then returns null. onPostExecute calls deliverArticles on the main
 * thread, which treats a null list as a failure and hands the stored exception to
 * onArticlesLoadFail. requestArticles signs the GET with OAuth through scribe, checks both the
 * HTTP status and the parsed reply, and picks an image URL for each article.
 */
package com.evririo.lockscreen.plugins.rss.engine.yahoo;

import android.os.AsyncTask;

import com.evririo.lockscreen.plugins.rss.engine.yahoo.model.Article;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.model.ImageResolution;
import com.evririo.lockscreen.plugins.rss.engine.yahoo.model.Response;
import com.evririo.lockscreen.utils.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;

public class YahooArticleLoadTask extends AsyncTask<String, Integer, ArrayList<Article>> {

    private static final String TAG = YahooArticleLoadTask.class.getSimpleName();

    /**
     * Exactly one of these methods runs per task, on the main thread, unless the callback is null.
     */
    public static interface ArticlesCallback {
        public void onArticlesLoaded(ArrayList<Article> articles);
        public void onArticlesLoadFail(Exception from);
    }

    private ArticlesCallback callback;
    /**
     * Written on the worker thread and read in onPostExecute to explain a null result.
     */
    private Exception error = null;

    public YahooArticleLoadTask(ArticlesCallback callback) {
        this.callback = callback;
    }

    protected ArrayList<Article> fetchArticles(String... params) {
        // Only the first parameter is used, as the request URL.
        String url = params[0];
        ArrayList<Article> articles = null;
        try {
            articles = requestArticles(url);
        } catch (Exception e) {
            error = e;
        }
        return articles;
    }

    protected void deliverArticles(ArrayList<Article> articles) {
        if (callback != null) {
            if (articles == null) {
                callback.onArticlesLoadFail(error);
            } else {
                callback.onArticlesLoaded(articles);
            }
        }
    }

    @Override
    protected ArrayList<Article> doInBackground(String... params) {
        return fetchArticles(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Article> articles) {
        deliverArticles(articles);
    }

    private ArrayList<Article> requestArticles(String url) throws Exception {
        ArrayList<Article> articles = new ArrayList<Article>();
        OAuthRequest request = new OAuthRequest(Verb.GET, url);
        Token emptyToken = new Token("", "");
        // scribe's Yahoo provider signs the GET before it is sent.
        new org.scribe.builder.ServiceBuilder().provider(YahooOAuthApi.class)
                .apiKey("YOUR_CONSUMER_KEY")
                .apiSecret("YOUR_CONSUMER_SECRET")
                .build()
                .signRequest(emptyToken, request);

        org.scribe.model.Response response = request.send();

        // An unsuccessful HTTP status becomes an OAuthException carrying the response message,
        // which fetchArticles catches as a failure.
        if (!response.isSuccessful()) {
            throw new OAuthException(response.getMessage());
        }

        String body = response.getBody();

        Response articlesResponse = new Gson().fromJson(body, Response.class);


        // A well-formed reply can still report an error; it is rethrown with the reply's error
        // text.
        if (articlesResponse.isSucessful()) {
            articles = articlesResponse.getArticles();
        } else {
            throw new Exception(articlesResponse.getError());
        }

        for (Article article : articles) {
            if(article.main_image != null && article.main_image.resolutions != null) {
                // Falls back to the last resolution when none is tagged "fit-width-640"
                ImageResolution desiredResolution = null;
                // For example, tags original, fit-width-640 and thumb pick the second entry; when
                // nothing matches the last entry wins, and an empty list leaves iconUrl unchanged.
                for(ImageResolution resolution : article.main_image.resolutions) {
                    desiredResolution = resolution;
                    if("fit-width-640".equalsIgnoreCase(resolution.tag)) {
                        break;
                    }
                }
                if(desiredResolution != null) {
                    article.iconUrl = desiredResolution.url;

                    Logger.debug(TAG, "YImage resolution: tag=" + desiredResolution.tag + ", width=" + desiredResolution.width +
                            ", height=" + desiredResolution.height + ", uid=" + article.uuid);
                }
            }

        }

        return articles;
    }

}
