/*
 * Puts an interstitial ad in front of opening a URI. openItem marks a pending open and hops to the
 * UI thread, where showInterstitial either lets the plugin skip the ad or asks
 * InterstitialsManager to run one with this object as state listener. onAdStateChange then shows
 * and hides a white loading view on the LockerActivity. It opens the URI through the superclass
 * when the ad fails, is canceled or closes, and through the plugin controller when the user leaves
 * the app. A timeout task cancels an ad stuck loading, and content API URIs carry the count of
 * opened ads.
 */
package com.evririo.lockscreen.customtabs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.interstitials.AdWrapper;
import com.evririo.lockscreen.plugins.interstitials.AdWrapper.IAdRealStateListener.AdState;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.DotsLoadingView;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Settings2.Preference2;
import com.evririo.lockscreen.utils.Settings2.Preferences;
import com.google.common.base.Supplier;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class InterstitialController extends UrlOpener implements
        AdWrapper.IAdRealStateListener{

    /**
     * The ad tracked for the loading timeout; set on LOADING and canceled by hideViewTask.
     */
    private AdWrapper adWrapper;
    protected Uri currentUri;
    protected final Application application = Application.getInstance();
    private final GA analytics = GA.getInstance(context);
    protected final Handler handler = ExecutorsController.INSTANCE.UI_THREAD;
    private final Supplier<Long> autoRunDelay = createAutoRunDelay(application);
    /**
     * Pending-open flag: openItem sets it and showInterstitial consumes it once, so only the first
     * queued show after a set opens anything.
     */
    private final AtomicBoolean shouldRunInterstitial = new AtomicBoolean(false);

    /**
     * Timeout for a stalled ad: cancels the tracked ad, then removes the loading view 300 ms later
     * if it is still attached. Posted on LOADING and removed on LOADED, LOAD_FAILED or CANCELED.
     */
    private Runnable hideViewTask = new Runnable() {
        @Override
        public void run() {
            if(adWrapper != null) {
                InterstitialsManager.getInstance(context).cancelAd(adWrapper);
            }
            final LockerActivity activity = (LockerActivity) activityRef.get();
            if (activity != null) {
                Runnable removeViewTask = new Runnable() {
                    @Override
                    public void run() {
                        // Checked because a state change may already have removed the view.
                        if(loadingView.getParent() != null) {
                            activity.removeView(loadingView);
                        }
                    }
                };
                ExecutorsController.INSTANCE.UI_THREAD.postDelayed(removeViewTask, 300);
            }
        }
    };

    /**
     * Ads opened for the current URI; reset in showInterstitial, raised on OPENED, and sent as the
     * displayedAdCount query parameter.
     */
    protected AtomicInteger displayedAdCount = new AtomicInteger(0);

    protected final Supplier<ILockScreenPlugin> pluginRef;
    protected final Supplier<Activity> activityRef;

    private final String adPlacement;
    private DotsLoadingView loadingView;

    public InterstitialController(@NonNull Context context,
                                  @NonNull Supplier<ILockScreenPlugin> pluginRef,
                                  @NonNull Supplier<Activity> activityRef,
                                  String adPlacement,
                                  boolean overrideUrlLoading) {
        super(context, overrideUrlLoading);
        this.pluginRef = pluginRef;
        this.activityRef = activityRef;
        this.adPlacement = adPlacement;
        // One loading view per controller, added to and removed from the activity as the ad state
        // changes.
        loadingView = new DotsLoadingView(context);
        loadingView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Reads a long preference by its resource key, built with the value 3_000L.
     */
    @NonNull
    public static Preference2<Long> createAutoRunDelay(@NonNull Context context) {
        return Preferences.newLongPreference(
                context,
                R.string.interstitial_no_callback_autorun_delay_key,
                3_000L
        );
    }

    @Override
    protected void onBeforeOpen(@NonNull Uri uri) {
    }

    /**
     * Reports the open to analytics under the plugin's id with the label ChromTab; nothing is
     * reported without a plugin.
     */
    @Override
    protected void onAfterOpen(@NonNull Uri uri) {
        final ILockScreenPlugin plugin = pluginRef.get();
        if(plugin != null) {
            analytics.reportPluginOpened(plugin.getPluginId(), "ChromTab");
        }
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread. Example: two
     * calls before the post runs set the flag twice, but the first show consumes it and the second
     * only overwrites currentUri and resets the count.
     */
    @Override
    public void openItem(@NonNull Uri uri) {
        this.shouldRunInterstitial.set(true);
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitial(uri);
            }
        });
    }

    @UiThread
    private void showInterstitial(@NonNull Uri uri) {
        currentUri = uri;
        displayedAdCount.set(0);

        Logger.debugFormat(TAG, "triggerInterstitialTask: shouldRunInterstitialTask=%s",
                shouldRunInterstitial.get());
        ILockScreenPlugin plugin = this.pluginRef.get();
        if(null != plugin) {
            boolean intercepted = false;
            // Consumes the flag atomically. With no plugin the flag stays set.
            if(this.shouldRunInterstitial.compareAndSet(true, false)) {
                // A skipped ad event opens the item right away
                if(!plugin.shouldSkipAdEventOnce(adPlacement)) {
                    // When this is true the URI is not opened here; the state callbacks open it
                    // later.
                    intercepted = InterstitialsManager.getInstance(context).triggerPluginEventWithListener(
                            plugin, adPlacement, this);
                }

                if(!intercepted) {
                    super.openItem(getUri());
                }
            }
        }

    }

    @Override
    public void onAdStateChange(@NonNull AdWrapper adWrapper, @NonNull AdState state) {
        Logger.debug(TAG, "onAdStateChange(" + adWrapper + ", " + state);
        LockerActivity activity = (LockerActivity) this.activityRef.get();
        switch (state) {
            // The view is added only when it is not attached, so a repeated LOADING neither stacks
            // views nor reschedules the timeout. For example, a 5-second ad timeout posts
            // hideViewTask after 5000 ms.
            case LOADING:
                if(activity != null) {
                    if(loadingView.getParent() == null){
                        activity.addView(loadingView);
                        loadingView.startAnimation();
                        this.adWrapper = adWrapper;
                        handler.postDelayed(hideViewTask, this.adWrapper.getTimeoutSeconds() * 1_000L);
                    }
                }
                break;
            // No break from here to OPENED: a failed or canceled ad opens the URI, then also
            // clears the timeout and schedules view removal as LOADED does.
            case LOAD_FAILED:
            case CANCELED:
                // Detaching the listener keeps later states of this ad from reaching the
                // controller.
                adWrapper.setAdStateListener(null);
                super.openItem(getUri());
            case LOADED:
                handler.removeCallbacks(hideViewTask);
            case OPENED:
                // Needed because LOAD_FAILED, CANCELED and LOADED fall into this case too; only a
                // real OPENED is counted.
                if (state == AdState.OPENED) {
                    displayedAdCount.incrementAndGet();
                }
                if(activity != null) {
                    ExecutorsController.INSTANCE.UI_THREAD.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    activity.removeView(loadingView);
                                }
                            }, 300);
                }
                break;
            case CLOSED:
                // Opens the URI with the final ad count once the ad is dismissed.
                super.openItem(getUri());
                adWrapper.setAdStateListener(null);
                break;
            // Opens through the activity's plugin controller instead of the superclass, then
            // clears currentUri, so getUri must not run again until showInterstitial sets it.
            case LEFT_APPLICATION:
                if(activity != null) {
                    activity.getPluginController().openUri(getUri(), true);
                }
                this.currentUri = null;
                adWrapper.setAdStateListener(null);
                break;
        }
    }

    /**
     * Requires currentUri to be set. For a content API authority it appends displayedAdCount, so
     * after two OPENED states the URI gains displayedAdCount=2. Other URIs are returned unchanged.
     */
    private Uri getUri() {
        Uri uri;
        if (AppUtils.isContentApiUrl(currentUri.getAuthority())) {
            uri = currentUri.buildUpon().appendQueryParameter("displayedAdCount", String.valueOf(displayedAdCount.get()))
                    .build();
            Logger.debug(TAG, "Magazine URL with native ad interstitial count param: " + uri.toString());
        } else {
            uri = currentUri;
        }
        return uri;
    }

    /**
     * Removes the loading view from whichever LockerActivity is current when the controller is
     * collected; this need not be the one from activityRef.
     */
    @Override
    protected void finalize() throws Throwable {
        final LockerActivity activity = LockerActivity.getCurrentActivity();
        if (null != activity) {
            activity.removeView(loadingView);
        }
        super.finalize();
    }

    /**
     * Prefers the supplier's activity and falls back to the superclass's when the supplier yields
     * null.
     */
    @Override
    @Nullable
    protected Activity getActivity() {
        return this.activityRef.get() != null ?
                this.activityRef.get() :
                super.getActivity();
    }
}
