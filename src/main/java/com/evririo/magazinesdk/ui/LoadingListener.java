package com.evririo.magazinesdk.ui;

/**
 * Callback to hide the loading indicator from outside of the WebViewClient scope.
 */
public interface LoadingListener {

    /**
     * Hides the loading indicator.
     */
    void hideLoading();

}
