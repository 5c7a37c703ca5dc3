package com.evririo.magazinesdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.evririo.magazinesdk.MagazineEventsListener;
import com.evririo.magazinesdk.interstitials.WebViewAdMediator;
import com.evririo.magazinesdk.utils.KeepClass;
import com.facebook.device.yearclass.YearClass;

import java.lang.ref.WeakReference;

/**
 * Communication bridge for magazine sdk webview content
 */
public final class MagazineSdkEventsBridge implements Handler.Callback, KeepClass {
    public static final String JAVASCRIPT_BRIDGE_NAME = "MagazineSdkEventsBridge";
    private static final int ON_CONTENT_DISPLAYED_WHAT = 1;
    private static final int ON_INIT_FEEDS_LOADED_WHAT = 2;
    private static final int TRIGGER_AD_WHAT = 3;

    private Context mContext;

    private MagazineEventsListener mMagazineEventsListener;

    private LoadingListener mWebViewMagazineListener;

    private Handler mHandler;

    /** Weakly referenced ad mediator. */
    private WeakReference<WebViewAdMediator> mWebViewAdMediator;

    /**
     * Either listener may be null; each call checks the one it uses.
     */
    public MagazineSdkEventsBridge(Context context, MagazineEventsListener magazineEventsListener,
            LoadingListener webViewMagazineListener) {
        mContext = context;
        mMagazineEventsListener = magazineEventsListener;
        mWebViewMagazineListener = webViewMagazineListener;
        // The handler runs on the main looper because JavaScript interface methods are invoked on
        // a WebView background thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Client JS code calls this method once an article was clicked.
     * @param url the url of article clicked.
     * @return true if event if consumed by developer or false otherwise
     */
    @JavascriptInterface
    public boolean onArticleClicked(String url) {
        // Runs synchronously on the JavaScript thread so its result can be returned to the page.
        if (mMagazineEventsListener != null) {
            return mMagazineEventsListener.onArticleClicked(url);
        }
        return false;
    }

    /**
     * Client JS code calls this method once data is passed to webView, it is not
     * further guaranteed that it is loaded and displayed.
     */
    @JavascriptInterface
    public void onContentDisplayed() {
        // Posted to the main thread because hideLoading and onContentDisplayed are delivered
        // there; nothing is posted when both listeners are null.
        if (mWebViewMagazineListener != null || mMagazineEventsListener != null) {
            mHandler.sendEmptyMessage(ON_CONTENT_DISPLAYED_WHAT);
        }
    }

    /**
     * JS Code calls this once it has loaded its initial feeds.
     */
    @JavascriptInterface
    public void onInitFeedsLoaded() {
        // Posted to the main thread through the handler.
        if (mMagazineEventsListener != null) {
            mHandler.sendEmptyMessage(ON_INIT_FEEDS_LOADED_WHAT);
        }
    }

    /**
     * Retrieve amount of ads displayed on current page.
     */
    @JavascriptInterface
    public int getDisplayedAds() {
        // Returns 0 when no mediator was set or it has already been garbage collected.
        if (mWebViewAdMediator != null) {
            final WebViewAdMediator webViewAdMediator = mWebViewAdMediator.get();
            if (webViewAdMediator != null) {
                return webViewAdMediator.getAdDisplayedCount();
            }
        }
        return 0;
    }

    /**
     * Returns the year class of the device.
     * @see YearClass#get(android.content.Context)
     */
    @JavascriptInterface
    public int getDeviceYearClass() {
        return YearClass.get(mContext);
    }

    /**
     * Cache reference to webview ad mediator.
     */
    public void setWebViewAdMediator(WebViewAdMediator webViewAdMediator) {
        // Held weakly so this bridge does not keep the mediator alive.
        mWebViewAdMediator = new WeakReference<>(webViewAdMediator);
    }

    /**
     * Called by JS code; does nothing.
     */
    @JavascriptInterface
    public void triggerInterstitial() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every branch returns false, so the message is reported as not handled.
        switch (msg.what) {
            case ON_CONTENT_DISPLAYED_WHAT:
                if (mWebViewMagazineListener != null) {
                    mWebViewMagazineListener.hideLoading();
                }
                if (mMagazineEventsListener != null) {
                    mMagazineEventsListener.onContentDisplayed();
                }
                return false;
            case ON_INIT_FEEDS_LOADED_WHAT:
                mMagazineEventsListener.onInitFeedsLoaded();
                return false;
            case TRIGGER_AD_WHAT:
                if (mWebViewAdMediator != null) {
                    final WebViewAdMediator webViewAdMediator = mWebViewAdMediator.get();
                    if (webViewAdMediator != null) {
                        webViewAdMediator.triggerInterstitial();
                    }
                }
                return false;
            default:
                return false;
        }
    }
}
