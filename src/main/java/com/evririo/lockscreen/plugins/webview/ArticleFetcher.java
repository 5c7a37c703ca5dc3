/*
 * Builds and queues a request for next-article data when run. The constructor stores the method,
 * the URL and the listeners, holding the listeners weakly. run() first substitutes URL patterns
 * through ReplaceUrlHelper, then adds an ArticleRequest to the shared request queue; that request
 * later delivers the parsed List<NextArticle> to the response listener.
 */
package com.evririo.lockscreen.plugins.webview;

import com.android.volley.Response;
import com.evririo.lockscreen.plugins.utils.ReplaceUrlHelper;
import com.evririo.lockscreen.plugins.utils.UrlPatterns;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.RequestQueueHolder;

import java.lang.ref.WeakReference;
import java.util.List;

public class ArticleFetcher implements Runnable {
    private static final String TAG = ArticleFetcher.class.getCanonicalName();
    private String url;
    private int mMethod;
    /**
     * Weak references let a pending fetch avoid keeping its listeners' owner alive, so either
     * listener may already be cleared by the time run() executes.
     */
    private WeakReference<Response.Listener<List<NextArticle>>> responseListenerRef;
    private WeakReference<Response.ErrorListener> errorListenerRef;
    private ReplaceUrlHelper mReplaceUrlHelper;

    public ArticleFetcher(
            int method, String url, Response.ErrorListener errorListener,
            Response.Listener<List<NextArticle>> responseListener, int screenNumber) {
        this.url = url;
        mMethod = method;
        responseListenerRef = new WeakReference<>(responseListener);
        errorListenerRef = new WeakReference<>(errorListener);
        mReplaceUrlHelper = ReplaceUrlHelper.getInstance();
    }

    @Override
    public void run() {
        // Every pattern defined in UrlPatterns is offered for substitution in the stored URL
        // before the request is built.
        String finalUrl = mReplaceUrlHelper.replacePatterns(url, UrlPatterns.values());
        Logger.debug(TAG, "Replaced url = " + finalUrl);
        Response.ErrorListener errorListener = errorListenerRef.get();
        // If the error listener has been collected, no request is sent at all. The response
        // listener reference is passed on still weak and is checked again at delivery time.
        if (errorListener != null) {
            ArticleRequest articleRequest = new ArticleRequest(mMethod, finalUrl, errorListener,
                                                               responseListenerRef);
            RequestQueueHolder.getInstance().add(articleRequest);
        }
    }
}
