package com.evririo.lockscreen.plugins.webview;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.webkit.WebViewClient;

/**
 * Helper class for handling of onCreateWindow method.
 * Creates webView, that handles url of create window, send it to
 * UrlReceiver and destroy itself.
 */

public class PopupWindowHandler {
    private final Context mContext;
    private android.webkit.WebView popupView;
    private UrlReceiver urlReceiver;

    /**
     * Interface, that receives url, when new WebView window requested to open
     */
    public interface UrlReceiver {
        void onUrlReceived(String url);
    }

    /**
     * Constructor
     *
     * @param context a context
     * @param receiver the receiver of the url, that will be passed from window creation statement.
     */
    public PopupWindowHandler(@NonNull Context context, UrlReceiver receiver) {
        mContext = context;
        urlReceiver = receiver;
    }

    /**
     * Inits WebView, that will handle url passed to window creation handler.
     *
     * @param message a message, that will come as answer to create window js action.
     *                It should contains a WebView Transport object.
     */
    public void handleCreateWindow(Message message) {
        // A throwaway WebView whose only job is to report the first url the new window tries to
        // load.
        popupView = new android.webkit.WebView(mContext);
        popupView.setWebViewClient(new WebViewClient() {
            boolean urlHandled = false;

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Only the first url is passed on, and the view is destroyed right after.
                // Returning true stops the popup from loading anything.
                if (!urlHandled) {
                    if (urlReceiver != null) {
                        urlReceiver.onUrlReceived(url);
                    }
                    urlHandled = true;
                    popupView.destroy();
                    popupView = null;
                }
                return true;
            }
        });

        // message.obj must be a WebViewTransport, as supplied to WebChromeClient.onCreateWindow.
        // Sending the message hands popupView to the opening page.
        android.webkit.WebView.WebViewTransport transport = (android.webkit.WebView.WebViewTransport) message.obj;
        transport.setWebView(popupView);
        message.sendToTarget();

    }
}
