/*
 * Supplies empty bodies for the callbacks of both the chrome and client web view listener
 * interfaces, so a subclass overrides only the callbacks it handles and inherits no-op behaviour
 * for the rest. Methods that return a value give a neutral answer: null for a response or view,
 * false for a boolean decision.
 */
package com.evririo.lockscreen.plugins.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * Empty default implementation of both web view listener interfaces.
 */
public abstract class WebViewListenerAdapter implements WebViewChromeListener, WebViewClientListener {
    /**
     * Gives no response of its own; a subclass returns a WebResourceResponse only for requests it
     * wants to answer itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(android.webkit.WebView webView, WebResourceRequest request) {
        return null;
    }

    @Override
    public void onProgressChanged(android.webkit.WebView webView, int newProgress) {

    }

    @Override
    public void onPageFinished(android.webkit.WebView view, String url) {

    }

    /**
     * Returns false, so the listener does not claim the URL as handled, as with the platform
     * WebViewClient method of the same name.
     */
    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {

    }

    /**
     * Returns false, so the alert is not reported as handled by the listener.
     */
    @Override
    public boolean onJsAlert(android.webkit.WebView webView, String url, String message, JsResult jsResult) {
        return false;
    }

    /**
     * The three openFileChooser overloads differ only in their arguments, and each ignores the
     * callback it is given.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * Returns false, so no new window is reported as created and resultMsg is left unused.
     */
    @Override
    public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    @Override
    public void onCloseWindow(android.webkit.WebView window) {

    }
}
