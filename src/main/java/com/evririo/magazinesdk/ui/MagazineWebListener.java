package com.evririo.magazinesdk.ui;

import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Callbacks the chrome client forwards web view events to; startLoading is true while page
 * progress is below 100.
 */
interface MagazineWebListener {
    void setRefreshing(boolean refreshing);

    boolean createWindow(Message resultMsg);

    void onProgressChanged(boolean startLoading);

    void showCustomView(final View customView, final WebChromeClient.CustomViewCallback callback);

    void hideCustomView();

    void showFileChooser(FileChooserHolder fileChooserHolder, String acceptType);

    void setNavigationVisible(boolean visible);

    void closeWindow(final WebView window);
}
