/*
 * Reader controller that shows one web page in the project's WebView, with navigation off and a
 * screen count of 1. getReaderLayout builds the WebView for mReaderStartUrl and attaches two
 * JavaScript bridges. The page listener sends URLs with non-web schemes to external activities.
 * Page finish and a dispatched ad trigger together fire the web ad, whichever arrives second.
 * finalizeReader tears the WebView down, after which only a new getReaderLayout call recreates it.
 */
package com.evririo.lockscreen.notifications;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.webview.JsClientEventsBridge;
import com.evririo.lockscreen.plugins.webview.JsReportingBridge;
import com.evririo.lockscreen.plugins.webview.WebAdTrigger;
import com.evririo.lockscreen.plugins.webview.WebViewListenerAdapter;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;

/**
 * Reader that shows a single web page, without navigation between pages.
 */
public class SinglePageReader extends BaseReaderController implements WebAdTrigger.TriggerHandler {

    private com.evririo.lockscreen.plugins.webview.WebView mWebView;
    /**
     * Set by the first onPageFinished and never cleared, so later triggers fire as soon as they
     * arrive.
     */
    private boolean mIsPageReady = false;
    private final Activity mActivity;

    private final NotificationDAO.Source mSource;
    private WebAdTrigger mMagazineWebAdTrigger;
    private ILockScreenPlugin mPlugin;

    /**
     * The plugin must be non-null by the time getReaderLayout runs, which reads its id for the
     * reporting bridge.
     */
    public SinglePageReader(Activity activity, ReaderCallback callback, String articleId, NotificationDAO.Source source, ILockScreenPlugin lockScreenPlugin) {
        super(activity, callback, articleId);
        mPlugin = lockScreenPlugin;
        mActivity = activity;
        mSource = source;
        setNavigationEnabled(false);
    }

    @Override
    public void requestData(int screenNumber) {
    }

    @Override
    public NotificationDAO.Source getSource() {
        return mSource;
    }

    @Override
    public ViewGroup getReaderLayout() {
        // Creates a fresh WebView on every call, built on the application context rather than the
        // activity.
        mWebView = new com.evririo.lockscreen.plugins.webview.WebView(mActivity.getApplicationContext(), mReaderStartUrl);
        mWebView.setEventsListener(mDialogListener);
        JsReportingBridge jsReportingBridge = new JsReportingBridge(mActivity, mPlugin.getPluginId());
        // The second argument is the global name the page's JavaScript uses to reach each bridge.
        mWebView.addJavascriptInterface(jsReportingBridge, "webReport");
        JsClientEventsBridge jsClientEventsBridge = new JsClientEventsBridge(mActivity, mPlugin);
        mWebView.addJavascriptInterface(jsClientEventsBridge, "StartClientEventsBridge");
        return mWebView;
    }

    @Override
    public boolean handleBackButton() {
        boolean backPressHandled;
        // Walks back through the WebView history first; only with no history left does it ask the
        // parent to hide the reader and report the press as unhandled.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            backPressHandled = true;
        } else { // request to hide the reader
            getParent().hideReader(true);
            backPressHandled = false;
        }

        return backPressHandled;
    }

    @Override
    public int getReaderScreenCount() {
        return 1;
    }

    @Override
    public void finalizeReader() {
        if (mWebView != null) {
            // Clears history and cache and blanks the page before dropping the reference;
            // pauseTimers affects every WebView in the process.
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.loadUrl("about:blank");
            mWebView.freeMemory();
            mWebView.pauseTimers();
            mWebView = null;
        }
    }

    private final WebViewListenerAdapter mDialogListener = new WebViewListenerAdapter() {
        private final String TAG = WebViewListenerAdapter.class.getSimpleName();

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            String url;
            boolean urlHandled = false;
            // Only schemes other than http, https, file and about go to external apps, for example
            // a tel: link; returning false lets the WebView load the rest itself.
            if (!URLUtil.isNetworkUrl((url = urlString.toLowerCase()))
                    && !URLUtil.isFileUrl(url)
                    && !URLUtil.isAboutUrl(url)) {
                urlHandled = startExternalActivity(urlString);
            } else {
                Logger.debug(TAG, "shouldOverrideUrlLoading: false for url:" + urlString);
            }

            return  urlHandled;
        }

        @Override
        public void onPageStarted(WebView view, String urlString, Bitmap favicon) {
            // Repeats the scheme check for loads that skip shouldOverrideUrlLoading, ignoring
            // whether an external activity was found.
            if (!URLUtil.isNetworkUrl(urlString.toLowerCase())
                    && !URLUtil.isFileUrl(urlString.toLowerCase())
                    && !URLUtil.isAboutUrl(urlString.toLowerCase())) {
                startExternalActivity(urlString);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Marks the page ready and then fires a trigger that may already be waiting.
            mIsPageReady = true;
            tryToTriggerMagazineWebAd();
        }

        /**
         * Starts an external activity for the given url if some activity can handle it.
         * @param urlString url or any command for launching activity
         * @return true if opened some external activity for this url
         */
        private boolean startExternalActivity(String urlString) {
            Uri urlAsUri = Uri.parse(urlString);
            boolean urlHandled = false;
            Intent intent = new Intent(Intent.ACTION_VIEW, urlAsUri);
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                Logger.debug(TAG, "resolveActivityForUrl: found activity to handle:" + urlString);
                // Reloads the plugin shown in the locker activity, when there is one, before
                // leaving for the external app.
                LockerActivity currentActivity = LockerActivity.getCurrentActivity();
                if (currentActivity != null) {
                    currentActivity.reloadCurrentPlugin(false);
                }
                // NEW_TASK is added before the activity is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                urlHandled = true;
            } else {
                Logger.debug(TAG, "resolveActivityForUrl: no activity to handle:" + urlString);
            }
            return urlHandled;
        }
    };

    private void tryToTriggerMagazineWebAd() {
        // Needs both a held trigger and a finished page, and fires on every call that meets both.
        if (mMagazineWebAdTrigger != null && mIsPageReady) {
            mMagazineWebAdTrigger.triggerAd(mWebView);
        }
    }

    @Override
    public void dispatchWebAdTrigger(WebAdTrigger webAdTrigger) {
        // Stores the trigger even if the page is not ready, so onPageFinished can fire it later.
        mMagazineWebAdTrigger = webAdTrigger;
        tryToTriggerMagazineWebAd();
    }

    @Override
    public boolean canHandleTrigger() {
        // Accepts triggers only when the start url is a content API url according to AppUtils.
        return AppUtils.isContentApiUrl(mReaderStartUrl);
    }
}
