package com.evririo.lockscreen.plugins.webview;

/**
 * A listener interface to the events,
 * dispatched by an instance of {@link android.webkit.WebViewClient}
 */
interface WebViewClientListener extends  FormResubmissionListener, PageFinishedListener, PageStartedListener, ReceivedErrorListener, InterceptRequestListener, UrlOverrideListener {
}
