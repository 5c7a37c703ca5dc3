/*
 * Implements INetworkAsync on Volley. Each queue name gets a queue, created and started on first
 * use and kept in a map by this object. requestAsync wraps the caller's headers, body, parser and
 * listener in a VolleyRequest and tags it with a new RequestTag holding the queue name. It then
 * sets a timeout policy, enqueues the request and returns the tag. cancelRequest takes that tag
 * back, finds the queue by name and cancels every request carrying that tag object.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.interfaces.INetworkAsync;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VolleyNetwork implements INetworkAsync {

    /**
     * parseNetworkResponse runs on a Volley worker thread, and deliverResponse hands the parsed
     * value to the caller's listener.
     */
    public static class VolleyRequest<T> extends Request<T> {
        /**
         * The empty default means getHeaders and getBodyContentType see a map even when
         * requestAsync got null headers, because setHeaders is then skipped.
         */
        private Map<String, String> headers = Collections.emptyMap();
        private byte[] body = null;

        private final Parser<T> parser;
        private final Response.Listener<T> responseListener;

        /**
         * Creates a new request with the given method.
         *
         * @param method the request method to use
         * @param url URL to fetch
         * @param responseListener Listener to receive the T response
         * @param errorListener Error listener
         */
        public VolleyRequest(int method, String url, Response.Listener<T> responseListener,
                             Response.ErrorListener errorListener, Parser<T> parser) {
            super(method, url, errorListener);
            this.responseListener = responseListener;
            this.parser = parser;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        @Override
        protected Response<T> parseNetworkResponse(
                NetworkResponse response) {
            T parsedData = null;

            if (this.parser != null) {
                // With no parser, success is still delivered with null data; the cache entry comes
                // from the response headers either way.
                parsedData = this.parser.parse(response.data, response.headers);
            }
            return Response.success(
                    parsedData,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(T response) {
            this.responseListener.onResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return this.headers;
        }

        @Override
        public String getBodyContentType() {
            // A "Content-Type" entry, matched by that exact key, replaces Volley's default body
            // type.
            if(headers.containsKey("Content-Type")) {
                return headers.get("Content-Type");
            } else {
                return super.getBodyContentType();
            }
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return this.body;
        }
    }

    /**
     * A new object is made per request, and cancelAll matches tags by identity, so a tag cancels
     * only its own request.
     */
    private static final class RequestTag {
        public String queueName;
    }

    /**
     * Keyed by queueName, which may be null as a HashMap key; entries are added and never removed
     * here.
     */
    private Map<String, RequestQueue> requestQueues = new HashMap<String, RequestQueue>();
    private Context appContext;

    public VolleyNetwork(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public <T> Object requestAsync(String url, int method,
                       Map<String, String> headers, byte[] body, Listener<T> listener,
                       Parser<T> parser, int timeout, String queueName) {
        RequestQueue queue = requestQueues.get(queueName);
        if (null == queue) {
            queue = Volley.newRequestQueue(appContext);
            queue.start();
            requestQueues.put(queueName, queue);
        }

        // use a volley request to wrap this
        Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    // Every Volley failure, such as a timeout or an error status, reaches the
                    // caller as onError wrapping the VolleyError.
                    listener.onError(new SearchError(-1, 4, error));
                }
            }
        };

        Response.Listener<T> volleyRespondeListener = new Response.Listener<T>() {

            @Override
            public void onResponse(T response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        };

        VolleyRequest<T> volleyRequest = new VolleyRequest<T>(
                method, url, volleyRespondeListener,
                volleyErrorListener, parser);

        if (headers != null) {
            volleyRequest.setHeaders(headers);
        }

        if (body != null) {
            volleyRequest.setBody(body);
        }

        RequestTag requestTag = new RequestTag();
        requestTag.queueName = queueName;
        volleyRequest.setTag(requestTag);

        // Timeout in milliseconds, one retry, backoff multiplier 1. With a timeout of 5000, the
        // first attempt waits 5000 ms and the retry 10000 ms, because Volley adds timeout times
        // multiplier to the timeout.
        DefaultRetryPolicy timeoutPolicy = new DefaultRetryPolicy(timeout, 1, 1f);
        volleyRequest.setRetryPolicy(timeoutPolicy);

        queue.add(volleyRequest);

        // The tag is the caller's token for cancelRequest; it carries the queue name needed to
        // find the queue again.
        return requestTag;
    }

    @Override
    public void cancelRequest(Object requestToken) {
        // Tokens of any other type, null included, are ignored.
        if (requestToken instanceof RequestTag) {
            RequestTag requestTag = (RequestTag)requestToken;
            RequestQueue queue = requestQueues.get(requestTag.queueName);
            // The queue exists because requestAsync puts it in the map before returning any tag; a
            // cancelled request delivers neither response nor error.
            queue.cancelAll(requestTag);
        }
    }
}
