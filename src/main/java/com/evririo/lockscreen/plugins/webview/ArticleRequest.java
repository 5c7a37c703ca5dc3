/*
 * Volley request that decodes a JSON array response body into a list of NextArticle objects with
 * Gson and hands it to a weakly held listener. Volley calls parseNetworkResponse to build the
 * result, then deliverResponse, which forwards the result to deliverEntities. Delivery is skipped
 * when the listener has already been collected.
 */
package com.evririo.lockscreen.plugins.webview;

import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evririo.lockscreen.utils.Logger;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArticleRequest extends Request {
    private static final String TAG = ArticleRequest.class.getCanonicalName();
    private WeakReference<Response.Listener<List<NextArticle>>> mListener;
    @Override
    protected void deliverResponse(Object response) {

        // Because the raw Request type is used, the parameter arrives as Object; it is the list
        // returned by parseNetworkResponse, so the cast matches.
        deliverEntities((List<NextArticle>) response);
    }
    /**
     * Creates a new request with the given method.
     *
     * @param method the request method to use
     * @param url URL to fetch the string at
     * @param errorListener Error listener
     * @param listener listener to deliver list of entities
     */
    public ArticleRequest(int method, String url, Response.ErrorListener errorListener,
            @Nullable WeakReference<Response.Listener<List<NextArticle>>> listener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<List<NextArticle>> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset is taken from the response's Content-Type header, and HttpHeaderParser
            // supplies a default when the header declares none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        }
        catch (UnsupportedEncodingException e) {
            // If the declared charset name is not supported by the platform, the bytes are decoded
            // with the platform default charset instead.
            parsed = new String(response.data);
        }
        List<NextArticle> entries = new ArrayList<>();
        // Gson reads the body as a JSON array of NextArticle. Copying into an ArrayList gives a
        // resizable list rather than the fixed-size Arrays.asList view.
        entries.addAll(Arrays.asList(new Gson().fromJson(parsed, NextArticle[].class)));
        // The response's cache headers decide how Volley caches this parsed result.
        return Response.success(entries, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverEntities(List<NextArticle> notifications) {
        // The reference is resolved once per delivery. When the listener has been collected it
        // yields null, and the parsed list is then dropped after being logged.
        Response.Listener<List<NextArticle>> listener = mListener.get();
        Logger.e(TAG, "Delivering parsed response from server. Obtained entities size = " + notifications.size());
        if (listener != null) {
            listener.onResponse(notifications);
        }
    }
}
