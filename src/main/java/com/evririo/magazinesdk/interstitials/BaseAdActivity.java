/*
 * Shows a full-screen loading overlay while an interstitial for the subclass's trigger event
 * loads, and reports an ad outcome code to the inherited mMagazineWebViewContainer. onCreate asks
 * NotificationsService to show the ad for getAdTriggerEvent() and passes this activity as the
 * InterstitialManager.AdStateListener. The state callbacks then show the overlay, arm a timeout
 * and later hide the overlay again. The timeout and the hiding run as messages on mHandler.
 * mWaitForAd stops terminal states from reporting once an outcome has been sent.
 */
package com.evririo.magazinesdk.interstitials;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.evririo.magazinesdk.BaseActivity;
import com.evririo.magazinesdk.notifications.NotificationsService;
import com.evririo.magazinesdk.ui.DotsLoadingView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAdActivity extends BaseActivity
        implements Handler.Callback, InterstitialManager.AdStateListener, WebViewAdMediator {
    private static final int DISCARD_AD_LOADING_WHAT = 1;
    private static final int HIDE_AD_LOADING_ANIMATION_WHAT = 2;
    /**
     * Counts DISPLAYED states seen by this activity; once it is non-zero, later terminal states
     * report nothing.
     */
    private AtomicInteger mDisplayedAdCount = new AtomicInteger(0);
    /**
     * True until an outcome has been passed to onAdResult; terminal states report only while it is
     * set.
     */
    private boolean mWaitForAd = true;
    /**
     * Entry from the latest STARTED state, held weakly so this activity does not keep it
     * reachable; cancelCurrentAd reads it.
     */
    private WeakReference<InterstitialEntry> mAdWeakReference;
    private Handler mHandler;
    /**
     * Created in initializeView; onResume, onPause and the state callback all dereference it.
     */
    public DotsLoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is this activity, so DISCARD_AD_LOADING_WHAT and
        // HIDE_AD_LOADING_ANIMATION_WHAT arrive in handleMessage.
        mHandler = new Handler(this);

        mMagazineWebViewContainer.setWebViewAdMediator(this);

        String event = getAdTriggerEvent();
        // A null event skips the request and leaves mWaitForAd set; only a false return from
        // showInterstitial reports -5 right away.
        if (event != null
                && !NotificationsService.showInterstitial(event, this)) {
            // no interstitial is configured for this event
            mMagazineWebViewContainer.onAdResult(-5);
            mWaitForAd = false;
        }
    }

    @Override
    protected View initializeView() {
        View view = super.initializeView();
        // The overlay is added after the parent view so it draws on top of it; it starts GONE and
        // only a STARTED state makes it visible.
        FrameLayout frameLayout = new FrameLayout(this);
        mLoadingView = new DotsLoadingView(this);
        mLoadingView.setBackgroundColor(Color.WHITE);
        mLoadingView.setVisibility(View.GONE);
        frameLayout.addView(view);
        frameLayout.addView(mLoadingView);
        return frameLayout;
    }

    /**
     * The subclass supplies the event passed to NotificationsService in onCreate; returning null
     * requests no ad at start.
     */
    protected abstract String getAdTriggerEvent();

    @Override
    public void onInterstitialStateChange(@NonNull InterstitialEntry entry, @NonNull InterstitialManager.AdState state) {
        int errorCode;
        switch (state) {
            case STARTED:
                mLoadingView.setVisibility(View.VISIBLE);
                mAdWeakReference = new WeakReference<>(entry);
                // Both pending messages are cleared first, so a new STARTED restarts the timeout
                // and a hide still scheduled for an earlier ad cannot hide this overlay.
                mHandler.removeMessages(DISCARD_AD_LOADING_WHAT);
                mHandler.removeMessages(HIDE_AD_LOADING_ANIMATION_WHAT);
                // The wait is in seconds: a loadingWaitTime of 0 or less falls back to 5, giving
                // 5000 ms; a loadingWaitTime of 8 gives 8000 ms before handleMessage discards the
                // ad.
                long wait = 5;
                if (entry.loadingWaitTime > 0) {
                    wait = entry.loadingWaitTime;
                }
                mHandler.sendEmptyMessageDelayed(DISCARD_AD_LOADING_WHAT, wait * 1000L);
                break;
            case DISPLAYED:
                // There is no break: DISPLAYED counts the impression and then shares the hiding
                // path with the other end states.
                mDisplayedAdCount.incrementAndGet();
            case FINISHED:
            case NOT_READY:
            case FAILED:
                mHandler.removeMessages(DISCARD_AD_LOADING_WHAT);
                mHandler.removeMessages(HIDE_AD_LOADING_ANIMATION_WHAT);
                // The overlay goes away 400 ms later rather than at once; the pending timeout was
                // cancelled just above, so it cannot fire.
                mHandler.sendEmptyMessageDelayed(HIDE_AD_LOADING_ANIMATION_WHAT, 400);
                // After a DISPLAYED the count is already at least 1, so only a FINISHED, NOT_READY
                // or FAILED state before any display passes entry.errorCode on; for example, a
                // FAILED load with code 3 sends 3.
                if (mWaitForAd && getAdDisplayedCount() <= 0) {
                    errorCode = entry.errorCode;
                    mMagazineWebViewContainer.onAdResult(errorCode);
                    mWaitForAd = false;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation starts on each resume and is cancelled in onPause, so it runs only while
        // the activity is in the foreground.
        mLoadingView.startAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLoadingView.radiusAnimator.cancel();
        // Only when the activity is going away: the current ad is passed to cancelCurrentAd and
        // the timeout is removed, so it cannot report -5 for a finished activity.
        if (isFinishing()) {
            cancelCurrentAd();
            mHandler.removeMessages(DISCARD_AD_LOADING_WHAT);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs the same cancellation when the user navigates away; pending handler messages are
        // left in place.
        cancelCurrentAd();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The ad took longer than the wait: hide the view, hand the entry back, and report -5.
            // mWaitForAd is then cleared so no later outcome is reported.
            case DISCARD_AD_LOADING_WHAT:
                mLoadingView.setVisibility(View.GONE);
                cancelCurrentAd();
                mMagazineWebViewContainer.onAdResult(-5);
                mWaitForAd = false;
                return true;
            case HIDE_AD_LOADING_ANIMATION_WHAT:
                mLoadingView.setVisibility(View.GONE);
                return true;
        }
        // Unknown message codes return false, so the Handler does not treat them as consumed.
        return false;
    }

    /**
     * Does nothing if no STARTED state has been seen or if the entry has been collected; otherwise
     * it passes the entry to NotificationsService.requestInterstitial.
     */
    private void cancelCurrentAd() {
        if (mAdWeakReference != null) {
            InterstitialEntry entry = mAdWeakReference.get();
            if (entry != null) {
                NotificationsService.requestInterstitial(entry);
            }
        }
    }

    @Override
    public void triggerInterstitial() {
        // The return value is ignored, so unlike onCreate nothing is reported when
        // showInterstitial returns false; state callbacks still reach this listener.
        NotificationsService.showInterstitial("MAGAZINE_JS_TRIGGER", this);
    }

    @Override
    public int getAdDisplayedCount() {
        // Also read by the check in onInterstitialStateChange that decides whether an outcome is
        // reported.
        return mDisplayedAdCount.get();
    }
}
