/*
 * Presents a dynamic lock-screen plugin whose screens are web pages. URL entries stored per
 * starter in UrlDao become WebPage objects, which a WebViewPagerAdapter shows in a swipeable
 * ViewPager inside a FrameLayout; that layout can also host an attached reader view on top. The
 * static entry points setUrls and setNextArticleUrls rewrite the stored entries, then call
 * updateData on the live plugin found by key in PluginsController. Expand and collapse drive the
 * adapter's resume and pause, the operator-data dialog, runtime permission requests and the
 * interstitial flow. That flow's loading overlay and Magazine WebAd trigger are coordinated
 * through onInterstitialStateChange and processWebAdTrigger. Views are built and pages are swapped
 * on the UI-thread handler, while URL validation and enabled-state writes run on the queue
 * executor.
 */
package com.evririo.lockscreen.plugins.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.customtabs.InterstitialController;
import com.evririo.lockscreen.launcher.GuideStepDialog;
import com.evririo.lockscreen.notifications.BaseReaderController;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.INotification;
import com.evririo.lockscreen.plugins.PluginMarker;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.dynamic.DynamicPluginAttributes;
import com.evririo.lockscreen.plugins.dynamic.DynamicStarter;
import com.evririo.lockscreen.plugins.interstitials.AdWrapper;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.plugins.utils.ReplaceUrlHelper;
import com.evririo.lockscreen.plugins.webview.WebAdTrigger.TriggerHandler;
import com.evririo.lockscreen.plugins.webview.WebViewPagerAdapter.WebPage;
import com.evririo.lockscreen.plugins.webview.db.UrlDao;
import com.evririo.lockscreen.plugins.webview.db.UrlEntry;
import com.evririo.lockscreen.plugins.webview.db.UrlHolder;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.SecurityUtils;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.ui.sliderPlugin.IDescriptionBlock;
import com.evririo.lockscreen.ui.sliderPlugin.DotsLoadingView;
import com.evririo.lockscreen.ui.sliderPlugin.SearchSliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.ui.sliderPlugin.TouchSliderChild;
import com.evririo.lockscreen.utils.ActivityResizer;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.permissions.PermissionPluginState;
import com.evririo.lockscreen.utils.permissions.PermissionRequestReason;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;
import com.evririo.lockscreen.utils.Settings2.Preferences;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.start.server.recommender.model.NextArticleData;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.brilerex.plugin.util.PluginKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All identity (id, title, description, security requirement) comes from the
 * DynamicPluginAttributes given at construction. getStarterName returns that same id, so the id is
 * also the key for stored URL entries and for the enabled preference.
 */
public class WebViewPlugin extends ReaderPlugin implements DynamicStarter, PluginMarker {
    private static final String TAG = WebViewPlugin.class.getSimpleName();

    /**
     * Formatted with the plugin id by getWasPreloadedKey, giving one SharedPreferences flag per
     * plugin that records whether the one-time preload has already happened.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String WAS_PRELOADED_KEY_FORMAT = "%s_was_preloaded_key";
    /**
     * Minimum gap in milliseconds between prompts from askForPermission; with a last prompt at
     * 1,000 ms, a new one is allowed only once the clock passes 4,000 ms.
     */
    private static final long ASK_FOR_PERMISSION_INTERVAL = 3000;
    /**
     * Static, so it is shared by all instances. It stays -1 until updateLastPermissionRequestTime
     * records a prompt, so before that the interval test in askForPermission passes at any real
     * clock time.
     */
    private static long mLastAskForPermission = -1;

    private final com.evririo.lockscreen.plugins.dynamic.DynamicPluginAttributes dynamicPluginAttributes;
    /**
     * Global switch for external-browser mode, built from a resource key and a resource default;
     * it is one of the four conditions useExternalBrowser requires.
     */
    private final Supplier<Boolean> mUseExternalBrowserGlobal;
    /**
     * Opens URLs outside the plugin. It is created with the "starterOpen" placement name, the same
     * name onExpand checks with InterstitialsManager.
     */
    private final com.evririo.lockscreen.customtabs.UrlOpener mExternalBrowserFeedOpener;
    /**
     * True until updateData finds entries. It makes the first-entries branch of updateData run
     * once per change from empty to non-empty, and it is set back when the entries vanish.
     */
    private boolean isEmpty = true;

    private ViewPager mViewPager;
    private WebViewPagerAdapter mPagerAdapter;
    private FrameLayout mMainLayout;

    private SharedPreferences mPreferences;

    private ReplaceUrlHelper mReplaceUrlHelper;
    private ViewGroup bannerContainer;
    private Handler mHandler;

    /**
     * Set by attachReader and cleared by detachReader. While true, the screen count and the
     * Magazine WebAd handler come from the reader instead of the pager adapter.
     */
    private boolean mReaderAttached = false;
    /**
     * True while no preload or restored state has been used for the current page set. updateData
     * sets it back to true, while preloadWebView and the state restore in onAttachedToActivity set
     * it to false; shouldPreloadWebView requires it.
     */
    private boolean mFirstLoad = true;
    private boolean mIsPreloadEnabled = false;
    private ActivityResizer mActivityResizer;
    /**
     * URL captured by showReader in external-browser mode. unlock prefers it over the page URL,
     * and getSliderChild clears it when it builds the external-browser child.
     */
    private String mNotificationUrl;

    /**
     * Counts interstitials shown since the last expand. It is reset in onExpand and incremented on
     * SHOWN; processWebAdTrigger fires only while it is still zero.
     */
    private AtomicInteger mDisplayedInterstitialAds = new AtomicInteger(0);

    /**
     * Listener handed to the adapter; received titles are ignored.
     */
    private WebView.TitleListener mTitleListener = new WebView.TitleListener() {
        @Override
        public void onTitleReceived(final String title) {
        }
    };

    /**
     * Overlay added to mMainLayout while an interstitial loads. Every removal path also sets it
     * back to null.
     */
    private View mInterstitialLoadingView;
    /**
     * Advanced through PermissionPluginState transitions on each expand, and on collapse while not
     * paused. onExpand prompts only when the state after its step equals PERMISSION_NEVER_CHECKED.
     */
    private PermissionPluginState mNeedToCallWeatherPermission = PermissionPluginState.PERMISSION_NEVER_CHECKED;

    /**
     * Mirrors onPause and onResume, so onCollapse advances the permission state only while the
     * plugin is not paused.
     */
    private boolean mIsPaused = false;

    /**
     * Set in onExpand when a starterOpen or notificationOpen interstitial is active. It tells
     * processWebAdTrigger to fire the Magazine WebAd if that interstitial ends with none shown,
     * and it is cleared once processWebAdTrigger runs its branch.
     */
    private boolean mWaitForFirstInterstitial = false;
    /**
     * Trigger currently handed to a TriggerHandler. detachReader re-dispatches it to the pager if
     * the reader never fired it, and onCollapse drops it.
     */
    private WebAdTrigger mMagazineWebAdTrigger;
    /**
     * Returned by softPauseActivity. getSliderChild sets it false for the external-browser child
     * and true otherwise.
     */
    private boolean mUseActivitySoftPause = true;

    public WebViewPlugin(final Context context,
                         final DynamicPluginAttributes dynamicPluginAttributes) {
        super(context);
        this.dynamicPluginAttributes = dynamicPluginAttributes;
        setAllowByDefault(true);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mReplaceUrlHelper = ReplaceUrlHelper.getInstance();
        mPagerAdapter = new WebViewPagerAdapter(getContext(), mTitleListener, this);
        // Initial preload flag; updatePreloadState refreshes it after each new page set.
        mIsPreloadEnabled = mPagerAdapter.isPreloadEnabled();
        mHandler = ExecutorsController.INSTANCE.UI_THREAD;
        // View creation is posted to the front of the UI queue, so it runs on the UI thread ahead
        // of other pending UI work, including the post made later in onAttachedToActivity. Until
        // it runs, mViewPager and mMainLayout are null; attachReader checks for the null layout.
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                mViewPager = new LockableViewPager(getContext());
                mViewPager.setAdapter(mPagerAdapter);
                mViewPager.setOnPageChangeListener(mPageChangeListener);

                mMainLayout = new FrameLayout(mContext);
                mMainLayout.addView(mViewPager);
            }
        });

        mUseExternalBrowserGlobal = Preferences.newBooleanPreferenceFromRes(context,
                R.string.webview_use_external_browser_key, R.bool.webview_use_external_browser);
        // The Activity supplier calls getActivity on each use, so the opener uses whichever
        // activity the plugin is attached to when it opens, not one fixed at construction.
        mExternalBrowserFeedOpener = new InterstitialController(getContext(), Suppliers.ofInstance(this), new Supplier<Activity>() {
            @Override
            public Activity get() {
                return resolveActivity();
            }

            private Activity resolveActivity() {
                return getActivity();
            }
        }, "starterOpen", true);
    }

    /**
     * Rebuilds the pages from the stored URL entries. It is synchronized on the instance, the same
     * lock that updateData takes.
     */
    @Override
    public synchronized void initializeFromSettings() {
        updateData();
    }

    @Override
    public boolean isVisibleInSettingsByDefault() {
        return true;
    }

    /**
     * The class-level lock serializes concurrent URL batches. Each map key is a starter name,
     * which is the plugin id; an empty map changes nothing.
     */
    public static synchronized void setUrls(Context context, Map<String, UrlHolder> entity) {
        if (entity.size() == 0) {
            return;
        }

        for (final String url : entity.keySet()) {
            proccessStarterUrls(context, entity.get(url).getUrls(), url);
        }
    }

    /**
     * Replaces every stored entry of one starter with the new list, while keeping the enabled flag
     * of entries that already existed. The existing entries are read before the delete, since
     * afterwards they would be gone. indexOf matches through UrlEntry.equals, so an entry found at
     * index i takes the enabled state of existingEntries[i], and new entries keep the flag they
     * arrived with. The live plugin with that key, if any, then refreshes its pages.
     */
    private static void proccessStarterUrls(Context context, List<UrlEntry> urls, String url) {
        List<UrlEntry> existingEntries = UrlDao.getInstance(context).getUrlsByStarter(url);
        UrlDao.getInstance(context).deleteByStarter(url);
        for (UrlEntry entry : urls) {
            int i = existingEntries.indexOf(entry);
            if (i != -1) {
                entry.setEnabled(existingEntries.get(i).isEnabled());
            }
        }
        UrlDao.getInstance(context).saveUrls(urls);

        ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(url);
        if (plugin instanceof WebViewPlugin) {
            ((WebViewPlugin) plugin).updateData();
        }
    }

    /**
     * For each starter key, resolves the next-article URLs through the DAO, stores them and
     * refreshes the matching live plugin. Missing keys and other plugin types are skipped by the
     * instanceof check.
     */
    public static void setNextArticleUrls(Map<String, List<NextArticleData>> mData) {
        UrlDao urlDao = UrlDao.getInstance(Application.getInstance());
        for (String url : mData.keySet()) {
            urlDao.saveNextArticleUrls(urlDao.findNextArticleUrls(mData.get(url)));
            ILockScreenPlugin plugin = PluginsController.getDefaultInstance().getPluginByKey(url);
            if (plugin instanceof WebViewPlugin) {
                ((WebViewPlugin) plugin).updateData();
            }
        }
    }

    @Override
    public void update(int iIndex, boolean userAction) {
    }

    public void updateAll() {
    }

    @Override
    public INotification getNotification(int iIndex) {
        return null;
    }

    @Override
    public void unlock(int iIndex) {
    }

    /**
     * An attached reader's screen count takes precedence; otherwise there is one screen per pager
     * page. A reader that exists but is not attached still falls back to the pager.
     */
    @Override
    public int getScreenCount(LockerActivity.PluginViewType viewType) {
        if (mReader != null && mReaderAttached) {
            return mReader.getReaderScreenCount();
        }
        return mPagerAdapter.getCount();
    }

    @Override
    public String getScreenInfo(final int iIndex) {
        // Returns null when the adapter has no page for the index.
        final WebViewPagerAdapter.WebPage webPage = mPagerAdapter.getPage(iIndex);
        return webPage != null ? webPage.getTitle() : null;
    }

    /**
     * A settings screen is offered only when the starter has at least two visible entries; with
     * zero or one the result is null.
     */
    @Override
    public Intent getSettingsIntent() {
        List<UrlEntry> visibleEntries = UrlDao.getInstance(getContext()).getVisibleUrlsByStarter(
                getStarterName());
        Intent intent = null;

        if (visibleEntries.size() > 1) {
            intent = new Intent(getContext(), WebViewSettingsActivity.class);
            intent.putExtra("com.evririo.lockscreen.plugins.STARTER_NAME_KEY", getStarterName());
        }

        return intent;
    }

    @Override
    public String getScreenDescription(final int iIndex) {
        final WebViewPagerAdapter.WebPage webPage = mPagerAdapter.getPage(iIndex);
        return webPage != null ? webPage.getDescription() : null;
    }

    /**
     * Order of handling: an existing reader always consumes the press. Otherwise a full-screen
     * custom view is hidden first, then the WebView goes back in history. The method returns
     * false, leaving the press to the caller, when there is no page, no WebView or no history.
     */
    @Override
    public boolean handleBackButton() {
        boolean res = true;

        if (mReader != null) {
            mReader.handleBackButton();
            return res;
        }

        final int pos = mViewPager.getCurrentItem();
        final WebPage page = mPagerAdapter.getPage(pos);
        if (page == null) {
            res = false;
        } else {
            final WebView webView = page.getWebView();

            if (webView == null) {
                res = false;
            } else {
                // The cast is unchecked, so every page's WebView must carry a
                // WebViewPagerAdapter.WebEventsListener.
                final WebViewPagerAdapter.WebEventsListener listener = (WebViewPagerAdapter.WebEventsListener) webView.getEventsListener();
                if (listener.getCustomView() != null) {
                    listener.onHideCustomView();
                } else if (webView != null && webView.canGoBack()) {
                    listener.setPageLoaded(false);
                    webView.onPause();
                    webView.onResume();
                    webView.goBack();
                } else {
                    res = false;
                }
            }
        }

        return res;
    }

    /**
     * First resets the count of interstitials shown. For plugins whose id contains the weather
     * plugin name, it may request permissions and return early, which skips adapter resume and ad
     * setup. Otherwise it resumes the adapter, opens a next-article reader or validates the
     * current URL, and syncs the description block. It then picks the Magazine WebAd path: wait
     * for an active starterOpen or notificationOpen interstitial, or dispatch a new trigger at
     * once when none is active and interstitial monetization and notifications are enabled.
     */
    @Override
    public void onExpand(final SliderChild psp) {
        mDisplayedInterstitialAds.set(0);
        if (isYahooWeatherPlugin()) {
            PermissionRequester requester = PermissionRequester.getInstance();
            // The state is advanced before the test, so the prompt fires only when the transition
            // lands on PERMISSION_NEVER_CHECKED and the group is still not granted.
            mNeedToCallWeatherPermission = mNeedToCallWeatherPermission.nextStateOnExpand();

            if ((mNeedToCallWeatherPermission == PermissionPluginState.PERMISSION_NEVER_CHECKED) &&
                    !requester.areGroupGranted(PermissionsGroup.WEBVIEW_PLUGIN)) {
                // The plugin is reopened on its current screen before the system permission
                // request is made.
                LockerActivity.getCurrentActivity().openPlugin(getPluginId(), getCurrentScreen(), true);
                requester.requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.WEBVIEW_PLUGIN);
                return;
            }
        }

        mPagerAdapter.onResume();

        final WebPage page = mPagerAdapter.getCurrentPage();
        if (page != null) {
            showNextArticleUrl(page);
            validateUrl(page);
        }

        mDescriptionBlock.setCurrentScreen(mViewPager.getCurrentItem());

        TriggerHandler handler = getMagazineWebAdHandler();
        // Cleared on every expand, so a wait left over from an earlier expand cannot fire a
        // trigger now.
        mWaitForFirstInterstitial = false;
        if (handler != null) {
            if (InterstitialsManager.getInstance(mContext).isAdActive(this, "starterOpen")
                    || InterstitialsManager.getInstance(mContext).isAdActive(this, "notificationOpen")) {
                mWaitForFirstInterstitial = true;
            } else if (Application.getInstance().getSuspendMonetization().isMonetizationEnabled(MonetizationAsset.INTERSTITIAL)
                    && isNotificationEnabled()) {
                Logger.debug(WebAdTrigger.TAG, "Interstitial missing, Magazine WebAd will be triggered in: " + handler.getClass().getCanonicalName());
                mMagazineWebAdTrigger = new WebAdTrigger();
                handler.dispatchWebAdTrigger(mMagazineWebAdTrigger);
            }
        }

        super.onExpand(psp);
    }

    /**
     * Decides where a Magazine WebAd goes. When a reader is attached and implements
     * TriggerHandler, only that reader is considered, and the result is null if it cannot handle
     * the trigger. In every other case, the pager adapter is used if it accepts triggers. A null
     * result means no one can show the ad.
     */
    @Nullable
    private TriggerHandler getMagazineWebAdHandler() {
        TriggerHandler handler = null;
        if (mReaderAttached && mReader instanceof TriggerHandler) {
            TriggerHandler readerHandler = (TriggerHandler) mReader;
            if (readerHandler.canHandleTrigger()) {
                handler = readerHandler;
            }
        } else if (mPagerAdapter.canHandleTrigger()) {
            handler = mPagerAdapter;
        }
        return handler;
    }

    /**
     * Before building the child, prompts for runtime permissions when the enabled entry at the
     * adapter's current position allows user data; a position past the list end skips the check.
     */
    @Override
    public AbstractAnimatedChild getChild(int index, LockerActivity.PluginViewType pluginViewType) {
        List<UrlEntry> urlEntries = UrlDao.getInstance(getContext()).getEnabledNextArticleUrls(getStarterName());
        if (urlEntries.size() > mPagerAdapter.getCurrentPosition()) {
            String url = urlEntries.get(mPagerAdapter.getCurrentPosition()).getUrl();
            if (mReplaceUrlHelper.isUserDataAllowed(url)) {
                askForPermission();
            }
        }
        return super.getChild(index, pluginViewType);
    }

    /**
     * Is called when the plugin is collapsed.
     *
     * @param psp plugin slider child
     */
    @Override
    public void onCollapse(final SliderChild psp) {
        super.onCollapse(psp);
        if (mOperatorDataAccessAlertDialog != null && mOperatorDataAccessAlertDialog.isShowing()) {
            mOperatorDataAccessAlertDialog.dismiss();
        }
        mPagerAdapter.hideAllCustomViews();
        WebPage page = mPagerAdapter.getPage(mViewPager.getCurrentItem());
        if (page != null) {
            WebView webView = page.getWebView();
            // The visible page is reloaded, then the adapter pauses and clears that position.
            if (webView != null) {
                webView.reload();
            }
        }
        mPagerAdapter.pauseAndClearPage(mViewPager.getCurrentItem());
        mPagerAdapter.destroyBanner();
        mPagerAdapter.dismissChooser();
        WebView.dismissDialog();
        mPagerAdapter.onPause();
        // The permission state advances on collapse only while the plugin is not paused.
        if (!mIsPaused) {
            mNeedToCallWeatherPermission = mNeedToCallWeatherPermission.nextStateOnCollapse();
        }
        LockerActivity activity = LockerActivity.getCurrentActivity();
        // The cancel reason tells a paused activity apart from a plain collapse.
        if (activity != null && activity.isPaused()) {
            cancelLoadingAd("Activity closed");
        } else {
            cancelLoadingAd("Starter closed");
        }
        // Dropping the trigger stops detachReader from re-dispatching a stale one after this
        // collapse.
        mMagazineWebAdTrigger = null;
    }

    /**
     * Runs after any security unlock request. On display, it enables an ActivityResizer and resize
     * soft-input mode, so the keyboard shrinks the window instead of covering page fields, and
     * tells the adapter which page is selected. It also requests an unlock when the id starts with
     * the gmail_webview_plugin_id resource. On hide, it switches back to pan mode, but only when a
     * resizer had been enabled.
     */
    private void onScreenDisplayStatusChangeAfterSecurityCheck(final int iIndex, boolean displayed) {
        super.onScreenDisplayStatusChange(iIndex, displayed);

        if (displayed) {
            if (getActivity() != null) {
                mActivityResizer = new ActivityResizer(getActivity());
                mActivityResizer.enable();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            mPagerAdapter.onPageSelected(mViewPager.getCurrentItem());

            if (isGmailPlugin()) {
                SecurityService.requestUnlock(getContext(), "Gmail plugin", false, false, false);
            }
        } else {
            if (mActivityResizer != null) {
                mActivityResizer.disable();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                mActivityResizer = null;
            }
        }
    }

    @Override
    public boolean isDrawerWithChildren() {
        return true;
    }

    @Override
    public void setDescriptionBlock(final IDescriptionBlock descriptionBlock) {
        super.setDescriptionBlock(descriptionBlock);
        // The 1.0 threshold is applied only when the description block is a TouchSliderChild.
        if (mDescriptionBlock instanceof TouchSliderChild) {
            ((TouchSliderChild) mDescriptionBlock).setThreshold(1.0f);
        }
    }

    @Override
    public String getPluginEnabledKeyByPackage() {
        return "enable_" + getStarterName();
    }

    @Override
    public String getPackageName() {
        return getStarterName();
    }

    /**
     * Reads the enabled entries and the enabled and enabled-by-user flags, then pushes an enabled
     * state through PluginPreferences. There are three cases. If entries appear while isEmpty is
     * true, the plugin is enabled unless the user set it; for example, byUser=false gives enabled
     * even when the stored flag is false. If there are no entries, the plugin stays enabled only
     * if the user enabled it and the flag is true. Otherwise the stored flags are reapplied.
     */
    public synchronized void updateData() {
        List<UrlEntry> entries = UrlDao.getInstance(getContext()).getEnabledNextArticleUrls(
                getStarterName());
        final String enablePlugin = getPluginEnabledKeyByPackage();
        boolean isEnabled = mPreferences.getBoolean(enablePlugin, true);
        boolean isEnabledByUser = mPreferences.getBoolean(PluginKeys.getEnabledByUserKey(this), false);
        Logger.debug(TAG, "updateData() - key: " + getPluginEnabledKeyByPackage()
                + ": enabled = " + isEnabled
                + " byUser = " + isEnabledByUser);

        if (isEmpty && entries.size() > 0) {
            Logger.debug(TAG, "updateData() - 1. setPluginEnabled(): "
                    + " enabled  = " + (!isEnabledByUser || isEnabled)
                    + " byUser = " + isEnabledByUser
                    + " " + getPluginEnabledKeyByPackage());
            PluginPreferences.setPluginEnabledWithInteraction(getContext(), this,
                    !isEnabledByUser || isEnabled, isEnabledByUser);
            isEmpty = false;
        } else if (entries.size() <= 0 && (!isEnabled || entries.size() != 1)) {
            Logger.debug(TAG, "updateData() - 3. setPluginEnabled(): "
                    + (isEnabledByUser && isEnabled)
                    + " byUser = " + isEnabledByUser
                    + " " + getPluginEnabledKeyByPackage());
            PluginPreferences.setPluginEnabledWithInteraction(getContext(), this,
                    isEnabledByUser && isEnabled, isEnabledByUser);
            isEmpty = true;
            return;
        } else {
            Logger.debug(TAG, "updateData() - 2. setPluginEnabled(): "
                    + " enabled  = " + isEnabled
                    + " byUser = " + isEnabledByUser + " " + getPluginEnabledKeyByPackage());
            PluginPreferences.setPluginEnabledWithInteraction(getContext(), this, isEnabled, isEnabledByUser);
        }

        final List<WebPage> pages = new ArrayList<>();
        for (UrlEntry entry : entries) {
            String url = entry.getUrl();
            // URLs that still need the user's operator-data choice keep their placeholders; all
            // others are substituted now. Neither those pages nor next-article pages are marked
            // for loading: the first kind goes through the dialog in validateUrl, the second
            // through showNextArticleUrl.
            WebPage page = new WebPage(entry, mReplaceUrlHelper.needsUserChoice(url) ?
                    url : mReplaceUrlHelper.replacePlaceholders(url));
            page.setLoadNeeded(!mReplaceUrlHelper.needsUserChoice(url) && !entry.isNextArticleEnabled());
            if (page.isLoadNeeded()) {
                Logger.debug(TAG, "Url after updating data "
                        + page.getUrl());
            }
            pages.add(page);
        }
        // The page list is built on the calling thread but applied on the UI handler. Saved
        // WebView state is cleared first, so state from the previous page set is not restored onto
        // the new one. Preload bookkeeping is then refreshed, and mFirstLoad is reset so the new
        // set may preload once.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearSavedState();
                mPagerAdapter.setPages(pages);
                updatePreloadState();
                notifyChanged();
                mFirstLoad = true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * Keeps the was-preloaded flag in step with the adapter. With preload on, a missing flag is
     * created as false and an existing one is kept, so a past preload is not repeated. With
     * preload off, the flag is removed, so enabling preload later allows one new preload.
     */
    private void updatePreloadState() {
        mIsPreloadEnabled = mPagerAdapter.isPreloadEnabled();
        SharedPreferences.Editor editor = mPreferences.edit();
        if (mIsPreloadEnabled) {
            if (!mPreferences.contains(getWasPreloadedKey())) {
                editor.putBoolean(getWasPreloadedKey(), false);
            }
        } else {
            editor.remove(getWasPreloadedKey());
        }
        editor.apply();
    }

    @SuppressWarnings("SpellCheckingInspection")
    @NonNull
    private String getWasPreloadedKey() {
        // For example, id "news" yields "news_was_preloaded_key".
        return String.format(WAS_PRELOADED_KEY_FORMAT, getPluginId());
    }

    /**
     * Requests the WEBVIEW_PLUGIN group when it is not granted and more than 3,000 ms have passed
     * since mLastAskForPermission. That timestamp is set through updateLastPermissionRequestTime.
     */
    private void askForPermission() {
        PermissionRequester requester = PermissionRequester.getInstance();
        if (!requester.areGroupGranted(PermissionsGroup.WEBVIEW_PLUGIN)
                && (mLastAskForPermission + ASK_FOR_PERMISSION_INTERVAL < System.currentTimeMillis())) {
            LockerActivity.getCurrentActivity().openPlugin(getPluginId(), getCurrentScreen(), true);
            PermissionRequester.getInstance().requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.WEBVIEW_PLUGIN);
        }
    }

    /**
     * Runs when an interstitial outlasts its timeout. It removes the loading overlay, cancels the
     * load with the delay in milliseconds as the reason (5 seconds gives "5000"), and passes -5 to
     * processWebAdTrigger.
     */
    private class RemoveLoadingAnimationTask implements Runnable {
        /**
         * Set from the ad's timeout before each posting; the one instance is reused, so a later
         * STARTED overwrites it.
         */
        int delaySeconds;

        public void setDelaySeconds(int delaySeconds) {
            this.delaySeconds = delaySeconds;
        }

        @Override
        public void run() {
            if (mMainLayout != null && mInterstitialLoadingView != null) {
                mMainLayout.removeView(mInterstitialLoadingView);
                mInterstitialLoadingView = null;
            }
            // Multiplying by 1000L keeps the product in long arithmetic.
            String delay = Long.toString(delaySeconds * 1000L);
            cancelLoadingAd(delay);
            processWebAdTrigger(-5);
        }
    }

    /**
     * mPosition must be a valid index into the starter's enabled entries. A URL with parameters
     * leads to a full data rebuild.
     */
    private class UrlValidationTask implements Runnable {

        public UrlValidationTask(int pos) {
            mPosition = pos;
        }

        private int mPosition;

        @Override
        public void run() {
            // Runs on the queue executor, so the DAO read and updateData happen off the UI thread;
            // updateData itself posts the page swap back to the UI handler.
            final List<UrlEntry> entries = UrlDao.getInstance(getContext()).getEnabledNextArticleUrls(getStarterName());
            String url = entries.get(mPosition).getUrl();
            if (mReplaceUrlHelper.urlWithParams(url)) {
                updateData();
            }
        }
    }

    /**
     * Creates the operator-data dialog lazily, and recreates it when the current activity is not
     * the dialog's owner, because a dialog belongs to one activity window. Touch outside is
     * disabled, so cancel comes from the back press and collapses the active slider child.
     */
    private OperatorDataAccessDialog initAlertDialog() {
        if (mOperatorDataAccessAlertDialog == null || !mOperatorDataAccessAlertDialog.getOwnerActivity().equals(getActivity())) {
            mOperatorDataAccessAlertDialog = new OperatorDataAccessDialog(getActivity());
            mOperatorDataAccessAlertDialog.setOwnerActivity(getActivity());
            mOperatorDataAccessAlertDialog.setCanceledOnTouchOutside(false);

            mOperatorDataAccessAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LockerActivity.getCurrentSliderPanel().getActiveChild().collapse(true);
                }
            });

        }
        return mOperatorDataAccessAlertDialog;
    }

    private OperatorDataAccessDialog mOperatorDataAccessAlertDialog;

    /**
     * Prefix match on the resource id, so ids with a suffix also count.
     */
    private boolean isGmailPlugin() {
        return getPluginId().startsWith(getContext().getString(R.string.gmail_webview_plugin_id));
    }

    /**
     * Case-insensitive substring match of a resource name within the plugin id.
     */
    private boolean isYahooWeatherPlugin() {
        return AppUtils.containsIgnoreCase(getPluginId(), getContext().getString(R.string.yahoo_weather_plugin_name));
    }

    @Override
    public Drawable getDefaultSettingsIcon() {
        return getContext().getResources().getDrawable(R.drawable.outbrainicon96);
    }

    @Override
    public Drawable getDefaultExpandedIcon() {
        return getContext().getResources().getDrawable(R.drawable.icon_outbrain_color);
    }

    @Override
    public Drawable getDefaultCollapsedIcon() {
        return getContext().getResources().getDrawable(R.drawable.icon_outbrain);
    }

    /**
     * Hands the activity to the adapter. On Lollipop and later, it restores WebView state saved by
     * onDestroy, uses it once and counts it as the first load, so no preload follows. Setting the
     * main layout as the child's view is posted, so it runs after the view creation the
     * constructor posted to the front of the queue.
     */
    @Override
    @UiThread
    protected void onAttachedToActivity(@NonNull Activity activity) {
        super.onAttachedToActivity(activity);
        mPagerAdapter.setActivity(activity);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !mSavedState.isEmpty()) {
            Logger.debug(TAG, "registerActivity() - restoring WebView");
            mPagerAdapter.restoreInstanceState(mSavedState);
            clearSavedState();
            mFirstLoad = false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAnimatedChildWithView.setView(mMainLayout);
            }
        });
    }

    /**
     * Opens the URL captured from a reader when there is one, otherwise the URL of the page at the
     * index; in that case a page must exist at the index.
     */
    @Override
    public void unlock(int index, @Nullable Map<String, String> shortcutExtras) {
        final WebViewPagerAdapter.WebPage page = mPagerAdapter.getPage(index);
        final String url = mNotificationUrl != null ? mNotificationUrl : page.getUrl();
        mExternalBrowserFeedOpener.openUrl(url);
    }

    /**
     * In external-browser mode the reader is not shown: its start URL is kept for unlock to open,
     * and the call reports handled.
     */
    @Override
    protected boolean showReader(BaseReaderController reader) {
        boolean handled;
        if (useExternalBrowser()) {
            mNotificationUrl = reader.getReaderStartUrl();
            handled = true;
        } else {
            handled = super.showReader(reader);
        }
        return handled;
    }

    /**
     * WebView state bundles keyed by string. onDestroy fills them on Lollipop and later, and the
     * next attach uses them up.
     */
    private Map<String, Bundle> mSavedState = new HashMap<>();

    private void clearSavedState() {
        mSavedState.clear();
    }

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    public void setBannerContainer(ViewGroup bannerContainer) {
        this.bannerContainer = bannerContainer;
    }

    /**
     * Tracks swipes to give the description block a signed offset from -1 to 1, negative when
     * moving to an earlier page.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        private int scrollState = ViewPager.SCROLL_STATE_IDLE;
        private float slideOffset = 0f;
        private int lastPosition = 0;

        // Tells the adapter about the selection, then validates that page's URL, which may show
        // the operator dialog.
        @Override
        public void onPageSelected(final int position) {
            mPagerAdapter.onPageSelected(position);
            validateUrl(mPagerAdapter.getPage(position));
        }

        @Override
        public void onPageScrolled(final int position, final float offset, final int grr) {

            // Offsets are forwarded only while the pager is dragging or settling; going idle
            // resets them in onPageScrollStateChanged.
            if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
                // ViewPager reports the left page as position, so moving back makes position
                // smaller than where the drag began; offset 0.3 then gives -0.7. The clamps stop a
                // snap back to 0 when the pager lands and offset resets. Landing forward with a
                // previous value above 0.8 gives 1, and landing back with a value below 0.1 gives
                // -1.
                if (lastPosition > position) { // swipe left
                    if (slideOffset < 0.1f && offset < 0.01f) {
                        slideOffset = -1.0f;
                    } else {
                        slideOffset = offset - 1.0f;
                    }
                } else { // swipe right
                    if (slideOffset > 0.8f && offset < 0.01f) {
                        slideOffset = 1.0f;
                    } else {
                        slideOffset = offset;
                    }
                }
                if (mDescriptionBlock != null) {
                    mDescriptionBlock.setScrollOffset(slideOffset);
                    SurfaceView.getInstance().invalidateView();
                }
            }

        }

        // At the start of a drag, records the starting page, zeroes the offset and hides the soft
        // keyboard. On idle, snaps the description block to the settled page with zero offset.
        // Every state change redraws the surface.
        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            final int position = mViewPager.getCurrentItem();
            if (state == ViewPager.SCROLL_STATE_DRAGGING) { // start dragging
                slideOffset = 0.0f;
                lastPosition = position;

                Activity activity = getActivity();
                if (activity != null && activity.getCurrentFocus() != null) {
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            activity.getCurrentFocus().getWindowToken(), 0);
                }
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {// end dragging
                mDescriptionBlock.setCurrentScreen(position);
                mDescriptionBlock.setScrollOffset(0);
            }

            // update view
            SurfaceView.getInstance().invalidateView();
        }
    };

    /**
     * Next-article readers do not drive the description block; other readers sync it to their page
     * and redraw.
     */
    @Override
    public void onReaderPageSelected(final int position) {
        if (!(mReader instanceof NextArticleReader)) {
            mDescriptionBlock.setCurrentScreen(position);
            LockerActivity.invalidateCurrentActivity();
        }
    }

    /**
     * Does nothing before the constructor's posted view setup has run, or when no view is given.
     * Otherwise it overlays the reader, hides the pager and marks the reader attached. The fixed
     * id lets detachReader find the view again.
     */
    @Override
    protected void attachReader(View readerView) {
        if (mMainLayout == null || readerView == null) {
            return;
        }
        readerView.setId(R.id.notification_reader_layout_id);
        mMainLayout.addView(readerView);
        mViewPager.setVisibility(View.GONE);
        mReaderAttached = true;
    }

    /**
     * Reverses attachReader and resyncs the description block. If the pager's current page is a
     * next-article page, whose load flag updateData leaves false, leaving the reader also
     * collapses the slider child.
     */
    @Override
    protected void detachReader() {
        View reader = mMainLayout.findViewById(R.id.notification_reader_layout_id);
        if (reader != null) {
            mMainLayout.removeView(reader);
        }
        mViewPager.setVisibility(View.VISIBLE);
        mReaderAttached = false;
        mDescriptionBlock.setCurrentScreen(mViewPager.getCurrentItem());
        LockerActivity.invalidateCurrentActivity();
        if (mPagerAdapter.getCount() != 0
                && mPagerAdapter.getPage(mViewPager.getCurrentItem()).isNextArticleEnabled()) {
            SliderChild child = mSliderChildWeakReference.get();
            if (child != null) {
                child.collapse(true);
            }
        }

        // A trigger the reader never fired gets a second chance in the pager, if the pager accepts
        // triggers.
        if (mMagazineWebAdTrigger != null && !mMagazineWebAdTrigger.isTriggered()
                && mPagerAdapter.canHandleTrigger()) {
            Logger.debug(WebAdTrigger.TAG, "Reader haven't handled Magazine WebAd, will try to trigger it in plugin page");
            mPagerAdapter.dispatchWebAdTrigger(mMagazineWebAdTrigger);
        }
    }

    /**
     * Only next-article pages open a NextArticleReader, starting at the page URL with navigation
     * on; in external-browser mode showReader only captures that URL.
     */
    private void showNextArticleUrl(final WebPage pageContainer) {
        if (pageContainer.isNextArticleEnabled()) {
            NextArticleReader nextArticleReader = new NextArticleReader(getActivity(), this,
                    getPluginId(), pageContainer.getNextArticleUrl());
            nextArticleReader.setReaderStartUrl(pageContainer.getUrl());
            nextArticleReader.setNavigationEnabled(true);
            showReader(nextArticleReader);
        }

    }

    /**
     * Pages still waiting for the operator-data choice show the dialog. Others get a background
     * check of the adapter's current position, which is not necessarily the page passed in.
     */
    private void validateUrl(final WebPage pageContainer) {
        if (mReplaceUrlHelper.needsUserChoice(pageContainer.getUrl())) {
            initAlertDialog().show();
        } else {
            ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new UrlValidationTask(mPagerAdapter.getCurrentPosition()));
        }
    }

    /**
     * Asks whether operator data may be put into URLs. Both answers store the choice in
     * ReplaceUrlHelper, report it to analytics and dismiss the dialog. Declining re-validates the
     * current URL, and so does accepting, except on Android 6.0 and later without the group
     * granted, where permissions are requested instead.
     */
    private class OperatorDataAccessDialog extends GuideStepDialog {
        public OperatorDataAccessDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            // The title feature is removed before setContentView, since window features must be
            // requested before content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.accept_allert_dialog);
            super.initViews();
        }

        @Override
        protected String getTitle(final Context context) {
            return context.getResources().getString(R.string.ask_permission_dialog_title);
        }

        @Override
        protected String getDescription(final Context context) {
            return context.getResources().getString(R.string.ask_permission_dialog_text);
        }

        @Override
        protected void onOkClicked(final Context context) {
            mReplaceUrlHelper.setPermission(ReplaceUrlHelper.UserOperatorPermission.USER_ALLOWED);
            GA.getInstance(getContext()).reportOperatorData(true);
            dismiss();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    !PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.WEBVIEW_PLUGIN)) {
                LockerActivity.getCurrentActivity().openPlugin(getPluginId(), getCurrentScreen(), true);
                PermissionRequester.getInstance().requestPermissions(PermissionRequestReason.USE_FEATURE, PermissionsGroup.WEBVIEW_PLUGIN);
            } else {
                ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new UrlValidationTask(mPagerAdapter.getCurrentPosition()));
            }
        }

        @Override
        protected void onCancelClicked(final Context context) {
            mReplaceUrlHelper.setPermission(ReplaceUrlHelper.UserOperatorPermission.USER_DISALLOWED);
            ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new UrlValidationTask(mPagerAdapter.getCurrentPosition()));
            GA.getInstance(getContext()).reportOperatorData(false);
            dismiss();
        }

        @Override
        protected String getOkText(final Context context) {
            return context.getResources().getString(R.string.ask_permission_dialog_accept);
        }

        @Override
        protected String getCancelText(final Context context) {
            return context.getResources().getString(R.string.ask_permission_dialog_decline);
        }

    }

    /**
     * Records the time of a permission prompt for all instances; askForPermission then waits 3,000
     * ms after it.
     */
    public static void updateLastPermissionRequestTime() {
        mLastAskForPermission = System.currentTimeMillis();
    }

    /**
     * The starter name is the plugin id, so DAO lookups and preference keys share one value.
     */
    private String getStarterName() {
        return getPluginId();
    }

    @Override
    public String getName() {
        return dynamicPluginAttributes.getTitle();
    }

    @Override
    public String getPluginId() {
        return dynamicPluginAttributes.getPluginId();
    }

    @Override
    public String getDescription() {
        return dynamicPluginAttributes.getDescription();
    }

    /**
     * A security unlock is requested before the display handling, but only on display and only
     * when the attributes require it.
     */
    @Override
    public void onScreenDisplayStatusChange(final int iIndex, boolean displayed) {
        if (displayed && dynamicPluginAttributes.isSecurityRequired()) {
            SecurityService.requestUnlock(Application.getInstance(), "secured plugin - " + getPluginId(), false, false, false);
        }
        onScreenDisplayStatusChangeAfterSecurityCheck(iIndex, displayed);
    }

    /**
     * Lollipop and later keep WebView state in mSavedState for the next attach; older versions
     * destroy all WebViews instead.
     */
    @Override
    public void onDestroy(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPagerAdapter.saveInstanceState(mSavedState);
        } else {
            mPagerAdapter.destroyAllWebViews();
        }
        super.onDestroy(activity);
    }

    /**
     * Disabling clears saved WebView state first. When the parent reports a change, every visible
     * toggle entry of the starter gets the new flag on the queue executor. The entries are written
     * back and the pages rebuilt, while non-toggle entries keep their own flag.
     */
    @Override
    public boolean setEnabled(final boolean enabled) {
        if (!enabled) {
            clearSavedState();
        }
        final boolean updateOnEnable = super.setEnabled(enabled);

        if (updateOnEnable) {
            ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final List<UrlEntry> entries = UrlDao.getInstance(getContext()).getVisibleUrlsByStarter(getStarterName());
                    for (UrlEntry entry : entries) {
                        if (entry.isToggle()) {
                            entry.setEnabled(enabled);
                        }
                    }
                    UrlDao.getInstance(getContext()).updateEnabled(entries);
                    updateData();
                }
            });
        }

        return updateOnEnable;
    }


    /**
     * Loads the current page ahead of display once, when shouldPreloadWebView allows it and an
     * activity exists. It then stores the was-preloaded flag as true and clears mFirstLoad, so it
     * does not run again.
     */
    @UiThread
    public void preloadWebView() {
        if (shouldPreloadWebView() && getActivity() != null) {
            Logger.debugFormat(TAG, "preloadWebView() - preloading WebView: %s", getPluginId());
            mPagerAdapter.showPage(mPagerAdapter.getCurrentPosition(), true);
            mFirstLoad = false;
            mPreferences.edit().putBoolean(getWasPreloadedKey(), true).apply();
        }
    }

    /**
     * A missing flag reads as true, so nothing preloads until updatePreloadState has created it as
     * false. Preload also requires the plugin enabled, preload on, a first load and at least one
     * page.
     */
    private boolean shouldPreloadWebView() {
        boolean wasPreloaded = mPreferences.getBoolean(getWasPreloadedKey(), true);
        return isEnabled() && mIsPreloadEnabled && !wasPreloaded && mFirstLoad && mPagerAdapter.getCount() > 0;
    }

    /**
     * Drives the loading overlay and the Magazine WebAd from interstitial states, using
     * fall-through. STARTED arms the timeout task at the timeout plus 100 ms (5 s gives 5100 ms),
     * then, like ABOUT_TO_SHOW, replaces any overlay. SHOWN counts the ad, then, like FAILED,
     * removes the overlay after 300 ms. SHOWN, FAILED and FINISHED all end in processWebAdTrigger
     * with the ad's error code.
     */
    @Override
    public void onInterstitialStateChange(@NonNull AdWrapper ad,
                                          @NonNull AdWrapper.IInterstitialsStateListener.AdState state) {
        super.onInterstitialStateChange(ad, state);
        switch (state) {
            case STARTED:
                mHandler.removeCallbacks(mRemoveLoadingAnimationTask);
                int delay = ad.getTimeoutSeconds();
                mRemoveLoadingAnimationTask.setDelaySeconds(delay);
                mHandler.postDelayed(mRemoveLoadingAnimationTask, delay * 1000L + 100L);
            //intentional fall-through
            case ABOUT_TO_SHOW:
                boolean needLoadingAnimation = ad.shouldShowLoading();
                // The current overlay is removed before a new one is added, so repeated calls do
                // not stack overlays.
                mMainLayout.removeView(mInterstitialLoadingView);
                mInterstitialLoadingView = null;

                if (needLoadingAnimation) {
                    boolean showProgressScreen = false;
                    WebPage currentPage = mPagerAdapter.getCurrentPage();
                    if (currentPage != null) {
                        String url = currentPage.getUrl();
                        // Content-API URLs get the dots animation; an empty URL, any other URL or
                        // no current page gets the image animation.
                        showProgressScreen = !TextUtils.isEmpty(url) && AppUtils.isContentApiUrl(url);
                    }

                    mInterstitialLoadingView = showProgressScreen ?
                            new DotsLoadingView(mContext).startAnimation() :
                            new AnimatedImageView(mContext);
                    mInterstitialLoadingView.setBackgroundColor(Color.WHITE);
                    mInterstitialLoadingView.setVisibility(View.VISIBLE);
                    mMainLayout.addView(mInterstitialLoadingView);
                }
                break;
            case SHOWN:
                mDisplayedInterstitialAds.incrementAndGet();
            //intentional fall-through
            case FAILED:
                mHandler.removeCallbacks(mRemoveLoadingAnimationTask);
                // The posted task removes whichever overlay is current when it runs, 300 ms later.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMainLayout.removeView(mInterstitialLoadingView);
                        mInterstitialLoadingView = null;
                    }
                }, 300);
            //intentional fall-through
            case FINISHED:
                processWebAdTrigger(ad.getErrorCode());
                break;
        }
    }

    /**
     * Fires the Magazine WebAd only while onExpand chose to wait and no interstitial has been
     * shown, and clears the wait flag even when no handler accepts the trigger. For example,
     * FAILED with zero ads shown dispatches a trigger carrying the error code. SHOWN raises the
     * count to 1 first, so it does nothing.
     */
    private void processWebAdTrigger(int errorCode) {
        if (mWaitForFirstInterstitial && mDisplayedInterstitialAds.get() <= 0) {
            mMagazineWebAdTrigger = new WebAdTrigger(errorCode);
            TriggerHandler handler = getMagazineWebAdHandler();
            if (handler != null) {
                Logger.debug(WebAdTrigger.TAG, "Interstitial failed, Magazine WebAd will be triggered in: " + handler.getClass().getCanonicalName());
                handler.dispatchWebAdTrigger(mMagazineWebAdTrigger);
            }
            mWaitForFirstInterstitial = false;
        }
    }

    /**
     * Also removes the pending timeout task, so it cannot run after the load was cancelled.
     */
    @Override
    protected void cancelLoadingAd(String timeout) {
        super.cancelLoadingAd(timeout);
        mHandler.removeCallbacks(mRemoveLoadingAnimationTask);
    }

    /**
     * External-browser mode gets a SearchSliderChild, with soft pause off and the captured reader
     * URL cleared; otherwise the parent's child is used with soft pause on.
     */
    @Override
    public SliderChild getSliderChild(Context context, int height, int width) {
        SliderChild child;
        if (!useExternalBrowser()) {
            mUseActivitySoftPause = true;
            child = super.getSliderChild(context, height, width);
        } else {
            mUseActivitySoftPause = false;
            SearchSliderChild searchChild = new SearchSliderChild(context, getSliderIconCollapsed(),
                    getSliderIconExpanded(), getSliderColor(), height, width);
            searchChild.setPlugin(this);
            child = searchChild;
            mNotificationUrl = null;
        }
        return child;
    }

    /**
     * Four conditions must all hold: at least one page, the global preference, the current page's
     * own external-browser flag, and security. Security allows it unless the keyguard is
     * restricted without native security, or the security service is locked. For example, a
     * restricted keyguard with native security enabled still allows it.
     */
    private boolean useExternalBrowser() {
        boolean has = mPagerAdapter.getCount() > 0;
        boolean externalGlobal = mUseExternalBrowserGlobal.get();
        WebViewPagerAdapter.WebPage currentWebPage = mPagerAdapter.getCurrentPage();
        boolean externalLocal = currentWebPage != null && currentWebPage.useExternalBrowser();

        boolean security = !(SecurityUtils.isKeyguardRestricted() && !LockerActivity.isNativeSecurityEnabled())
                && !SecurityService.isSecurityLocked(mContext);
        Logger.verbose(TAG, "useExternalBrowser: security allows external browser - " + security);

        return has && externalGlobal && externalLocal && security;
    }

    public int getDisplayedInterstitialAds() {
        return mDisplayedInterstitialAds.get();
    }

    @Override
    public boolean softPauseActivity() {
        return mUseActivitySoftPause;
    }

    /**
     * A single reused task, so removeCallbacks with it cancels the pending timeout from any
     * earlier STARTED.
     */
    RemoveLoadingAnimationTask mRemoveLoadingAnimationTask = new RemoveLoadingAnimationTask();
}
