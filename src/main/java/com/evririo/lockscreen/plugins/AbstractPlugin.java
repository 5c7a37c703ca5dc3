/*
 * Provides the shared base behaviour for lock-screen plugins: slider icon resolution, building the
 * slider child, re-refreshing screens after a slide, enable and notification flags with their
 * preference keys, persisted drawing order, visibility impressions and tracking of the
 * interstitial ad being loaded. Subclasses supply the default icons and, through the plugin
 * interface, the screen count, name, update and unlock logic, while this class turns slider and
 * lifecycle events into calls on them. getSliderChild only links banners to a controller when
 * registerActivity has attached an activity, and updatePluginState must run on each resume so
 * onVisibilityChanged reports at most one impression per resume session. The attached activity,
 * the slider child and the loading ad are held only through weak references, so every read checks
 * for null.
 */
package com.evririo.lockscreen.plugins;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.AppRightManager;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockerActivity.PluginViewType;
import com.evririo.lockscreen.plugins.controller.BannerProviders;
import com.evririo.lockscreen.plugins.controller.banner.SliderChildFactory;
import com.evririo.lockscreen.plugins.interstitials.AdWrapper;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.plugins.rss.RssHeaderPlugin;
import com.evririo.lockscreen.plugins.utils.ImpressionListenerRegistry;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.sliderPlugin.BannerPlugin;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderViewController;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.RefreshScroll;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.ui.utils.ImageSize;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;
import com.google.common.base.Supplier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for plugins.
 */
public abstract class AbstractPlugin implements ILockScreenPlugin, SlideListener {

    /**
     * Taken from the literal class, so every subclass logs under the base class name.
     */
    private static final String TAG = AbstractPlugin.class.getSimpleName();

    /**
     * Prefix for both enable keys: one built from the lower-cased display name, the other from the
     * plugin id.
     */
    protected static final String ENABLE_KEY = "enable_";

    //notification enable flag prefix key
    protected static final String NOTIFICATION_ENABLE_KEY = "notification_enable_";

    /** The banner ID for evririo banners */
    protected static final String EVRIRIO_BANNER_ID = "evririo_banner";

    /**
     * The constructor's context, used for preferences, resources, system services and manager
     * singletons.
     */
    protected final Context mContext;

    /**
     * Receives update listeners; notifyOnFinish passes results to them with the screen index
     * already normalized.
     */
    private final ImpressionListenerRegistry mUpdateListener = new ImpressionListenerRegistry();

    /**
     * Starts empty so getActivity returns null until registerActivity runs; onDestroy empties it
     * again for the same activity.
     */
    private WeakReference<Activity> mActivity = new WeakReference<>(null);

    /**
     * Read and written through setEnabled and isEnabled; subclasses may also set it directly.
     */
    protected boolean mIsEnabled;
    /** Does the plugin support the setting of Notifications or not */
    protected boolean mIsNotificationEnabled;
    /**
     * Defaults to true and is exposed as isVisibleInSettingsByDefault; on-screen visibility is
     * tracked separately in isCurrentlyVisible.
     */
    protected boolean mIsVisible = true;
    protected boolean mIsAllowByDefault;

    /**
     * Set through setDefaultSliderIconCollapsed and setDefaultSliderIconExpanded; when non-null
     * they win over sliderIcon and the subclass defaults.
     */
    protected Drawable mIconCollapsed;
    protected Drawable mIconExpanded;

    /** Icons to show when no default slider icons are set */
    private SliderIcons sliderIcon = null;
    /** The banner provider */
    @NonNull
    private SliderChildFactory bannersProvider = BannerProviders.EMPTY;

    /**
     * Points to the last child built by getSliderChild; read for the real content size and to
     * reset ad state once an ad finishes or fails.
     */
    protected WeakReference<SliderChild> mSliderChildWeakReference
        = new WeakReference<>(null);

    /**
     * Provider for the settings icon; while null, getIcon falls back to getDefaultSettingsIcon.
     */
    private BitmapResolver.DrawableProvider mIcon;
    /**
     * Starts as the display estimate and is replaced by the slider child's own size once a child
     * exists.
     */
    protected ImageSize contentBlockSize;

    protected EnrichedInformation mEnrichedDescription;
    protected Typeface mTitleTypeface;
    protected Typeface mDescTypeface;
    /**
     * Last screen index passed to onScreenDisplayStatusChange, stored whether that screen was
     * shown or hidden.
     */
    private int mCurrentScreen = 0;
    /**
     * Holds the replaceable collapsed icon with its set and consumed markers, and sends its
     * statistics when an impression is counted.
     */
    private final SliderIconState iconChanger = new SliderIconState(this);

    /**
     * Default shared preferences, looked up on the first get and reused afterwards; only the
     * drawing order methods use them.
     */
    private final MemoizingSupplier<SharedPreferences> pref = MemoizingSupplier
            .of(new Supplier<SharedPreferences>(){
                @Override
                public SharedPreferences get() {
                    return PreferenceManager.getDefaultSharedPreferences(mContext);
                }
            });

    /**
     * Built once from the plugin id, e.g. "com.example.NewsPlugin_DrawerDrawingOrder"; being
     * memoized, the key keeps the id seen at first use even if getPluginIndex later returns
     * something else.
     */
    private final MemoizingSupplier<String> pluginDrawingOrderKey = MemoizingSupplier
            .of(new Supplier<String>() {
                @Override
                public String get() {
                    return String.format("%s_DrawerDrawingOrder", getPluginId());
                }
            });

    /** Whether the plugin is currently visible */
    private boolean isCurrentlyVisible = false;

    /**
     * The ad currently being loaded by this plugin, if any
     */
    protected WeakReference<AdWrapper> mAdBeingLoaded = new WeakReference<>(null);
    private String mAdEventSkipOnce = null;
    /**
     * Id of the current resume session, set in {@link #updatePluginState()}.
     */
    private long currentResumeSessionId;
    /**
     * Resume session in which the last impression was reported.
     */
    private long impressionResumeSessionId;

    /**
     * Content size starts from the display estimate until a slider child reports its real size;
     * title and description share the same typeface.
     */
    public AbstractPlugin(Context context) {
        mContext = context;
        contentBlockSize = estimateSize(context);
        mTitleTypeface = Typefaces.WhitneyMedium.getInstance(context);
        mDescTypeface = Typefaces.WhitneyMedium.getInstance(context);
    }

    /**
     * @return whether the plugin is currently visible
     */
    protected final boolean isCurrentlyVisible() {
        return isCurrentlyVisible;
    }

    /**
     * No-op by default; subclasses override to react to orientation changes.
     */
    @Override
    public void screenOrienationChange(int screenExtent) {}

    @Override
    public String toString() {
        // Uses the plugin id, so logging a plugin prints its class name plus any index.
        return getPluginId();
    }

    public abstract Drawable getDefaultCollapsedIcon();

    public abstract Drawable getDefaultExpandedIcon();

    public abstract Drawable getDefaultSettingsIcon();

    @Override
    public void setSliderIcon(final SliderIcons sliderIcon) {
        this.sliderIcon = sliderIcon;
    }

    /**
     * Resolution order: an explicitly set icon, then the configured SliderIcons' collapsed icon
     * when present, then the subclass default.
     */
    public final Drawable getSliderIconCollapsed() {
        final Drawable d;
        if (mIconCollapsed != null) {
            d = mIconCollapsed;
        } else {
            if (sliderIcon != null && sliderIcon.getCollapsedIcon()!=null) {
                d = sliderIcon.getCollapsedIcon();
            } else {
                d = getDefaultCollapsedIcon();
            }
        }
        return d;
    }

    /**
     * Same precedence as the collapsed icon, applied to the expanded icons.
     */
    public final Drawable getSliderIconExpanded() {
        final Drawable d;
        if (mIconExpanded != null) {
            d = mIconExpanded;
        } else {
            if (sliderIcon != null && sliderIcon.getExpandedIcon()!=null) {
                d = sliderIcon.getExpandedIcon();
            } else {
                d = getDefaultExpandedIcon();
            }
        }
        return d;
    }

    /**
     * Prefers the icon held by iconChanger and otherwise uses the SliderIcons' collapsed icon;
     * unlike the other getters there is no subclass default, so the result is null when neither is
     * set.
     */
    public final Drawable getSliderIconCollapsedChange() {
        Drawable d = getDefaultSliderIconCollapsedChange();
        if (d == null) {
            if (sliderIcon != null) {
                d = sliderIcon.getCollapsedIcon();
            }
        }
        return d;
    }

    /**
     * {@link #getSliderIconCollapsedChange()} should be used instead. This method will not consider {@link #sliderIcon}
     */
    public Drawable getDefaultSliderIconCollapsedChange() {
        return iconChanger.getIcon();
    }

    @Override
    public Drawable getIcon(final BitmapResolver.BitmapCallback callback) {
        // A set provider may resolve asynchronously through the callback; without one the
        // subclass's settings icon is returned directly.
        return mIcon == null ? getDefaultSettingsIcon() : mIcon.getDrawable(callback);
    }

    /**
     * Estimates the content block before any slider child exists; width and height are swapped
     * when rotation is 90 or 270 degrees. Example: a 1920x1080 display at ROTATION_90 gives width
     * 1080 and height 1920, so ImageSize(540, 1728) is built from half the width and 90 percent of
     * the height, truncated to int.
     */
    @TargetApi(13)
    private static ImageSize estimateSize(final Context context) {
        final Display display =
                ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int rotation = display.getRotation();
        final boolean horizontal = rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270;
        final int width;
        final int height;
        // Display.getSize exists from API 13; older devices use the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point point = new Point();
            display.getSize(point);
            width = horizontal ? point.y : point.x;
            height = horizontal ? point.x : point.y;
        } else {
            width = horizontal ? display.getHeight() : display.getWidth();
            height = horizontal ? display.getWidth() : display.getHeight();
        }
        return new ImageSize(width / 2, (int)(height * .9));
    }

    protected int getSliderColor() {
        // Slider background colour, also passed to every ListChild created by wrapDefaultChild.
        return ContextCompat.getColor(mContext, R.color.slider_bgk_color);
    }

    @Override
    public SliderChild getSliderChild(final Context context, final int horizontalExtent,
            final int verticalExtent) {
        // Comes from getBannersProvider, so it is the empty provider's child when notifications
        // are disabled; the activity passed in may be null.
        final BannerPlugin banners = getBannersProvider().createChild(getActivity());
        final Activity activity = getActivity();

        // Banners are linked to a controller only when an attached activity implements
        // SliderViewController; in every other case, including null banners, a warning is logged
        // and the child is built anyway.
        if (banners != null && activity != null && activity instanceof SliderViewController) {
            banners.setSliderViewController((SliderViewController) activity);
        } else {
            Logger.warn(TAG, "getSliderChild - view not attached: activity=" + activity);
        }

        final SliderChild sliderChild = new SliderChild(context, getSliderIconCollapsed(), getSliderIconExpanded(), getSliderIconCollapsedChange(),
                getSliderColor(), horizontalExtent, verticalExtent, true, banners,
                mTitleTypeface, mDescTypeface);
        // The child gets a back reference for its callbacks; the weak reference lets
        // getContentBlockSize and ad-state resets reach it without keeping it alive.
        sliderChild.setPlugin(this);
        mSliderChildWeakReference = new WeakReference<>(sliderChild);
        return sliderChild;
    }

    /**
     * Wraps a child with a {@link ListChild} whose refresh updates the given screen.
     *
     * @param wrapped the child to be wrapped
     * @param connectionState a value holder that holds the {@link ConnectionState} of the last refresh
     * @param context the context to use.
     * @param screen the screen this child is on
     * @return the created child.
     */
    protected AbstractAnimatedChild wrapDefaultChild(final SliderPluginChild wrapped,
            final ValueHolder<ConnectionState> connectionState, final Context context, final int screen) {
        // Pull-to-refresh asks for an update of the given screen with the flag true; the screen
        // index is passed as received.
        final ListChild child = new ListChild(context, 0, new RefreshScroll.OnRefreshListener() {
            @Override
            public void refresh() {
                update(screen, true);
            }

        }, connectionState, getSliderColor());
        // The wrapped child is shown as the list's empty-state content.
        child.setEmptyChild(wrapped);
        return child;
    }

    /**
     * Creates a child notifying the user content is being loaded.
     *
     * @param name the name of the content being loaded
     * @param screen the screen on which the content is loaded.
     * @param type the view type for this child
     * @param lastConnectionState a value holder that holds the {@link ConnectionState} of the last refresh
     * @param context the context to use.
     * @return the created child.
     */
    protected AbstractAnimatedChild makeLoadingChild(final String name, final int screen,
            final PluginViewType type, final ValueHolder<ConnectionState> lastConnectionState,
            final Context context) {
        final RssHeaderPlugin firstChild = new RssHeaderPlugin(context, name, type);
        // Tapping the header triggers the same update as a pull refresh, but with the screen index
        // normalized first.
        firstChild.setClickListener(new ClickListener() {
            @Override
            public void onClick(final Object child) {
                onChildClicked((BaseChild)child);
            }

            public void onChildClicked(final BaseChild child) {
                update(normalizeScreenIndex(screen), true);
            }
        });
        final AbstractAnimatedChild loadingChild = wrapDefaultChild(firstChild, lastConnectionState, context, screen);
        // The R.id.loading id lets the loading child be told apart from content children.
        loadingChild.setId(R.id.loading);
        return loadingChild;
    }

    protected final Context getContext() {
        return mContext;
    }

    @Override
    public void registerUpdateStateListener(final UpdateStateListener l) {
        mUpdateListener.addListener(l);
    }

    public void unregisterUpdateStateListener(final UpdateStateListener l) {
        mUpdateListener.removeListener(l);
    }

    /**
     * Normalizes before notifying; e.g. screen 5 with 3 slider screens is reported as screen 2.
     */
    protected final void notifyOnFinish(final int screen, final boolean success) {
        mUpdateListener.notifyOnFinish(normalizeScreenIndex(screen), success);
    }

    protected void notifyChanged() {
        // Reports a successful finish for screen 0.
        notifyOnFinish(0, true);
    }

    /**
     * If a {@link PluginViewType#Slider} with an index that is not 0 exists the plugin must
     * implement the method.
     *
     * @param screen the screen to get the state for.
     * @return the state to use.
     */
    protected ConnectionState getLastConnectionState(final int screen) {
        // The check only runs with assertions enabled; this default returns OK for every screen,
        // so refreshIfNoConnection updates nothing unless a subclass overrides it.
        assert isValidScreenIndex(screen):
            screen;

        return ConnectionState.OK;
    }

    private boolean isValidScreenIndex(final int screenIndex) {
        // Valid indexes run from 0 up to, but not including, the slider screen count.
        return screenIndex >= 0 &&  screenIndex < getScreenCount(PluginViewType.Slider);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void initializeFromSettings() {
    }

    @CallSuper
    @Override
    public void updatePluginState() {
        // Each call starts a new resume session keyed by the current time in milliseconds;
        // overrides must call super so onVisibilityChanged can count a new impression.
        currentResumeSessionId = System.currentTimeMillis();
    }

    @Override
    public void registerActivity(@NonNull final Activity activity) {
        final Activity oldActivity = mActivity.get();
        mActivity = new WeakReference<>(activity);
        /*
         * Only notify when a different activity is attached.
         */
        if (!activity.equals(oldActivity)) {
            // The callback is handed to ExecutorsController for the UI thread, matching the
            // @UiThread contract of onAttachedToActivity.
            ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAttachedToActivity(activity);
                }
            });
        }
    }

    /**
     * Called on UI thread after {@link #registerActivity(Activity)} attached a different activity.
     * @param activity the activity just attached to the plugin.
     */
    @CallSuper
    @UiThread
    protected void onAttachedToActivity(@NonNull Activity activity) {
        Logger.debugFormat(TAG, "onAttachedToActivity: activity=[%s]", activity);
    }

    /**
     * Returns the activity the plugin is attached to.
     * @return the activity the plugin is attached to, null if not attached.
     */
    @Nullable
    protected final Activity getActivity() {
        return mActivity.get();
    }

    @Override
    public Integer getPluginIndex() {
        // Null means the plugin id is the bare class name; a non-null index is appended to it.
        return null;
    }

    @Override
    public void unlock(final int screen, @Nullable final Map<String, String> unlockParameters) {
        // The parameters are dropped and only the screen is passed to the single-argument unlock.
        unlock(screen);
    }

    @Override
    public boolean setEnabled(boolean isEnabled) {
        // Returns true only when the value actually changes; setting true while already true
        // returns false.
        final boolean changed = (isEnabled() != isEnabled);
        mIsEnabled = isEnabled;
        return changed;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public boolean setNotificationEnabled(boolean isEnabled) {
        // Same change detection as setEnabled, for the notification flag.
        final boolean changed = (isNotificationEnabled() != isEnabled);
        mIsNotificationEnabled = isEnabled;
        return changed;
    }

    @Override
    public boolean isNotificationEnabled() {
        return mIsNotificationEnabled;
    }

    @Override
    public String getPluginNotificationEnabledKey() {
        // The notification prefix followed by the plugin id, so it differs per index.
        return NOTIFICATION_ENABLE_KEY + getPluginId();
    }

    @Override
    public void setVisible(final boolean isEnabled) {
        mIsVisible = isEnabled;
    }

    public void setAllowByDefault(final boolean isAllowed) {
        mIsAllowByDefault = isAllowed;
    }

    @Override
    public void onSlide(final int screen) {
        assert isValidScreenIndex(screen);

        // The slid-to screen is normalized first, then it and its neighbours are checked for a
        // retry.
        for (Integer screenToRefresh: getAdjacentScreens(normalizeScreenIndex(screen))) {
            refreshIfNoConnection(screenToRefresh);
        }
    }

    /**
     * Gets the list of screens adjacent to screen.
     *
     * @param screen the screen.
     * @return a modifiable list of adjacent screens.
     */
    protected List<Integer> getAdjacentScreens(final int screen) {
        // Neighbours are not wrapped around: with 3 screens, screen 0 gives [0, 1], screen 2 gives
        // [2, 1], and a single screen gives [0].
        final List<Integer> result = new ArrayList<>();
        result.add(screen);
        if (screen != 0) {
            result.add(screen - 1);
        }
        if (screen + 1 < getScreenCount(PluginViewType.Slider)) {
            result.add(screen + 1);
        }
        return result;
    }

    private void refreshIfNoConnection(final int screen) {
        // Only screens whose last refresh ended in NO_NETWORK are updated again, and only when
        // ConnectionStateListener allows network use.
        if (getLastConnectionState(screen) == ConnectionState.NO_NETWORK) {
            final ConnectionStateListener instance = ConnectionStateListener.getInstance();
            if (instance.isNetworkAllowed()) {
                update(screen, false);
            }
        }
    }

    /**
     * Normalised the screen index considering that Slider is cyclic.
     *
     * @param screen the screen index to normalise.
     * @return a index that is within the scope of the slider.
     */
    private int normalizeScreenIndex(final int screen) {
        final int screenCount = getScreenCount(PluginViewType.Slider);
        // A zero count returns 0, avoiding division by zero; otherwise e.g. 4 with 3 screens maps
        // to 1.
        return screenCount == 0 ? 0 : (screen % screenCount);
    }

    @Override
    public void onScreenDisplayStatusChange(final int screen, final boolean displayed) {
        mCurrentScreen = screen;
    }

    @Override
    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    @Override
    public boolean isVisibleInSettingsByDefault() {
        return mIsVisible;
    }

    @Override
    public boolean isAllowedByDefault() {
        return mIsAllowByDefault;
    }

    @Override
    public int compareTo(ILockScreenPlugin another) {
        // Multiplying by -1 puts drawers with children first: this true against false gives 1,
        // turned into -1. Ties fall to the name, then the plugin id, so only equal ids compare as
        // 0.
        int compareResult = Boolean.valueOf(isDrawerWithChildren()).compareTo(another.isDrawerWithChildren()) * -1;
        if (compareResult == 0) {
            compareResult = this.getName().compareTo(another.getName());
        }
        if (compareResult == 0) {
            compareResult = this.getPluginId().compareTo(another.getPluginId());
        }
        return compareResult;
    }

    @Override
    public int getDrawingOrder() {
        // A plugin with no stored order gets Integer.MAX_VALUE - 1.
        return pref.get().getInt(pluginDrawingOrderKey.get(), Integer.MAX_VALUE - 1);
    }

    @Override
    public void setDrawingOrder(final int newDrawingOrderAsDrawer) {
        final SharedPreferences.Editor edit = pref.get().edit();
        edit.putInt(pluginDrawingOrderKey.get(), newDrawingOrderAsDrawer);
        // apply writes to disk asynchronously, but the in-memory value read by getDrawingOrder
        // changes at once.
        edit.apply();
    }

    @Override
    public boolean isDrawerWithChildren() {
        return false;
    }

    protected final ImageSize getContentBlockSize() {
        // Prefers the live child's size and keeps it in contentBlockSize, so the last known size
        // survives after the child is collected.
        if (mSliderChildWeakReference.get() != null) {
            contentBlockSize = mSliderChildWeakReference.get().getContentBlockSize();
        }
        return contentBlockSize;
    }

    @CallSuper
    @Override
    public void onCollapse(final SliderChild slider) {
        AppRightManager.addMarker(getPluginId()+" plugin collapsed");
        // Removes any overlay from the current LockerActivity before the loading ad is cancelled.
        final LockerActivity activity = LockerActivity.getCurrentActivity();
        if (activity != null) {
            activity.removeOverLayView();
        }

        cancelLoadingAd();
    }

    protected void cancelLoadingAd() {
        final LockerActivity activity = LockerActivity.getCurrentActivity();
        // The reason reflects the current locker activity: "Activity closed" while it is paused,
        // otherwise "Starter closed", including when there is no activity.
        if (activity != null && activity.isPaused()) {
            cancelLoadingAd("Activity closed");
        } else {
            cancelLoadingAd("Starter closed");
        }
    }

    @Override
    public void onExpand(SliderChild slider) {
        AppRightManager.addMarker(getPluginId()+" plugin expanded");
    }

    @CallSuper
    @Override
    public void onStartDrag(final SliderChild slider) {
        // Dragging an expanded slider cancels the loading ad; dragging a collapsed one leaves it
        // running.
        if (!slider.isCollapsed()) {
            cancelLoadingAd();
        }
    }

    @Override
    public String getPluginId() {
        final Integer index = getPluginIndex();
        final String id = getClass().getName();
        // E.g. class com.example.NewsPlugin with index 2 gives "com.example.NewsPlugin2"; a null
        // index leaves just the class name.
        return index != null ? id + index : id;
    }

    @Override
    public void attachBanners(final SliderChildFactory repo) {
        // A null factory becomes the empty provider, keeping the field non-null.
        bannersProvider = repo == null ? BannerProviders.EMPTY : repo;
    }

    /**
     * @return the banners for the slider, or an empty provider when notifications are disabled.
     */
    public SliderChildFactory getBannersProvider() {
        // Gated on the notification flag, so disabling notifications hides banners without
        // dropping the attached factory.
        return isNotificationEnabled() ? bannersProvider : BannerProviders.EMPTY;
    }

    public int getId() {
        return 0;
    }

    @Override
    public void setDefaultSliderIconCollapsed(final Drawable d) {
        mIconCollapsed = d;
    }

    @Override
    public void setDefaultSliderIconExpanded(final Drawable d) {
        mIconExpanded = d;
    }

    @Override
    public void setIcon(final BitmapResolver.DrawableProvider icon) {
        mIcon = icon;
    }

    @Override
    @NonNull
    public String getPluginEnabledKey() {
        // Spaces become underscores and the result is lower-cased; e.g. name "News Feed" gives
        // "enable_news_feed".
        return ENABLE_KEY + getName().replace(" ", "_").toLowerCase();
    }

    @Override
    public String getPluginEnabledKeyByPackage() {
        return getPluginEnabledKeyByPackageFixed();
    }

    @NonNull
    protected final String getPluginEnabledKeyByPackageFixed() {
        // Final, so this id-based key stays the same even when getPluginEnabledKeyByPackage is
        // overridden.
        return ENABLE_KEY + getPluginId();
    }

    @Override
    public String getPackageName() {
        // Uses the runtime class, so it is the subclass's package rather than this one.
        return getClass().getPackage().getName();
    }

    @Override
    public void setCollapsedChangeIcon(final Bitmap icon, final String setterName) {
        // Wraps the bitmap with the context's resources and passes the setter name along to
        // iconChanger.
        iconChanger.setIcon(new BitmapDrawable(mContext.getResources(), icon), setterName);
    }

    @Override
    public void setEnrichedInformation(final EnrichedDrawerData enrichedDrawerData) {
        // A new EnrichedInformation replaces the previous one on every call.
        this.mEnrichedDescription = new EnrichedInformation(enrichedDrawerData);
    }

    @Override
    public EnrichedInformation getEnrichedInformation() {
        return mEnrichedDescription;
    }

    @Override
    public boolean isChangedIconConsumed(final Drawable currentSliderIcon) {
        return iconChanger.isChangedIconConsumed(currentSliderIcon);
    }

    @Override
    public boolean isChangedIconSet(final Drawable currentSliderIcon) {
        return iconChanger.isChangedIconSet(currentSliderIcon);
    }

    @Override
    public void markChangedIconConsumed(final Drawable currentIcon) {
        iconChanger.markChangedIconConsumed(currentIcon);
    }

    @Override
    public void markChangedIconSet(final Drawable currentIcon) {
        iconChanger.markChangedIconSet(currentIcon);
    }

    @Override
    public void onVisibilityChanged(boolean isCurrentlyVisible) {
        Logger.debugFormat(TAG, "onVisibilityChanged: plugin=%s visible=%s isCurrentlyVisible=%s",
                getPluginId(), isCurrentlyVisible, this.isCurrentlyVisible);

        // Counts an impression only on a hidden-to-visible change, at most once per resume
        // session. Example: updatePluginState sets session S; becoming visible sends statistics
        // and records S; hiding and showing again within S sends nothing until a new session
        // starts.
        if (isCurrentlyVisible
                && !this.isCurrentlyVisible
                && impressionResumeSessionId != currentResumeSessionId) {
            iconChanger.sendStatistics();
            impressionResumeSessionId = currentResumeSessionId;
        }
        // The flag is updated on every call, including when no impression is sent.
        this.isCurrentlyVisible = isCurrentlyVisible;
    }

    @Override
    @CallSuper
    public void onDestroy(final Activity activity) {
        // Compared by reference, so destroying an older activity after a newer one registered
        // leaves the newer one attached.
        if (activity == getActivity()) {
            mActivity = new WeakReference<>(null);
        }
    }

    @Override
    public boolean isTrashable() {
        return true;
    }

    @Override
    public SpannableString getSpannableScreenDescription(int screen) {
        return null;
    }

    @Override
    @ColorInt
    public int getTitleFontColor() {
        // Title colour follows the current theme's slider font colour.
        return Application.getInstance().getThemeManager().getCurrentTheme().getSliderFontColor();
    }

    @Override
    @ColorInt
    public int getDescriptionFontColor() {
        // Keeps the theme colour's RGB and replaces its alpha with 0x66; e.g. 0xFF202020 becomes
        // 0x66202020, about 40 percent opacity.
        return
            (Application.getInstance().getThemeManager().getCurrentTheme().getSliderFontColor() & 0x00FFFFFF)
                |
            0x66000000;
    }

    @Override
    public int getTitleBackColor() {
        return Application.getInstance().getThemeManager().getCurrentTheme().getSliderMainColor();
    }

    @Override
    public void onResume() {
    }

    @CallSuper
    @Override
    public void onPause() {
        // Pausing always cancels any ad still loading; overrides must call super to keep this.
        cancelLoadingAd("Activity closed");
    }

    @Override
    public boolean softPauseActivity() {
        return true;
    }

    @CallSuper
    @Override
    public void onInterstitialStateChange(@NonNull final AdWrapper ad,
            @NonNull final AdWrapper.IInterstitialsStateListener.AdState state) {
        Logger.debug(TAG, "onInterstitialStateChange() called with: " + "ad = [" + ad + "], state = ["
                + state + "]");
        switch (state) {
            case STARTED:
                // Only a weak reference is kept, so an ad released elsewhere no longer counts as
                // loading.
                mAdBeingLoaded = new WeakReference<>(ad);
                break;
            case FINISHED:
            case FAILED:
                // Ad state has finished or failed, hence no longer loading
                mAdBeingLoaded.clear();
                //clean after received the finished or failed loading event
                final SliderChild sliderChild = mSliderChildWeakReference.get();
                // The child may already be collected; in that case there is no ad state to reset.
                if (sliderChild != null) {
                    sliderChild.resetAdState();
                }

                break;
            default:
                // ignore
        }
    }

    /**
     * cancel the ad being loaded if any
     * @param reason the reason for canceling the ad
     */
    @CallSuper
    protected void cancelLoadingAd(String reason) {
        // Nothing is done when no ad is loading or its reference was already collected.
        final AdWrapper currentAd = mAdBeingLoaded.get();
        if (currentAd != null) {
            Logger.debug(TAG, "cancelLoadingAd - reason: " + reason);
            mAdBeingLoaded.clear();

            // Failure statistics are sent, with the reason and the flag true, only when
            // InterstitialsManager reports it actually cancelled the ad.
            if (InterstitialsManager.getInstance(mContext).cancelAd(currentAd)) {
                GA
                        .getInstance(mContext)
                        .getStatisticsSink()
                        .onFailedToDisplay(currentAd.getPluginId(), currentAd.getSetterName(), reason, true);
            }
            // Cancelled ads are then always reported as FAILED through onInterstitialStateChange,
            // so overrides see it and the slider child's ad state is reset; the reference was
            // cleared first, so a nested cancel finds no ad.
            onInterstitialStateChange(currentAd, AdWrapper.IInterstitialsStateListener.AdState.FAILED);
        }
    }

    @Override
    public void skipAdEventOnce(final String adEvent) {
        // Stores a single event name; a later call replaces it.
        mAdEventSkipOnce = adEvent;
    }

    @Override
    public boolean shouldSkipAdEventOnce(@NonNull String adEvent) {
        final boolean result;
        // One-shot: a matching event returns true once and clears the stored name, while a
        // different event returns false and leaves it in place.
        if (mAdEventSkipOnce != null && mAdEventSkipOnce.equals(adEvent)) {
            mAdEventSkipOnce = null;
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
