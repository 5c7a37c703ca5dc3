/*
 * Base for feed loaders that read from one HTTP URL through the shared OkHttp client; subclasses
 * parse the stream it returns. It also holds lists of tag names for the parsers in this package to
 * use.
 */
package com.evririo.lockscreen.plugins.rss.engine;

import com.evririo.lockscreen.customization.HttpClientFactory;
import com.evririo.lockscreen.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public abstract class UrlFeed implements FeedLoader {

    /**
     * Package-visible tag names shared with the parsers in this package.
     */
    final static String[] DATE_TAGS = {"pubDate", "dc:date", "published", "updated"};
    final static String[] ENCLOSURE_TAGS = {"enclosure", "media:thumbnail"};

    protected final String url;

    protected UrlFeed(String url) {
        this.url = url;
    }

    /**
     * Returns null when the request throws IOException or when body() yields null.
     */
    protected InputStream getInputStream() {

        InputStream retval = null;

        try {
            Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

            // execute is synchronous, so this blocks the calling thread until the response
            // arrives.
            Response response = HttpClientFactory.getHttpClient().newCall(request).execute();

            if (response.body() != null) {
                // The caller owns the returned stream; closing it releases the response.
                retval = response.body().byteStream();
            }
        } catch (IOException e) {
            Logger.e(getClass().getSimpleName(), e.getMessage(), e);
        }

        return retval;
    }
}
