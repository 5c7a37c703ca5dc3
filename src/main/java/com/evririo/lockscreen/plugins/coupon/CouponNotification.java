/*
 * Ties one coupon feed to a lock screen slot and tracks its display state, its running deal load
 * and its connection state. startLoading runs a DealsLoader on a shared executor and keeps the
 * returned task so isLoading can check its progress. getCount counts the feed's deals whose
 * impression has not yet started. Callers move the state through updateState, which reports
 * whether anything changed. The child provider can be swapped at any time and is asked for a view
 * on every getChild call.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.os.AsyncTask;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.IntChangeListener;
import com.evririo.lockscreen.ads.DealAd;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.PluginChildProvider;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;

import java.util.List;

final class CouponNotification implements INotification {
    
    private final CouponFeed feed;
    private final int screen;
    /**
     * Starts as NO_DEALS and changes only through updateState.
     */
    private volatile State state;
    
    /**
     * Contains active load task in case current feed is under process of
     * loading
     */
    private volatile AsyncTask<Void, Void, List<DealAd>> loadTask;
    /**
     * Starts as OK; the holder is handed out by getConnectionState for others to read and update.
     */
    private final ValueHolder<ConnectionState> connectionState = new ValueHolder<ConnectionState>(ConnectionState.OK);
    private volatile PluginChildProvider childProvider;
    
    public CouponNotification(CouponFeed feed, int screen, PluginChildProvider childProvider) {
        this.feed = feed;
        this.screen = screen;
        this.childProvider = childProvider;
        this.state = State.NO_DEALS;
    }

    public void startLoading(CouponsPlugin.FeedCallback listener, Context context) {
        // Each call replaces the stored task, so isLoading tracks only the latest load; the loader
        // reports start, result or error to the given callback.
        loadTask = ExecutorsController.INSTANCE.executeTask(new DealsLoader(context, feed, listener));
    }
    
    public boolean isLoading() {
        // False before any load has started; true while the latest task is pending or running.
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    public CouponFeed getFeed() {
        return feed;
    }

    public int getScreen() {
        return screen;
    }

    @Override
    public void setSink(IntChangeListener sink) {
        // counter indicator is not used
    }

    @Override
    public NotificationType getNotificationType() {
        return INotification.NotificationType.GLOWING;
    }

    @Override
    public int getCount() {
        // Reads the feed's current copy-on-write list, so a concurrent setDeals can't disturb the
        // loop; e.g. five deals, two already shown, gives 3.
        int count = 0;
        List<DealAd> deals = feed.getDeals();
        for (DealAd deal : deals) {
            if (!deal.isImpressionStarted()) {
                count++;
            }
        }
        return count;
    }

    public State getState() {
        return state;
    }

    public boolean updateState(final State newState) {
        // Returns true only on a real change, so callers can skip redundant refreshes when the
        // same state is set twice.
        if (!state.equals(newState)) {
            state = newState;
            return true;
        }
        return false;
    }

    public AbstractAnimatedChild getChild() {
        return childProvider.getAnimatedChild();
    }

    /**
     * Provide {@link PluginChildProvider} to be used to build corresponding
     * plugin child
     */
    public void setChildProvider(PluginChildProvider childProvider) {
        this.childProvider = childProvider;
    }
    
    @Override
    public String toString() {
        return "[" + "feed=" + feed + ", screen=" + screen + ", currentState=" + state
                + ", isLoading=" + isLoading() + "]";
    }

    public ValueHolder<ConnectionState> getConnectionState() {
        return connectionState;
    }
}
