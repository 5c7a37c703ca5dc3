package com.evririo.lockscreen.plugins.webview;

import android.os.Build;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.utils.Logger;

/**
 * The class is used to tell the Web page that something happened
 * which may break or change the user's experience,
 * so it can display an interstitial ad.
 */
public final class WebAdTrigger {
    public static final String TAG = WebAdTrigger.class.getCanonicalName();
    /**
     * Once set, later triggerAd calls do nothing, so one instance fires at most once.
     */
    private boolean triggered = false;
    /**
     * Error code used when the no-argument constructor is called.
     */
    private int errorCode = -5;

    /**
     * WebAdTrigger constructor
     *
     */
    public WebAdTrigger() {
    }

    /**
     * WebAdTrigger constructor
     *
     * @param errorCode the error code, that will be passed
     *                  to the Web page by the trigger
     */
    public WebAdTrigger(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Trigger the mechanism which displays an interstitial ad over the Web page
     * @param webView the Web page in which we need to trigger the event. If it is @null
     *                we will do nothing.
     */
    public void triggerAd(@Nullable WebView webView) {
        // No event is sent for a null view or after an earlier trigger.
        if ((webView != null) && !triggered) {
            Logger.debug(TAG, "Magazine WebAd triggered, with error code: " + errorCode);

            // Above JELLY_BEAN_MR2 the CustomEvent constructor is used. Older versions build the
            // same event with createEvent and initCustomEvent. Both pass errorCode as
            // nativeAdError in the event detail.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.loadUrl(String.format("javascript:var event = new CustomEvent(\"Start::ShowInterstitalAd\", " +
                        "{detail: {nativeAdError: %d}});document.body.dispatchEvent(event);", errorCode));
            } else {
                webView.loadUrl(String.format("javascript:var event = document.createEvent(\"CustomEvent\");" +
                        "event.initCustomEvent(\"Start::ShowInterstitalAd\", " +
                        "true, true, {nativeAdError: %d});document.body.dispatchEvent(event);", errorCode));
            }

            triggered = true;
        }
    }

    /**
     * Checks whether the ad was already triggered on the Web page
     * @return true if it was; false otherwise
     */
    public boolean isTriggered() {
        return triggered;
    }

    /**
     * Defines an interface for handling the WebAdTriggers in a Web page
     */
    public interface TriggerHandler {
        /**
         * Dispatches the received trigger
         * @param trigger the trigger which we received from the event
         */
        void dispatchWebAdTrigger(final WebAdTrigger trigger);

        /**
         * Decides whether the handler can currently handle the triggers received
         * from the Web page (or not)
         * @return true if the handler can receive and handle triggers; false otherwise
         */
        boolean canHandleTrigger();
    }
}
