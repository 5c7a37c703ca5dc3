/*
 * WebViewClient that keeps URLs with web, file or about schemes inside the WebView and hands all
 * others to an external app. It reports loading and error state back to the MagazineWebListener
 * and injects a JavaScript interstitial event into the page. The event needs three things: an ad
 * result stored by WebViewLayout.onAdResult, a trigger still pending, and a page finished without
 * error. Whichever of onAdResult and onPageFinished comes last sends it.
 */
package com.evririo.magazinesdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evririo.magazinesdk.R;
import com.evririo.magazinesdk.utils.Logger;

class MagazineWebViewClient extends WebViewClient {
    private static final String LOG_TAG = MagazineWebViewClient.class.getCanonicalName();

    private MagazineWebListener callback;

    /**
     * Cleared on each new navigation or reload and set only by main-frame errors; it decides
     * whether onPageFinished shows the error view and whether the page counts as finished.
     */
    boolean hasError = false;
    private boolean pageFinished = false;
    private Context context;

    /**
     * One-shot: cleared after the event is sent and never set again, so each client sends the
     * event at most once.
     */
    boolean triggerPending = true;
    boolean adErrorReceived = false;
    int adErrorCode = -5;

    public MagazineWebViewClient(MagazineWebListener callback, Context appContext) {
        this.callback = callback;
        context = appContext;
    }


    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        hasError = false;
        boolean res = true;

        // Lower-casing lets upper-case schemes such as HTTPS match. A mailto: link, for example,
        // is handed out and true is returned, so the WebView skips it whether or not an app was
        // found.
        if (!URLUtil.isNetworkUrl(url.toLowerCase())
                && !URLUtil.isFileUrl(url.toLowerCase())
                && !URLUtil.isAboutUrl(url.toLowerCase())) {
            openExternalUrl(url);
        } else {
            res = false;
            Logger.info(LOG_TAG, "shouldOverrideUrlLoading: " + res + " for url:" + url);
        }

        return res;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        callback.onProgressChanged(true);
        // Repeats the scheme check for loads that reach page start without passing
        // shouldOverrideUrlLoading; here the WebView still goes on with its own load.
        if (!URLUtil.isNetworkUrl(url.toLowerCase())
                && !URLUtil.isFileUrl(url.toLowerCase())
                && !URLUtil.isAboutUrl(url.toLowerCase())) {
            openExternalUrl(url);
        }

        pageFinished = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        callback.onProgressChanged(false);
        // Shows the error view exactly when this load recorded a main-frame error.
        callback.setNavigationVisible(this.hasError);
        if (!hasError)
            pageFinished = true;
        sendInterstitialTrigger(view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hasError = true;
        callback.setNavigationVisible(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
        if (request.isForMainFrame()) {
            // Only main-frame failures reach the older handler, so a broken subresource does not
            // replace the page with the error view.
            onReceivedError(view, rerror.getErrorCode(), rerror.getDescription().toString(), request.getUrl().toString());
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Always posts the form data again without asking the user.
        resend.sendToTarget();
    }


    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // A history change that is not a reload lets WebViewLayout load its queued pendingUrl.
        callback.setRefreshing(isReload);
    }


    private boolean openExternalUrl(String url) {
        boolean handled = true;

        Uri urlMeta = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, urlMeta);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With component and selector cleared, the intent can resolve only through activities
        // whose filters accept browsable views of this URI; FLAG_ACTIVITY_NEW_TASK is needed
        // because the context is the application context rather than an activity.
        intent.setComponent(null);
        intent.setSelector(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            Logger.info(LOG_TAG, "resolveActivityForUrl: found activity to handle:" + url);

            context.startActivity(intent);
        } else {
            handled = false;
            Toast.makeText(context, R.string.mz_sdk_app_not_installed, Toast.LENGTH_SHORT).show();
            Logger.info(LOG_TAG, "resolveActivityForUrl: no activity to handle:" + url);
        }

        return handled;
    }

    public final void sendInterstitialTrigger(WebView view) {
        if (adErrorReceived && triggerPending && pageFinished) {
            Logger.debug("MzSdk:Interstitial", "Trigger were send to the Magazine Web App, with error code: " + adErrorCode);
            if (Build.VERSION.SDK_INT > 18) {
                // The CustomEvent constructor is used above API 18, while older WebViews get
                // document.createEvent with initCustomEvent; %d inserts the stored error code into
                // nativeAdError.
                view.loadUrl(String.format("javascript:var event = new CustomEvent(\"SDK::ShowInterstitalAd\", {detail: {nativeAdError: %d}});document.body.dispatchEvent(event);", adErrorCode));
            } else {
                view.loadUrl(String.format("javascript:var event = document.createEvent(\"CustomEvent\");event.initCustomEvent(\"SDK::ShowInterstitalAd\", true, true, {nativeAdError: %d});document.body.dispatchEvent(event);", adErrorCode));
            }
            triggerPending = false;
        }
    }
}
