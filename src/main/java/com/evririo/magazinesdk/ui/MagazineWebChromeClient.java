package com.evririo.magazinesdk.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebChromeClient forwarding web view events to a {@link MagazineWebListener}
 */
final class MagazineWebChromeClient extends WebChromeClient {
    private Context context;
    private MagazineWebListener listener;

    public MagazineWebChromeClient(Context context, MagazineWebListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Any progress below 100 counts as still loading, and 100 means done.
        boolean loading = newProgress < 100;
        listener.onProgressChanged(loading);
    }

    @Override
    public final void onCloseWindow(WebView window) {
        listener.closeWindow(window);
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog,
                                        boolean isUserGesture, Message resultMsg) {
        // The listener's return value is passed back, deciding whether the new window is handled.
        return listener.createWindow(resultMsg);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The alert is confirmed at once and true is returned, so no dialog is shown and the page
        // script continues.
        result.confirm();
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        listener.showFileChooser(new FileChooserHolder(filePathCallback), "*/*");
        return true;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        listener.showCustomView(view, callback);
    }

    @Override
    public final void onHideCustomView() {
        listener.hideCustomView();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // A new large spinner is created on each call.
        return new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
    }
}
