/*
 * Lock-screen plugin that shows a pull-to-refresh grid of recommendations for the first configured
 * feed. initializeFromSettings builds the data source from that feed's url query parameter and
 * registers the plugin as the SDK listener. update, onRefresh and onLastItemVisible request pages,
 * and the success or failure callbacks append to the adapter and post status changes to the UI
 * handler. Tapping an item either opens a custom tab or attaches an embedded reader, which changes
 * the screen count and adjacent screens. Views exist only between initializeLayout and
 * destroyLayout, so posted UI work checks for null. Interstitial ad states add or remove a loading
 * overlay, with a delayed cleanup after the ad timeout.
 */
package com.evririo.lockscreen.plugins.rss.engine.outbrain;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.plugins.PluginMarker;
import com.evririo.lockscreen.plugins.interstitials.AdWrapper;
import com.evririo.lockscreen.plugins.rss.AbstractRssPlugin;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.ui.sliderPlugin.DotsLoadingView;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fentario.OBSDK.Entities.OBRecommendation;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class OutbrainRssPlugin extends AbstractRssPlugin implements PluginMarker, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<GridView>,
        RecommendationsListener {

    private static final String LOG_TAG = OutbrainRssPlugin.class.getName();
    private static final String TAG = OutbrainRssPlugin.class.getSimpleName();
    private ViewGroup mMainLayout;
    private View mStarterContainer;
    private View mInterstitialLoadingView;
    private OutbrainDataSource mDataSource;
    /**
     * Set only by onLastItemVisible and cleared by both SDK callbacks, so at most one next-page
     * request started by scrolling is in flight.
     */
    private final AtomicBoolean isLoading = new AtomicBoolean();
    private PullToRefreshGridView mPullRefreshGridView;
    private AnimatedImageView mAnimatedImageView;
    private View mNoConnectionView;
    /**
     * Set in attachReader and cleared in detachReader. While it is true, screen counts come from
     * the reader and no adjacent screens are reported.
     */
    private boolean mReaderAttached = false;
    /**
     * Zero-based page offset added to the widget index. It goes back to 0 on refresh and on
     * collapse.
     */
    private int mPage = 0;
    private Handler mHandler = ExecutorsController.INSTANCE.UI_THREAD;
    private OutbrainRecommendationAdapter mAdapter;
    private RssFeed mOutbrainFeed;
    /**
     * Armed by onSlide and used up by the next success or failure callback, so each slide reports
     * either one impression or one no-data event.
     */
    private boolean mReportImpression = false;
    /**
     * A single reusable instance, so removeCallbacks can cancel a pending cleanup before a new one
     * is posted.
     */
    InterstitialCleanupTask mRemoveLoadingAnimationTask = new InterstitialCleanupTask();

    /**
     * Delayed fallback that removes the overlay if the ad has not reported SHOWN or FAILED by the
     * time its timeout passes, then cancels the ad.
     */
    private class InterstitialCleanupTask implements Runnable {
        int delaySeconds;

        public void setDelaySeconds(int delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        @Override
        public void run() {
            // The overlay may already be gone through the SHOWN or FAILED path, or the layout may
            // have been destroyed.
            if(mMainLayout != null && mInterstitialLoadingView != null) {
                mMainLayout.removeView(mInterstitialLoadingView);
                mInterstitialLoadingView = null;
            }
            // Converts the stored seconds for cancelLoadingAd; for example, 5 becomes "5000".
            final String delayMillis = Long.toString(delaySeconds * 1000L);
            cancelLoadingAd(delayMillis);
        }
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final OBRecommendation recommendation = mAdapter.getRecommendation(i);
            // resolve url
            final Uri uri = Uri.parse(OutbrainHelper.getOriginalContentUrl(recommendation));

            OutbrainUrlOpener urlOpener = new OutbrainUrlOpener(getActivity());
            if (OutbrainHelper.shouldOpenInCustomTabs(recommendation)) {
                LockerActivity activity = LockerActivity.getCurrentActivity();
                if (activity != null) {
                    activity.softPause2(!activity.isPaused());
                }
                urlOpener.openItem(uri);

            } else {
                openReader(uri);
            }
        }

        // Builds an embedded reader for the feed's extracted URL and points it at the tapped
        // article, then reports the click with an empty second argument.
        private void openReader(Uri uri) {
            final BaseReaderController reader = new OutbrainReader(getActivity(),
                OutbrainRssPlugin.this,
                parseUrl(mOutbrainFeed.getURL()),
                getPluginId());

            reader.setReaderStartUrl(uri.toString());
            showReader(reader);
            final GA eventTracker = GA.getInstance(getContext());
            eventTracker.reportPluginClickWithUrl(getPluginId(), "", uri.toString());
        }
    };

    public OutbrainRssPlugin(final Context context, final int priority, final int order, final int iconId,
                             final Intent handlingIntent, final boolean defaultEnabled,
                             final boolean defaultVisible) {
        super(context, priority, order, iconId, handlingIntent, false,
                defaultEnabled, defaultVisible);
        // Created once, so it outlives any layout; initializeLayout and onExpand attach it to the
        // grid again.
        mAdapter = new OutbrainRecommendationAdapter(getContext());
    }

    @Override
    public void update(int index, boolean userUpdate) {
        // Does nothing until settings have built the data source and the layout exists.
        if (mDataSource == null || mOutbrainFeed == null || mMainLayout == null) {
            return;
        }
        final boolean isFeedExpired = System.currentTimeMillis() >= mOutbrainFeed.getNextUpdateTime();
        // Example: userUpdate false, feed not yet past its next update time, and 10 items loaded
        // makes the data fresh, so nothing is fetched. A user refresh or an empty adapter forces a
        // reload of page 0.
        final boolean isDataFresh = !userUpdate && !isFeedExpired && mAdapter.getCount() > 0;
        if (!isDataFresh) {
            //refresh requested, data is absent or expired -> request the first page again
            mPage = 0;
            mAdapter.clear();
            mDataSource.requestData(mPage);
            // Shows the progress animation; onFinishUpdating hides it again on either outcome.
            mAnimatedImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getMainLayout() {
        return mMainLayout;
    }

    @Override
    public void initializeFromSettings() {
        super.initializeFromSettings();

        // At least one feed with a URL is needed. Otherwise mDataSource stays null and update
        // returns early.
        if (mFeeds == null || mFeeds.size() == 0 || mFeeds.get(0).getURL() == null) {
            return;
        }

        mOutbrainFeed = mFeeds.get(0);
        mOutbrainFeed.setRefreshInterval(AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        mDataSource = new OutbrainDataSource(
            getContext(),
            parseUrl(mOutbrainFeed.getURL()),
            getContext().getString(R.string.outbrain_widget_id),
            getContext().getResources().getInteger(R.integer.outbrain_notification_widget_index));
        mDataSource.setRequestCallback(this);
    }

    @Override
    public void onOutbrainRecommendationsSuccess(final OBRecommendationsResponse paramOBRecommendationsResponse) {
        // Cleared first so that an empty response, routed to the failure path below, still lets
        // scrolling request another page.
        isLoading.set(false);
        List<OBRecommendation> recommendations = paramOBRecommendationsResponse.getAll();
        Logger.debug(TAG, "onOutbrainRecommendationsSuccess(): recommendations = [" + recommendations + "]");

        // A null or empty list counts as a failure, so the no-connection view appears and no-data
        // is reported instead of an impression.
        if (recommendations == null || recommendations.size() == 0) {
            IOException exception = new IOException("Failed fetch recomendation list un outbrain starter");
            onOutbrainRecommendationsFailure(exception);
            return;
        }
        mAdapter.addRecommendations(recommendations);
        // Records the fetch time on the feed, which update's expiry check later compares against.
        mOutbrainFeed.setLastUpdateTime(System.currentTimeMillis());
        onFinishUpdating(true);
        if (mReportImpression) {
            GA.getInstance(mContext).reportPluginImpression(getPluginId());
            mReportImpression = false;
        }
    }

    @Override
    public void onOutbrainRecommendationsFailure(final Exception paramException) {
        isLoading.set(false);
        Logger.debug(TAG, "onOutbrainRecommendationsFailure() called with: " + "paramException = [" + paramException + "]");
        onFinishUpdating(false);
        if (mReportImpression) {
            GA.getInstance(mContext).reportPluginNoData(getPluginId());
            mReportImpression = false;
        }
    }

    @Override
    public boolean setEnabled(boolean isEnabled) {
        if (!super.setEnabled(isEnabled)) return false;
        // Layout creation or teardown is posted to the UI thread, so it happens after this method
        // has returned true.
        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled) {
                    initializeLayout();
                } else {
                    destroyLayout();
                }
            }
        });
        return true;
    }

    @Override
    protected void initializeLayout() {
        mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.outbrain_rss_plugin_layout, null, false);
        mStarterContainer = mMainLayout.findViewById(R.id.starter_container);
        mPullRefreshGridView = (PullToRefreshGridView) mMainLayout.findViewById(R.id.feeds_recommendation_grid);
        mPullRefreshGridView.setOnRefreshListener(this);
        mPullRefreshGridView.getRefreshableView().setOnItemClickListener(mItemClickListener);
        mAnimatedImageView = (AnimatedImageView) mMainLayout.findViewById(R.id.progress_animation);
        mNoConnectionView = mMainLayout.findViewById(R.id.no_connection_view);
        mPullRefreshGridView.setOnLastItemVisibleListener(this);
        // The shared adapter may already hold items from before the layout was rebuilt.
        mPullRefreshGridView.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    @UiThread
    protected void destroyLayout() {
        // Views are set to null so that posted callbacks such as onFinishUpdating can tell the
        // layout is gone.
        mMainLayout = null;
        mStarterContainer = null;
        if (mPullRefreshGridView != null) {
            mPullRefreshGridView.getRefreshableView().setOnItemClickListener(null);
        }
        mPullRefreshGridView = null;
        mAnimatedImageView = null;
        mNoConnectionView = null;
        mAdapter.clear();
        if (mOutbrainFeed != null) {
            // Resets the feed's recorded update time along with the emptied adapter.
            mOutbrainFeed.setLastUpdateTime(0L);
        }
    }

    @Override
    public void onExpand(final SliderChild controller) {
        super.onExpand(controller);
        if (mDescriptionBlock != null) {
            mDescriptionBlock.setCurrentPage(0);
        }
        // Collapsing detaches the adapter, so expanding has to attach it again.
        mPullRefreshGridView.getRefreshableView().setAdapter(mAdapter);
    }

    @Override
    public void onCollapse(SliderChild controller) {
        // Collapse drops every loaded page, so the next update finds an empty adapter and fetches
        // page 0 again.
        mPage = 0;
        mAdapter.clear();
        mPullRefreshGridView.getRefreshableView().setAdapter(null);
        super.onCollapse(controller);
    }

    private void onFinishUpdating(final boolean success) {
        // Posted to the UI handler so the view changes run on that thread, whatever thread the SDK
        // callback arrived on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The layout may have been destroyed between the fetch and this posted runnable.
                if (mAnimatedImageView == null || mNoConnectionView == null || mPullRefreshGridView == null) {
                    return;
                }
                mAnimatedImageView.setVisibility(View.GONE);
                if (success) {
                    mNoConnectionView.setVisibility(View.GONE);
                } else {
                    mNoConnectionView.setVisibility(View.VISIBLE);
                }
                // Ends the pull-to-refresh indicator on both success and failure.
                OutbrainRssPlugin.this.mPullRefreshGridView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // userUpdate true makes the data count as stale, so page 0 is always fetched again.
        update(0, true);
    }

    private String parseUrl(final String url) {
        String result = "";
        try {
            URI uri = new URI(url);
            List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
            for (NameValuePair param : params) {
                if (param.getName().toLowerCase().equals("url")) {
                    result = param.getValue();
                    break;
                }
            }
        } catch (URISyntaxException e) {
            Logger.error(LOG_TAG, e.getMessage());
        }
        return result;
    }

    @Override
    public int getScreenCount(LockerActivity.PluginViewType pluginViewType) {
        // With a reader attached, the reader's own screen count replaces the grid's.
        if (mReader != null && mReaderAttached) {
            return mReader.getReaderScreenCount();
        } else {
            return super.getScreenCount(pluginViewType);
        }
    }

    @Override
    public boolean handleBackButton() {
        // Any existing reader takes the back press, even if it is not currently attached.
        if (mReader != null) {
            mReader.handleBackButton();
            return true;
        }
        return false;
    }

    @Override
    public void onReaderPageSelected(int position) {
        mDescriptionBlock.setCurrentPage(position);
        LockerActivity.invalidateCurrentActivity();
    }

    @Override
    protected void attachReader(View readerView) {
        // A reader can only be attached while the layout exists. The grid container is hidden and
        // the reader gets a fixed id so detachReader can find it.
        if (mMainLayout != null) {
            readerView.setId(R.id.notification_reader_layout_id);
            mStarterContainer.setVisibility(View.GONE);
            mMainLayout.addView(readerView);
            mReaderAttached = true;
        }
    }

    @Override
    protected void detachReader() {
        // Reverses attachReader: it shows the grid again, resets the description page to 0 and
        // invalidates the activity so screens are recounted.
        if(mMainLayout != null) {
            View readerView = mMainLayout.findViewById(R.id.notification_reader_layout_id);
            if (readerView != null) {
                mMainLayout.removeView(readerView);
            }
            mStarterContainer.setVisibility(View.VISIBLE);
            mReaderAttached = false;
            mDescriptionBlock.setCurrentPage(0);
            LockerActivity.invalidateCurrentActivity();
        }
    }

    @Override
    public void hideReader(final boolean notification) {
        super.hideReader(notification);
        if (notification) {
            // Closing the reader with notification true refreshes the list if its data has gone
            // stale.
            update(0, false);
        }
    }

    @Override
    public void onSlide(final int screenToSlide) {
        super.onSlide(screenToSlide);
        // Arms a one-time impression or no-data report for the next fetch result.
        mReportImpression = true;
    }

    @Override
    protected List<Integer> getAdjacentScreens(int index) {
        // While the reader is shown, no neighbouring screens are offered.
        if (mReaderAttached) {
            return Collections.emptyList();
        }
        return super.getAdjacentScreens(index);
    }

    @Override
    public void onLastItemVisible() {
        // compareAndSet lets only one scroll-triggered request run at a time. For example, mPage 0
        // becomes 1, which requests the widget index plus 1.
        if (isLoading.compareAndSet(false, true)) {
            mPage++;
            mDataSource.requestData(mPage);
        }
    }

    @Override
    public void onInterstitialStateChange(@NonNull final AdWrapper ad,
            @NonNull final AdWrapper.IInterstitialsStateListener.AdState state) {
        super.onInterstitialStateChange(ad, state);
        switch (state) {
            case STARTED:
                mHandler.removeCallbacks(mRemoveLoadingAnimationTask);
                final int delaySeconds = ad.getTimeoutSeconds();
                mRemoveLoadingAnimationTask.setDelaySeconds(delaySeconds);
                // Adds 100 ms to the ad timeout so the fallback cleanup runs just after it; for
                // example, 5 s schedules the task at 5100 ms.
                mHandler.postDelayed(mRemoveLoadingAnimationTask, delaySeconds * 1000L + 100L);
            // There is no break above, so STARTED falls through and also rebuilds the overlay.
            case ABOUT_TO_SHOW:
                //we trying to reset the view on this stage and show animation if needed
                final boolean loadingIndicatorEnabled = ad.shouldShowLoading();
                // Any earlier overlay is removed first, so at most one loading view is in the
                // layout.
                mMainLayout.removeView(mInterstitialLoadingView);
                mInterstitialLoadingView = null;
                if(loadingIndicatorEnabled) {
                    mInterstitialLoadingView = new DotsLoadingView(mContext).startAnimation();
                    mInterstitialLoadingView.setBackgroundColor(Color.WHITE);
                    mInterstitialLoadingView.setVisibility(View.VISIBLE);
                    mMainLayout.addView(mInterstitialLoadingView);
                }
                break;
            case SHOWN:
            case FAILED:
                mHandler.removeCallbacks(mRemoveLoadingAnimationTask);
                // Cancels the timeout fallback, so cancelLoadingAd is not called, and removes the
                // overlay after 300 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMainLayout.removeView(mInterstitialLoadingView);
                        mInterstitialLoadingView = null;
                    }
                }, 300L);
                break;
            default:
                break;
        }
    }
}
