/*
 * Shows one lock-screen screen for each enabled RSS feed, with the screens kept in title order.
 * The constructor builds a FeedManager for the plugin id and registers the plugin as its listener.
 * Each feed change then calls onChange, which rebuilds mFeeds through initializeFromSettings:
 * getAllRssFeeds copies the manager's feeds, getEnabledRSS keeps the enabled ones, and the sorted
 * result replaces mFeeds under the object's lock. The screen count and screen titles are read from
 * mFeeds. Subclasses supply the main view and build or tear down their layout, which setEnabled
 * runs on the UI thread before reattaching the view.
 */
package com.evririo.lockscreen.plugins.rss;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base class for plugins that show RSS feeds.
 */
public abstract class AbstractRssPlugin extends ReaderPlugin implements IRssPlugin, FeedManager.ChangeListener {

    protected Parcelable mState;
    /**
     * Screen index i shows mFeeds.get(i). initializeFromSettings swaps in a new list rather than
     * editing this one.
     */
    protected List<RssFeed> mFeeds;

    private final int mPluginId;
    private final int mNameResourceId;
    private final int mDescriptionResourceId;
    private final Intent mSettingIntent;
    /**
     * The feed source, built for this plugin id. This plugin is registered as its listener from
     * construction on.
     */
    protected FeedManager mCachedRSS;
    /**
     * Stays false until setRestoreState is called. Subclasses read it through
     * isRestoreStateEnabled.
     */
    private boolean mIsRestoredStateEnabled = false;
    private final boolean mIsAddMoreEnabled;

    /**
     * Creates the plugin and registers it for changes of its feeds.
     */
    public AbstractRssPlugin(Context context, int id, int nameResourceId,
            int descriptionResourceId, Intent settingsIntent,
            boolean addMoreEnabled, boolean defaultEnabled, boolean isVisible) {

        super(context);

        mPluginId = id;
        mNameResourceId = nameResourceId;
        mDescriptionResourceId = descriptionResourceId;
        mSettingIntent = settingsIntent;
        mIsAddMoreEnabled = addMoreEnabled;
        // These two fields are inherited from the parent plugin class.
        mIsAllowByDefault = defaultEnabled;
        mIsVisible = isVisible;

        // Starts empty, so getScreenCount returns 0 until the first initializeFromSettings runs.
        mFeeds = new ArrayList<RssFeed>();
        mCachedRSS = new FeedManager(getContext(), mPluginId);
        // Registering here means each change reported by the manager rebuilds the screen list
        // through onChange.
        mCachedRSS.addListener(this);
    }


    @Override
    @CallSuper
    public void onExpand(SliderChild container) {
        super.onExpand(container);
        // The main layout is attached to the container each time it expands.
        ensureViewAdded();
    }

    private void ensureViewAdded() {
        // View changes must run on the Android UI thread. setEnabled also calls this after
        // rebuilding the layout, so the container shows the current view.
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAnimatedChildWithView.setView(getMainLayout());
            }
        });
    }

    /**
     * The view placed in the slider container. It is requested on the UI thread.
     */
    protected abstract View getMainLayout();

    /**
     * Runs on the UI thread when the plugin is enabled. destroyLayout runs when it is disabled.
     */
    protected abstract void initializeLayout();

    /**
     * When the user slides to the given screen, updates the screens adjacent to it.
     *
     * @param screenIndex the index of the screen slid to
     */
    @Override
    public void onSlide(int screenIndex) {
        super.onSlide(screenIndex);
        // Updates each neighbouring screen, so those screens are prepared before the user slides
        // to them.
        for (Integer index : getAdjacentScreens(screenIndex)) {
            update(index, false);
        }
    }


    @Override
    public void initializeFromSettings() {
        // The copy gives the sort a private list to work on.
        final List<RssFeed> enabledFeeds = new ArrayList<RssFeed>(getEnabledRSS(getContext()));

        // Sorts by String.compareTo on the titles, which is case-sensitive. For example, "Zoo"
        // sorts before "apple" because uppercase letters have lower code units.
        Collections.sort(enabledFeeds, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareFeeds((RssFeed) object1, (RssFeed) object2);
            }

            public int compareFeeds(RssFeed a, RssFeed b) {
                assert a != null;
                assert b != null;
                return a.getTitle().compareTo(b.getTitle());
            }
        });

        // The list is built outside the lock, and only the reference swap is guarded.
        synchronized (this) {
            mFeeds = enabledFeeds;
        }
    }

    @Override
    public INotification getNotification(int screenIndex) {
        return null;
    }

    @Override
    public void unlock(int screenIndex) {

    }

    /**
     * Returns the number of enabled feeds.
     */
    @Override
    public int getScreenCount(LockerActivity.PluginViewType viewType) {
        // Returns the same count for every view type.
        return mFeeds.size();
    }

    @Override
    public void updatePluginState() {
        super.updatePluginState();
    }


    @Override
    public String getName() {
        return getContext().getString(mNameResourceId);
    }

    public String getTitle() {
        return getContext().getString(mNameResourceId);
    }

    @Override
    public String getDescription() {
        return getContext().getString(mDescriptionResourceId);
    }

    @Override
    public int getId() {
        return mPluginId;
    }

    @Override
    public Integer getPluginIndex() {
        return mPluginId;
    }

    @Override
    public String getScreenInfo(int screenIndex) {
        // An index at or past the end of mFeeds yields null instead of a title.
        return screenIndex < mFeeds.size() ? mFeeds.get(screenIndex).getTitle() : null;
    }

    @Override
    public Intent getSettingsIntent() {
        return mSettingIntent;
    }

    @Override
    public String getScreenDescription(int screenIndex) {
        return null;
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
        // The icon is loaded by a drawable name read from a string resource. The two icon getters
        // below work the same way.
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_rss_icon));
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_rss_color));
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_icon_rss));
    }


    @Override
    public void onChange() {
        // Called by the FeedManager when feeds change, and rebuilds the sorted screen list.
        initializeFromSettings();
    }


    @Override
    public boolean isAddMoreEnabled() {
        return mIsAddMoreEnabled;
    }

    @Override
    public Collection<RssFeed> getAllRssFeeds(Context context) {
        final List<RssFeed> cachedFeeds = mCachedRSS.getFeeds();
        // A new collection is returned, left empty when the manager has no list, so callers may
        // change it without touching the manager's list.
        final Collection<RssFeed> feeds = new ArrayList<RssFeed>();
        if (cachedFeeds != null) {
            feeds.addAll(cachedFeeds);
        }
        return feeds;
    }

    /**
     * Returns the enabled feeds of this plugin.
     *
     * @param context Context
     * @return List of the enabled feeds
     */
    protected List<RssFeed> getEnabledRSS(Context context) {
        List<RssFeed> resultFeeds = new ArrayList<RssFeed>();
        Collection<RssFeed> feeds = getAllRssFeeds(context);
        // Keeps only enabled feeds, in the order getAllRssFeeds gives them.
        for (RssFeed feed : feeds) {
            if (feed.isEnabled()) {
                resultFeeds.add(feed);
            }
        }
        return resultFeeds;
    }

    @Override
    public boolean setEnabled(final boolean isEnabled) {
        // When the parent declines the change, no layout work or view attachment happens.
        if (!super.setEnabled(isEnabled)) {
            return false;
        }

        // The layout is built or destroyed on the UI thread and the view is then reattached. The
        // method returns true before this posted work runs.
        ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
            @Override
            public void run() {
                if (isEnabled) {
                    initializeLayout();
                } else {
                    destroyLayout();
                }

                ensureViewAdded();
            }
        });

        return true;
    }

    protected boolean isRestoreStateEnabled() {
        return mIsRestoredStateEnabled;
    }

    public void setRestoreState(boolean value) {
        mIsRestoredStateEnabled = value;
    }

    protected abstract void destroyLayout();

    public void onResetPluginState() {
    }

    @Override
    public List<AdTypes> getSupportedAdTypes() {
        // Two ad types are reported as supported.
        return Arrays.asList(AdTypes.YAHOO, AdTypes.FACEBOOK);
    }
}
