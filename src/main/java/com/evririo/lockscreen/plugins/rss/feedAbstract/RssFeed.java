/*
 * Represents one RSS source. It is either read from another installed package's named string and
 * drawable resources, or built from explicit fields. Loading runs through an RssFeedUpdater
 * created in init. load and startUpdate claim the atomic loading flag first, so only one refresh
 * per feed runs at a time. The updater callback stores the articles, sets the connection state,
 * builds an adapter, clears the flag, notifies the change listener and counts down the latch given
 * to load, which FeedUpdater waits on. FeedDisplayOptions are stamped onto each stored article and
 * decide what a click opens.
 */
package com.evririo.lockscreen.plugins.rss.feedAbstract;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.EnrichedInformation;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.plugins.rss.ChangeListener;
import com.evririo.lockscreen.plugins.rss.UpdateTimeTracker;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;
import com.evririo.lockscreen.plugins.rss.serverRSS.RssFeedUpdater;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;
import com.google.common.base.Strings;
import com.brilerex.plugin.MainWebViewActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * RSS feed representation
 */
public class RssFeed implements Comparable {

    private static final String TAG = RssFeed.class.getSimpleName();

    /**
     * Immutable presentation settings for one feed. equals and hashCode cover all four fields, and
     * RssFeed.equals relies on them.
     */
    public static class FeedDisplayOptions {
        public final boolean isDisplayDate;
        public final boolean isReportImpressions;
        public final String promotionUrl;
        public final String promotionPackage;

        public FeedDisplayOptions(boolean isDisplayDate, boolean isReportImpressions, String promotionUrl, String promotionPackage) {
            this.isDisplayDate = isDisplayDate;
            this.isReportImpressions = isReportImpressions;
            this.promotionUrl = promotionUrl;
            this.promotionPackage = promotionPackage;
        }

        @Override
        public String toString() {
            return "[isDisplayDate=" + isDisplayDate + ", isReportImpressions=" + isReportImpressions + ", promotionUrl=" +
                    promotionUrl + ", promotionPackage=" + promotionPackage + "]";
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
            result = prime * result + (isDisplayDate ? 1231 : 1237);
            result = prime * result + (isReportImpressions ? 1231 : 1237);
            result = prime * result + ((promotionPackage == null) ? 0 : promotionPackage.hashCode());
            result = prime * result + ((promotionUrl == null) ? 0 : promotionUrl.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof FeedDisplayOptions))
                return false;
            FeedDisplayOptions other = (FeedDisplayOptions) obj;
            if (isDisplayDate != other.isDisplayDate)
                return false;
            if (isReportImpressions != other.isReportImpressions)
                return false;
            if (promotionPackage == null) {
                if (other.promotionPackage != null)
                    return false;
            } else if (!promotionPackage.equals(other.promotionPackage))
                return false;
            if (promotionUrl == null) {
                if (other.promotionUrl != null)
                    return false;
            } else if (!promotionUrl.equals(other.promotionUrl))
                return false;
            return true;
        }

        /**
         * With a promotion package, the choice is the package's launch intent when getLaunchIntent
         * returns one, then a browsable VIEW of promotionUrl, then the package's market intent.
         * Without a package, the choice is a VIEW of promotionUrl, or failing that the article's
         * click URL passed through MainWebViewActivity.createLaunchIntent. Example: package set,
         * launch intent null, URL empty gives the market intent. selectedArticle is read only in
         * the last branch.
         */
        public Intent buildClickIntent(FeedArticle selectedArticle, Context context) {
            Intent clickIntent;
            if (!Strings.isNullOrEmpty(promotionPackage)) {
                clickIntent = AppUtils.getLaunchIntent(context, promotionPackage);
                if (clickIntent == null) {
                    if (!Strings.isNullOrEmpty(promotionUrl)) {
                        clickIntent = new Intent(Intent.ACTION_VIEW);
                        clickIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        clickIntent.setData(Uri.parse(promotionUrl));
                    } else {
                        clickIntent = AppUtils.getMarketIntent(context, promotionPackage);
                    }
                }
            }
            else {
                clickIntent = new Intent(Intent.ACTION_VIEW);
                clickIntent.addCategory(Intent.CATEGORY_BROWSABLE);

                if (!Strings.isNullOrEmpty(promotionUrl)) {
                    clickIntent.setData(Uri.parse(promotionUrl));
                }
                else {
                    clickIntent.setData(Uri.parse(selectedArticle.getClickUrl()));
                    MainWebViewActivity.createLaunchIntent(clickIntent, true, context);
                }
            }

            // setFlags replaces any flags the helpers set, leaving only NEW_TASK, which Android
            // requires when starting an activity from a non-activity context.
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            return clickIntent;
        }
    }
    
    /**
     * Used by the package-resource constructor: show dates, no impression reporting and no
     * promotion package or URL.
     */
    private static final FeedDisplayOptions defaultOptions = new FeedDisplayOptions(true, false, null, null);
    
    static int instanceCounter = 0;
    
    /**
     * Orders feeds by package name. An argument that is not an RssFeed throws ClassCastException
     * from the cast.
     */
    @Override
    public int compareTo(Object another) {
        return compareByPackage((RssFeed) another);
    }
    
    protected String mUrl = null;
    protected String mTitle;
    protected String mDescription;
    protected boolean mIsLoaded = false;
    protected Drawable mIcon;
    protected String mIconUrl;
    protected String mPackageName;
    private boolean mIsEnabled;
    private boolean enabledInSettings;
    private boolean visibleInSettings;
    private final FeedDisplayOptions displayOptions;
    private final String shareUrl;
    private List<FeedArticle> articles;
    /**
     * Claimed with compareAndSet(false, true) in load and startUpdate and cleared in finishLoad,
     * so a second request while a refresh runs starts nothing.
     */
    protected AtomicBoolean loading = new AtomicBoolean(false);
    protected long lastUpdateTime = 0;
    /**
     * Holds the latch from the load call that started the current refresh. finishLoad counts it
     * down once and then nulls it.
     */
    private CountDownLatch loadLatch;

    private RssFeedUpdater feedLoader;

    private BaseFeedAdapter adapter = null;
    private ChangeListener changeListener = null;

    private String sourceTag = "";
    
    /**
     * Starts as OK. Each updater callback sets it, and FeedUpdater reads it after its latch opens.
     */
    private final ValueHolder<ConnectionState> connectionState = new ValueHolder<ConnectionState>(ConnectionState.OK); 
    
    private EnrichedInformation  enrichedData = null;

    protected int mPluginId;

    protected final boolean isAvailable;

    /** Minimal refresh interval (5 minutes in milliseconds) */
    private long refreshInterval = 5 * 60 * 1000;

    private Bitmap iconBitmap;
    /** Strong reference to the pending icon target, which Picasso holds only weakly. */
    private Target iconTarget;
    private long loadTime = 0;

    protected Context appContext;
    
    
    /**
     * Resources are found by name, and getIdentifier returns 0 for a missing one. Any exception
     * leaves mIsLoaded false and skips init, so feedLoader stays null. displayOptions and shareUrl
     * are assigned after the try, so these final fields are set on both paths.
     */
    public RssFeed(final Context context, final String packageName) {
        this.isAvailable = true;
        this.appContext = context;
        mPackageName = packageName;
        try {
            final Context foreignContext = context.createPackageContext(mPackageName, 0);
            final int feedUrlId = foreignContext.getResources().getIdentifier("feed_url", "string", mPackageName);
            final int titleId = foreignContext.getResources().getIdentifier("rss_title", "string", mPackageName);
            final int descrId = foreignContext.getResources().getIdentifier("rss_description", "string", mPackageName);
            final int iconId = foreignContext.getResources().getIdentifier("rss_icon", "drawable", mPackageName);
            mUrl = foreignContext.getString(feedUrlId);
            mTitle = foreignContext.getString(titleId) == null ? "RSS" : foreignContext.getString(titleId);
            mDescription = foreignContext.getString(descrId);
            mIcon = foreignContext.getResources().getDrawable(iconId);
            mIconUrl = "apk://" + mPackageName + "#" + iconId;

            // All four ids must be non-zero and the title present. Even then, init sets mIsLoaded
            // true only if mUrl is non-null.
            mIsLoaded = (
                    feedUrlId != 0
                    && descrId != 0
                    && titleId != 0
                    && iconId != 0
                    && mTitle != null
            );
            // Seconds since the epoch here, while the other constructor takes its value from the
            // caller.
            loadTime = System.currentTimeMillis()/1000;
            if (mIsLoaded) {
                // Reads a SharedPreferences file named after the package, using the package name
                // as the key and defaulting to enabled.
                mIsEnabled = loadEnabledState();
                this.enabledInSettings = true;
                this.visibleInSettings = true;
                this.init();
            }
        } catch (Exception e) {
            Logger.w(TAG, e);
            mIsLoaded = false;
        }

        this.displayOptions = defaultOptions;
        this.shareUrl = null;
    }
    
    /**
     * Enriched data is read after mPluginId and mPackageName are assigned, because its preference
     * keys are built from them. init then creates the updater only when url is non-null.
     */
    public RssFeed(final Context context, final String description, final String url, final Drawable icon, final String bitmapUrl, 
            final String title, final String packageName, final int pluginId, boolean isEnabled, boolean enabledInSettings, 
            boolean isVisibleInSettings, final long loadTime, String sourceTag, final boolean isAvailable, final FeedDisplayOptions displayOptions, 
            final String shareUrl) {
        this.loadTime = loadTime;
        this.appContext = context;
        mDescription = description;
        mUrl = url;
        mIcon = icon;
        mIconUrl = bitmapUrl;
        mTitle = title;
        mPackageName = packageName;
        mPluginId = pluginId;
        mIsEnabled = isEnabled;
        this.enabledInSettings = enabledInSettings;
        this.visibleInSettings = isVisibleInSettings;
        this.sourceTag = sourceTag;
        this.isAvailable = isAvailable;
        this.displayOptions = displayOptions;
        this.shareUrl = shareUrl;
        loadEnrichedData();
        this.init();
    }
    
    public boolean isLoaded() {
        return mIsLoaded;
    }
    
    public String getPackageName() {
        return mPackageName;
    }

    public final int compareByPackage(RssFeed f) {
        // Returns 0 only for the same instance. Otherwise it uses String.compareTo on the package
        // names.
        return this == f ? 0 : getPackageName().compareTo(f.getPackageName());
    }

    public final boolean isEnabled() {
        return mIsEnabled;
    }

    private boolean loadEnabledState() {
        SharedPreferences sharedPref = appContext.getSharedPreferences(getPackageName(), 0);
        return sharedPref.getBoolean(getPackageName(), true);
    }

    /**
     * FeedManager.setFeedEnabled receives the whole feed, so mIsEnabled must already hold the new
     * value, which setEnabled ensures.
     */
    private void saveSettings(boolean enabled) {
        FeedManager focusManager = new FeedManager(appContext, -1);
        focusManager.setFeedEnabled(this);
    }

    public final void setEnabled(final boolean enabled) {
        // Set the update time to zero to ensure immediate update when enabled
        lastUpdateTime = 0;
        this.mIsEnabled = enabled;
        saveSettings(enabled);
    }

    /** Initiate an update of the feeds (if not already loading) */
    @Deprecated
    public void startUpdate() {
        // A disabled feed never claims the flag. Otherwise the refresh runs on the queue executor,
        // and the time is recorded in UpdateTimeTracker once refreshFeed returns.
        if (mIsEnabled && loading.compareAndSet(false, true)) {
            if (mIsEnabled) {
                ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshFeed();
                        // Save the last update time after the update is done
                        saveLastUpdate(System.currentTimeMillis());
                    }
                });
            }
        }
    }

    /**
     * When a refresh is already running, the latch is counted down at once and not stored, so the
     * waiter gets this feed's current articles instead of blocking. Otherwise the latch is stored
     * before the task is queued, so finishLoad is sure to see it.
     */
    public void load(final CountDownLatch latch) {
        if (loading.compareAndSet(false, true)) {
            this.loadLatch = latch;
            ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    refreshFeed();
                }
            });
        } else {
            latch.countDown();
        }
    }

    private String getCacheKey() {
        // Concatenates URL and package with no separator, so URL "u" and package "p" give "up".
        return getURL() + getPackageName();
    }

    private void saveLastUpdate(long updateTime) {
        UpdateTimeTracker.getInstance().putTime(getCacheKey(), updateTime);
    }

    /** Get the RSS feed URL */
    public String getURL() {
        return mUrl;
    }

    /** Get the RSS feed title (usually the name of the news site) */
    public String getTitle() {
        return mTitle;
    }

    /** Get the RSS feed description */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Get the time of last update of the news for this RSS.
     * @return the time of last update in milliseconds since January 1, 1970 GMT.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /** Set the last update time. */
    public void setLastUpdateTime(final long time) {
        this.lastUpdateTime = time;
    }

    /**
     * Get the next scheduled update time.
     * @return the next update time in milliseconds since January 1, 1970 GMT.
     */
    public long getNextUpdateTime() {
        // With the default interval, a last update at 1000000 ms gives a next update at 1300000
        // ms.
        return getLastUpdateTime() + refreshInterval;
    }

    /** Set the update interval
     * @param intervalMillis the refresh interval in milliseconds
     */
    public void setRefreshInterval(final long intervalMillis) {
        this.refreshInterval = intervalMillis;
    }

    /**
     * Get the RSS icon drawable
     * @param callback the bitmap callback, triggered once the icon is loaded.
     * Note that the icon is returned immediately (possibly null in case of network icon)
     * but the callback is passed the real icon upon receiving it from the network
      */
    public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
        
        class IconCallback implements Target {
            BitmapResolver.BitmapCallback callback;
            IconCallback(BitmapResolver.BitmapCallback callback) {
                this.callback = callback;
            }
            @Override
            public void onBitmapFailed(Drawable placeHolderDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable errorDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                iconBitmap = bitmap;
                if (callback != null) {
                    callback.onBitmapLoaded(bitmap);
                }
            }
        }
        IconCallback loadedCallback = new IconCallback(callback);
        BitmapDrawable icon = null;
        // An "apk" icon is decoded synchronously from the other package's resources, and the
        // callback is never called on this path. A network icon starts a Picasso load whose target
        // stores iconBitmap. This call returns a drawable only from a bitmap kept from an earlier
        // load, so the first call returns null.
        if (mIconUrl.startsWith("apk")) {
            // APK local path - get the resource by ID
            String packageName = null;
            try {
                Uri uri = Uri.parse(mIconUrl);
                packageName = uri.getHost();
                int resId = Integer.parseInt(uri.getFragment());
                // Uses the application instance, not appContext, to reach the other package's
                // resources.
                Context c = Application.getInstance().createPackageContext(packageName, 0);
                icon = new BitmapDrawable(Application.getInstance().getResources(), BitmapFactory.decodeResource(c.getResources(), resId));
            } catch (Exception e) {
                Logger.w(TAG, "Problem getting icon resource from APK: " + packageName, e);
            }
        } else {
            if (!TextUtils.isEmpty(mIconUrl)) {
                iconTarget = loadedCallback;
                BitmapResolver.getInstance().getPicasso()
                    .load(mIconUrl)
                    .noFade()
                    .into(loadedCallback);
            }
            if (iconBitmap != null) {
                icon = new BitmapDrawable(Application.getInstance().getResources(), iconBitmap);
            }
        }
        return icon;
    }
    
    public boolean isDataAvailable() {
        return isAvailable;
    }
    
    @Override
    public String toString() {
        return "[mPackageName=" + mPackageName + ", mTitle=" + mTitle + ", mIsLoaded=" + mIsLoaded + "]";
    }

    public Integer getPluginId() {
        return mPluginId;
    }

    public boolean isEnabledInSettings() {
        return enabledInSettings;
    }

    public boolean isVisibleInSettings() {
        return visibleInSettings;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * Shared by both constructors. A null URL leaves mIsLoaded as it was and feedLoader null. A
     * later refreshFeed would then dereference that null.
     */
    private void init() {
        if (mUrl == null) {
            // leave not loaded here
            return;
        }
        mIsLoaded = true;
        feedLoader = new RssFeedUpdater(appContext, new RssFeedUpdater.UpdateCallback() {
           @Override
            public void onArticles(List<FeedArticle> articles) {
               lastUpdateTime = System.currentTimeMillis();
               // A null or empty result is marked ERROR but is still stored and finishes as
               // success. The adapter from the last non-empty result is kept.
               if ((articles == null) || articles.isEmpty()) {
                    connectionState.setValue(ConnectionState.ERROR);
                } else {
                    connectionState.setValue(ConnectionState.OK);
                    adapter = new RSSArrayAdapter(appContext, articles, displayOptions, getPackageName(), getPluginId());
                }
               setArticles(articles);
               finishLoad(true);
            }

            @Override
            public void onParseError() {
                connectionState.setValue(ConnectionState.ERROR);
                finishLoad(false);
            }

            @Override
            public void onNetworkError() {
                connectionState.setValue(ConnectionState.NO_NETWORK);
                finishLoad(false);
            }

            // The flag is cleared before the listener runs, so the listener can start a new load.
            // The latch is counted down last, so FeedUpdater wakes only after the articles and
            // state are set. Nulling it keeps a later callback from counting it down again.
            private void finishLoad(boolean success) {
                loading.set(false);
                if (changeListener != null) {
                    changeListener.onChange(success);
                }
                if (loadLatch != null) {
                    loadLatch.countDown();
                    loadLatch = null;
                }
            }
                
        }, mUrl, sourceTag, getTitle());
    }

    private void loadEnrichedData() {
        String starterEnrichedUrlImage = null;
        String starterEnrichedText = null;
        String starterEnrichedTextStyled = null;
        String[] starterEnrichedTextStyledWordInText = new String[2];
        String starterEnrichedTextColor = null;
        float starterEnrichedTextSize = -1f;
        String starterEnrichedTextLink = null;
        // Keys follow "EnrichedRssPrefs_<pluginId>_<package>_<field>". For example, plugin 3 and
        // package p give "EnrichedRssPrefs_3_p_starterEnrichedText".
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);

        starterEnrichedUrlImage = settings.getString("EnrichedRssPrefs_" + mPluginId + "_"
                + mPackageName + "_starterEnrichedUrlImage", null);

        starterEnrichedText = settings.getString("EnrichedRssPrefs_" + mPluginId + "_"
                + mPackageName + "_starterEnrichedText", null);

        starterEnrichedTextStyled = settings.getString("EnrichedRssPrefs_" + mPluginId + "_"
                + mPackageName + "_starterEnrichedTextStyled", null);

        starterEnrichedTextStyledWordInText[0] = settings.getString("EnrichedRssPrefs_" + mPluginId + "_"
                + mPackageName + "_starterEnrichedTextStyledWordInText"
                + "_0", null);
        starterEnrichedTextStyledWordInText[1] = settings.getString("EnrichedRssPrefs_" + mPluginId + "_"
                + mPackageName + "_starterEnrichedTextStyledWordInText"
                + "_1", null);

        starterEnrichedTextColor = settings.getString("EnrichedRssPrefs_" + mPluginId + "_"
                + mPackageName + "_starterEnrichedTextColor", null);
        starterEnrichedTextSize = settings.getFloat("EnrichedRssPrefs_" + mPluginId + "_"
                + mPackageName + "_starterEnrichedTextSize", -1f);
        starterEnrichedTextLink = settings.getString("EnrichedRssPrefs_" + mPluginId + "_"
                + mPackageName + "_starterEnrichedTextLink", null);

        // Data is built only when the image URL, the text or the styled text is non-empty, or when
        // both styled words are non-empty. Color, size or link alone leave enrichedData null.
        if (((starterEnrichedUrlImage != null) && !starterEnrichedUrlImage.isEmpty())
                || ((starterEnrichedText != null) && !starterEnrichedText.isEmpty())
                || ((starterEnrichedTextStyled != null) && !starterEnrichedTextStyled.isEmpty())
                || (starterEnrichedTextStyledWordInText != null && starterEnrichedTextStyledWordInText[0] != null
                        && !starterEnrichedTextStyledWordInText[0].isEmpty()
                        && starterEnrichedTextStyledWordInText[1] != null && !starterEnrichedTextStyledWordInText[1]
                            .isEmpty())
                    || ((starterEnrichedTextStyled != null) && !starterEnrichedTextStyled.isEmpty())) {
            EnrichedDrawerData.Builder builder = new EnrichedDrawerData.Builder()
                    .starterEnrichedUrlImage(starterEnrichedUrlImage)
                    .starterEnrichedImageResource(0)
                    .starterEnrichedText(starterEnrichedText)
                    .starterEnrichedTextStyled(starterEnrichedTextStyled)
                    .starterEnrichedTextStyledWordInText(starterEnrichedTextStyledWordInText)
                    .starterEnrichedTextColor(starterEnrichedTextColor).starterEnrichedTextSize(starterEnrichedTextSize)
                    .starterEnrichedTextLink(starterEnrichedTextLink);

            enrichedData = new EnrichedInformation(builder.build());
        }
    }

    public EnrichedInformation getEnrichedData() {
        return enrichedData;
    }

    /**
     * Returns the adapter built from the last non-empty result, or null before one exists. The
     * context argument is not read.
     */
    public BaseFeedAdapter getAdapter(Context c) {
        return adapter;
    }

    protected void refreshFeed() {
        feedLoader.update();
    }


    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    public void clearChangeListener(ChangeListener listener) {
        // Clears whatever listener is set, whichever listener is passed.
        changeListener = null;
    }

    /**
     * The feed is disabled first, which persists through FeedManager, and only then removed by
     * package name.
     */
    public void removeFeed() {
        setEnabled(false);
        FeedManager focusManager = new FeedManager(appContext, -1);
        focusManager.removeFeedByName(getPackageName());
    }

    public String getSourceTag() {
        return sourceTag;
    }

    /**
     * Covers the same descriptive fields as equals and excludes mIsEnabled, articles and loading
     * state, so toggling or refreshing a feed leaves its hash unchanged.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((displayOptions == null) ? 0 : displayOptions.hashCode());
        result = prime * result + (isAvailable ? 1231 : 1237);
        result = prime * result + ((sourceTag == null) ? 0 : sourceTag.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mIconUrl == null) ? 0 : mIconUrl.hashCode());
        result = prime * result + (enabledInSettings ? 1231 : 1237);
        result = prime * result + (visibleInSettings ? 1231 : 1237);
        result = prime * result + 
                ((mPackageName == null) ? 0 : mPackageName.hashCode());
        result = prime * result + mPluginId;
        result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
        result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof RssFeed)) {
            return false;
        }
        RssFeed other = (RssFeed) obj;
        if (displayOptions == null) {
            if (other.displayOptions != null) {
                return false;
            }
        } else if (!displayOptions.equals(other.displayOptions)) {
            return false;
        }
        if (isAvailable != other.isAvailable) {
            return false;
        }
        if (sourceTag == null) {
            if (other.sourceTag != null) {
                return false;
            }
        } else if (!sourceTag.equals(other.sourceTag)) {
            return false;
        }
        if (mDescription == null) {
            if (other.mDescription != null) {
                return false;
            }
        } else if (!mDescription.equals(other.mDescription)) {
            return false;
        }
        if (mIconUrl == null) {
            if (other.mIconUrl != null) {
                return false;
            }
        } else if (!mIconUrl.equals(other.mIconUrl)) {
            return false;
        }
        if (enabledInSettings != other.enabledInSettings) {
            return false;
        }
        if (visibleInSettings != other.visibleInSettings) {
            return false;
        }

        if (mPackageName == null) {
            if (other.mPackageName != null) {
                return false;
            }
        } else if (!mPackageName.equals(other.mPackageName)) {
            return false;
        }
        if (mPluginId != other.mPluginId) {
            return false;
        }
        if (mTitle == null) {
            if (other.mTitle != null) {
                return false;
            }
        } else if (!mTitle.equals(other.mTitle)) {
            return false;
        }
        if (mUrl == null) {
            if (other.mUrl != null) {
                return false;
            }
        } else if (!mUrl.equals(other.mUrl)) {
            return false;
        }
        return true;
    }

    public ValueHolder<ConnectionState> getConnectionState() {
        return connectionState;
    }

    public Intent getShareIntent() {
        // Returns null when no share URL was given, which includes every feed built from package
        // resources.
        return shareUrl != null ?
            new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl))
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : null;
    }

    /**
     * Synchronized together with getArticles, so FeedUpdater's thread sees the list the callback
     * stored. Each article is given this feed's display options before the list is published.
     */
    private synchronized void setArticles(List<FeedArticle> loadedArticles) {
        if (loadedArticles != null) {
            for (FeedArticle fa: loadedArticles) {
                fa.setDisplayOptions(displayOptions);
            }
        }
        this.articles = loadedArticles;
    }
    
    public synchronized List<FeedArticle> getArticles() {
        return articles;
    }
    
    
}
