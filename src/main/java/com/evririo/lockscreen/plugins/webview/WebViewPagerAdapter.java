/*
 * Supplies a ViewPager with one pull-to-refresh web view per configured page, building each page's
 * layout lazily, loading its URL once and pausing the previously shown page whenever the selection
 * moves. showPage is the central path: it makes sure a layout and web view exist, wires the inner
 * WebEventsListener, loads or resumes the page, attaches the single shared banner and reports an
 * impression. WebEventsListener receives each web view's navigation and chrome callbacks, routing
 * links to the web view, a configuration service, the store or external apps, and reporting
 * redirects and clicks unless the shown page's setter disables reports. destroyWebView,
 * saveInstanceState and restoreInstanceState reset or rebuild page layouts and are followed by
 * notifyDataSetChanged. setActivity must be called before any layout is built, because inflation,
 * lifecycle registration and file pickers use that activity.
 */
package com.evririo.lockscreen.plugins.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.WebBasedConfigurationHandler;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.dialog.ChooserDialogFragment;
import com.evririo.lockscreen.customtabs.UrlOpener;
import com.evririo.lockscreen.plugins.PluginLifecycle;
import com.evririo.lockscreen.plugins.controller.banner.SliderChildFactory;
import com.evririo.lockscreen.plugins.webview.db.UrlEntry;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.tutorial.UserAccount;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;
import com.evririo.lockscreen.ui.sliderPlugin.BannerPlugin;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.start.server.recommender.model.Position;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

public class WebViewPagerAdapter extends PagerAdapter implements
        PluginLifecycle, TouchInterceptGuard, WebAdTrigger.TriggerHandler, com.handmark.pulltorefresh.library.BottomBarProvider {

    private static final String TAG = "WebViewPagerAdapter";
    private Context mContext;
    /**
     * Index of the page last shown by showPage; starts at 0, and getCurrentPage returns null while
     * it is past the end of pages.
     */
    private int mCurrentPosition;
    /**
     * Owned list, replaced wholesale by setPages; every position argument in this class indexes
     * into it.
     */
    private final List<WebPage> pages = new ArrayList<WebPage>();
    private boolean pendingFlag = false;
    /**
     * Static, so it is shared by every adapter instance; it holds the last URL seen by
     * shouldOverrideUrlLoading and is sent with click reports.
     */
    private static String lastUrl = "";
    private WebView.TitleListener mTitleListener;
    private WebViewPlugin plugin;
    private Activity activity;
    /**
     * View of the single banner; it is moved between page layouts and is also returned to the
     * pull-to-refresh views as their bottom bar.
     */
    private ViewGroup bannerContainer;
    /**
     * One gesture listener shared by every web view, created by the first setupWebView call.
     */
    private GestureListener touchListener;
    /**
     * At most one banner exists per adapter: setupBanner creates it once and later calls only move
     * it, until destroyBanner releases it.
     */
    private BannerPlugin banner;
    private final WebViewController activityLifecycle;
    /**
     * Set by dispatchWebAdTrigger and cleared by dismissChooser; triggerWebAd does nothing while
     * it is null.
     */
    private WebAdTrigger mMagazineWebAdTrigger;
    private ChooserDialogFragment chooserDialog;
    /**
     * Copied from the shown page by showPage and read by the click and redirect reports, so it
     * follows the last shown page rather than the page that raised the event.
     */
    private boolean reportingDisabled = false;

    public WebViewPagerAdapter(Context context, WebView.TitleListener titleListener, WebViewPlugin plugin) {
        mContext = context;
        mTitleListener = titleListener;
        this.plugin = plugin;
        activityLifecycle = WebViewController.getInstance();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every item as removed on each notifyDataSetChanged,
        // so it destroys and re-instantiates all items; setPages, destroyAllWebViews and
        // restoreInstanceState rely on this to show their new layouts.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Items are the page layouts themselves, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager) container;
        WebPage source = pages.get(position);

        // A page that already has a layout reuses it, so a loaded page survives the pager
        // destroying and re-instantiating its item; only a page without one gets a new layout.
        ViewGroup layout = source.getLayout();
        if (layout == null) {
            layout = createLayout();
            source.setLayout(layout);
            // The first page is shown as soon as its layout first exists, so it starts loading
            // with isMainUrl false without waiting for a selection change.
            if (position == 0) {
                onPageSelected(0);
            }
        }

        // The two bridges are added again on every instantiation under the same names, which page
        // scripts use to reach webReport and StartClientEventsBridge; adding under an existing
        // name replaces the earlier object.
        final JsReportingBridge jsReportingBridge = new JsReportingBridge(mContext, plugin.getPluginId());
        source.getWebView().addJavascriptInterface(jsReportingBridge, "webReport");

        final JsClientEventsBridge clientEventsBridge = new JsClientEventsBridge(mContext, plugin);
        source.getWebView().addJavascriptInterface(clientEventsBridge, "StartClientEventsBridge");

        // A reused layout can be added here because destroyItem detached it from the pager
        // earlier.
        viewPager.addView(layout);
        return layout;
    }

    /**
     * Page changes from the pager use isMainUrl false, so a page whose layout has not been built
     * yet is skipped until instantiateItem builds it.
     */
    public void onPageSelected(final int position) {
        showPage(position, false);
    }

    /**
     * Out-of-range positions are ignored. isMainUrl true lets an unbuilt page get a full-size
     * off-screen layout, makes its finished load pause the page again and keeps the banner off it.
     * Example: with three pages and the current one at 0, showPage(1, false) pauses page 0, sets
     * the current index to 1 and loads page 1's URL only if its needsLoad flag is still true.
     */
    public void showPage(int position, final boolean isMainUrl) {
        if (pages.size() <= position) {
            return;
        }

        if (mCurrentPosition != position) {
            // The old page is paused before mCurrentPosition changes, because pauseAndClearPage
            // takes the old index.
            pauseAndClearPage(mCurrentPosition);
            mCurrentPosition = position;
        }

        WebPage source = pages.get(position);
        ViewGroup layout = source.getLayout();

        if (layout == null) {
            if (!isMainUrl) {
                return;
            }
            layout = createPageLayout(true);
            source.setLayout(layout);
        }

        View noConnectionView = layout.findViewById(R.id.webview_no_connection_view);

        // Layouts from createPageLayout already hold the web view; the second lookup covers a
        // layout without one, which setupWebView fills in place.
        PullToRefreshWebView refreshableWebViewContainer = (PullToRefreshWebView) layout.findViewById(R.id.web_view_id);
        if (refreshableWebViewContainer == null) {
            setupWebView(layout);
            refreshableWebViewContainer = (PullToRefreshWebView) layout.findViewById(R.id.web_view_id);
        }
        // The pull-to-refresh view asks this adapter for its bottom bar, which is the shared
        // banner container.
        refreshableWebViewContainer.setBottomBarProvider(this);

        if (source.webView == null) {
            // Cached on the page so banner and ad code can reach the container through
            // page.webView.
            source.webView = refreshableWebViewContainer;
        }

        // setupWebView installed this listener, so the cast holds for views built here; its reload
        // flag and position are reset on every show so onPageFinished reports against the page now
        // shown.
        final WebEventsListener eventsListener = (WebEventsListener) refreshableWebViewContainer.getRefreshableView().getEventsListener();
        eventsListener.setReloadOnFinish(isMainUrl);
        eventsListener.setCurrentPosition(position);

        // Each layout loads only once: needsLoad becomes true again only in destroyWebView.
        if (source.isLoadNeeded()) {
            String url = source.getUrl();
            // A "mini_" prefix is stripped and AppUtils appends the installed plugin names before
            // loading, so "mini_X" loads X with those names added.
            if (url.startsWith("mini_")) {
                url = AppUtils.appendPluginInstalledNames(url.replace("mini_", ""));
            }
            // Clears any earlier no-connection state before the new load starts.
            refreshableWebViewContainer.getRefreshableView().setVisibility(View.VISIBLE);
            noConnectionView.setVisibility(View.GONE);
            refreshableWebViewContainer.getScrollableWebView().loadUrl(url);
            source.setLoadNeeded(false);
        } else {
            // An already loaded page is only resumed, and a pending web ad gets a chance to fire
            // on it.
            refreshableWebViewContainer.getScrollableWebView().onResume();
            triggerWebAd(source);
        }

        // Only pages whose no-connection view is not showing, and which are not main-URL preloads,
        // get the banner.
        if (noConnectionView.getVisibility() != View.VISIBLE && !isMainUrl) {
            setupBanner(layout, refreshableWebViewContainer);
        }

        // A page that already finished and reported once reports again right away on each show,
        // with the error flag choosing the detail or the source report. Otherwise the flag is
        // armed so onPageFinished reports when this page finishes while still current;
        // onPageFinished also checks reportingDisabled.
        reportingDisabled = source.isClientReportsDisabled();
        if (!reportingDisabled && eventsListener.hasReported()) {
            if (eventsListener.isError()) {
                GA.getInstance(mContext).reportPluginNoDataDetail(plugin.getPluginId(), source.getSetterName(), source.getUrl());
            } else {
                GA.getInstance(mContext).reportPluginNoDataWithSource(plugin.getPluginId(), source.getSetterName(), source.getUrl());
            }
        } else {
            eventsListener.setReportImpression(true);
            Logger.debug(TAG, "skipped impression report, reporting disabled by setter: "
                    + reportingDisabled
                    + ", failed to load: "
                    + !eventsListener.hasReported());
        }
    }

    /**
     * After this, the next setupBanner asks the plugin's provider for a new banner, since both the
     * banner and its view are dropped.
     */
    public void destroyBanner() {
        removeBannerFromParent();
        bannerContainer = null;
        if (banner != null) {
            Logger.debug(TAG, "calling destroyBanner on " + banner.hashCode() + "!");
            banner.release();
            banner = null;
        }
    }

    public void dismissChooser() {
        if (chooserDialog != null) {
            chooserDialog.dismiss();
            chooserDialog = null;
        }
        // Also drops the web ad trigger, so triggerWebAd stays idle until dispatchWebAdTrigger
        // supplies a new one.
        mMagazineWebAdTrigger = null;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public WebPage getCurrentPage() {
        // Null when no page exists at the current index, for example after setPages with an empty
        // list.
        return mCurrentPosition >= pages.size() ? null : pages.get(mCurrentPosition);
    }

    @Override
    public ViewGroup getBottomBar() {
        // Null until setupBanner creates a banner view, and again after destroyBanner.
        return bannerContainer;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the layout; the page keeps it and its web view, so instantiateItem can add
        // the same layout back without reloading.
        container.removeView((View) object);
    }

    @Override
    public boolean blocksSwipe() {
        // Swiping is blocked only when there is exactly one page and that page intercepts
        // gestures; with two or more pages it always stays on.
        return getCount() == 1 && getPage(0).isInterceptGestures();
    }

    public WebPage getPage(int position) {
        // Out-of-range positions, including a listener's initial -1, give null.
        return position < pages.size() && position >= 0 ? pages.get(position) : null;
    }

    private FrameLayout createLayout() {
        return createPageLayout(false);
    }

    /**
     * When reload is true and a LockerActivity is current, the layout is measured with EXACTLY
     * specs taken from the main layout and drawn once onto an empty Canvas; for example a 1080 by
     * 1920 main layout lays the page out at 1080 by 1920. With no current activity the layout is
     * returned unmeasured.
     */
    private FrameLayout createPageLayout(boolean reload) {
        FrameLayout layout = new FrameLayout(mContext);
        setupWebView(layout);

        if (reload) {
            // Lay the page out at the size of the main layout before it is attached
            LockerActivity currentActivity = LockerActivity.getCurrentActivity();
            if (currentActivity != null) {
                View mainLayout = currentActivity.findViewById(R.id.main_layout);

                int currentViewWidth = mainLayout.getWidth();
                int currentViewHeight = mainLayout.getHeight();

                int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(currentViewWidth, View.MeasureSpec.EXACTLY);
                int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(currentViewHeight, View.MeasureSpec.EXACTLY);
                layout.measure(measureSpecWidth, measureSpecHeight);

                layout.layout(0, 0, currentViewWidth, currentViewHeight);
                layout.draw(new Canvas());
            }

        }

        return layout;
    }

    /**
     * Inflates with the activity, so setActivity must come first, and registers that activity with
     * the shared WebViewController for every web view built. Children are added as web view,
     * no-connection view, then loading view, so in the FrameLayout the later two draw over the web
     * view. Each web view gets its own WebEventsListener tied to this container.
     */
    private void setupWebView(ViewGroup container) {
        PullToRefreshWebView refreshableWebViewContainer = (PullToRefreshWebView) LayoutInflater.from(activity).inflate(
                R.layout.refreshable_webview, null);
        if (refreshableWebViewContainer != null) {
            activityLifecycle.register(activity);

            refreshableWebViewContainer.setId(R.id.web_view_id);
            AnimatedImageView loadingView = new AnimatedImageView(mContext);
            loadingView.setId(R.id.loading);
            loadingView.setVisibility(View.GONE);

            WebEventsListener eventsListener = new WebEventsListener();
            eventsListener.setLoadingView(loadingView);
            eventsListener.setContainer(container);
            eventsListener.setWebView(refreshableWebViewContainer.getRefreshableView());
            refreshableWebViewContainer.getRefreshableView().setEventsListener(eventsListener);
            refreshableWebViewContainer.getRefreshableView().setDownloadListener(new DownloadStarter(
                    mContext));

            if (touchListener == null) {
                touchListener = new GestureListener();
            }

            refreshableWebViewContainer.getRefreshableView().setOnTouchListener(touchListener);

            // blocksSwipe reads pages, so this only applies when pages were set before the layout
            // was built; disabling pull-to-refresh leaves a gesture-intercepting single page its
            // own drags.
            if(blocksSwipe()) {
                refreshableWebViewContainer.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            container.addView(refreshableWebViewContainer);

            View noConnectionView = createNoConnectionView(container, refreshableWebViewContainer);
            // Starts hidden; onReceivedError shows it and hides the web view.
            noConnectionView.setVisibility(View.GONE);
            container.addView(noConnectionView);

            eventsListener.setNoConnectionView(noConnectionView);
            container.addView(loadingView);
        }

    }

    /**
     * Watches touches on every web view without consuming them: onTouch always returns false so
     * the web view still handles the event, and onDown returning true lets the detector follow the
     * gesture through to a confirmed single tap.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private GestureDetector mDetector = new GestureDetector(mContext, this);
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mDetector.onTouchEvent(event);
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // A tap is handled whenever the current page has a web view; the click report carries
            // the hit-test type, 0 when there is no hit-test result, and lastUrl.
            boolean handled = false;

            WebView webView = getCurrentPage() != null ? getCurrentPage().getWebView() : null;
            if (webView != null) {
                final android.webkit.WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                int type = (hitTestResult != null) ? hitTestResult.getType() : 0;

                handled = true;

                if (!reportingDisabled) {
                    GA.getInstance(mContext).reportPluginClickType(plugin.getPluginId(), getPage(mCurrentPosition).getSetterName(), lastUrl, type);
                } else {
                    Logger.debug(TAG, "skipped click report due to setter configuration");
                }

            }

            return handled;
        }

    }

    /**
     * An existing banner is only moved onto this layout. A new one from the plugin's provider gets
     * full width, a height from BannerPlugin.getBannerHeight for the screen width, top gravity
     * when its config says TOP and bottom otherwise, and starts GONE. A null layout, no provider,
     * no banner or no banner view leaves nothing attached.
     */
    public void setupBanner(ViewGroup layout, PullToRefreshWebView refreshableWebViewContainer) {
        if(null == layout) {
            return;
        }

        if(banner != null) {
            Logger.debug(TAG, "setBanner() - banner is NOT null!!!!!");
            attachBanner(layout);

        } else {
            SliderChildFactory bannersProvider = plugin.getBannersProvider();
            if (null != bannersProvider) {

                banner = bannersProvider.createChild(LockerActivity.getCurrentActivity());
                if(null != banner) {
                    // Removes any banner container already on this layout by id before the new one
                    // is added.
                    layout.removeView(layout.findViewById(R.id.banner_container_id));
                    bannerContainer = banner.getBannerView();
                    if(null != bannerContainer) {
                        banner.setBannerListener(bannerCallback);
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((WindowManager) mContext.getSystemService(
                                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                        int bannerHeight = BannerPlugin.getBannerHeight(mContext, displayMetrics.widthPixels);
                        FrameLayout.LayoutParams frameLayoutParamsNew = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
                        FrameLayout.LayoutParams refreshableContParam = ((FrameLayout.LayoutParams) refreshableWebViewContainer.getLayoutParams());

                        if (banner.getStarterConfig() != null && banner.getStarterConfig().getPosition() == Position.TOP) {
                            frameLayoutParamsNew.gravity = Gravity.TOP;
                        } else {
                            frameLayoutParamsNew.gravity = Gravity.BOTTOM;
                        }

                        // Zeroed margins let the web view container fill the FrameLayout; the
                        // banner sits over it by gravity.
                        refreshableContParam.topMargin = 0;
                        refreshableContParam.bottomMargin = 0;

                        bannerContainer.setLayoutParams(frameLayoutParamsNew);
                        bannerContainer.requestDisallowInterceptTouchEvent(true);
                        bannerContainer.setId(R.id.banner_container_id);
                        bannerContainer.setVisibility(View.GONE);
                        attachBanner(layout);
                    }
                }
            }
        }//else banner != null
    }

    private void removeBannerFromParent() {
        // A view can have only one parent, so the container is detached before it is added to
        // another layout.
        if (bannerContainer != null) {
            final ViewGroup parent = (ViewGroup) bannerContainer.getParent();
            if (parent != null) {
                parent.removeView(bannerContainer);
            }
        }
    }

    /**
     * When bannerContainer is non-null, banner is expected to be non-null too. The banner's
     * position is passed to the current page's web view before the bar is shown and the container
     * moved in. The loading indicator is lifted by half the banner height: a 100-pixel banner
     * gives a bottom margin of 50, and a banner not yet laid out gives 0.
     */
    private void attachBanner(ViewGroup layout) {
        if(null == bannerContainer) {
            return;
        }
        if(banner.getStarterConfig() != null) {
            getCurrentPage().webView.setPosition(banner.getStarterConfig().getPosition());
        }
        showBanner();
        banner.setShown(true);
        removeBannerFromParent();
        layout.addView(bannerContainer);
        View loadingView = layout.findViewById(R.id.loading);
        if(null != loadingView) {
            ((AnimatedImageView)loadingView).setMarginBottom(bannerContainer.getHeight() / 2);
        }
    } //attachBanner

    /**
     * Every callback acts on the current page's web view rather than on the page the banner was
     * created for.
     */
    private final BannerPlugin.BannerListener bannerCallback = new BannerPlugin.BannerListener() {

        private Runnable pendingTask = null;

        @Override
        public void postToUi(Runnable task) {
            // The task is only stored, not run; onBannerHidden runs the most recently stored task
            // on a non-UI thread, each time it is called.
            this.pendingTask = task;
            if (getCurrentPage().webView != null) {
                getCurrentPage().webView.setBannerError(false);
            }
            showBanner();
        }

        @Override
        public void onLoadFailed() {
            // A failed banner marks the error and sets the bar not to show, then calls
            // showBottomBar without a listener.
            if(getCurrentPage().webView != null) {
                getCurrentPage().webView.setBannerError(true);
                getCurrentPage().webView.setShouldShow(false);
                getCurrentPage().webView.showBottomBar(true, null);
            }
        }

        @Override
        public void onBannerHidden() {
            if(pendingTask != null) {
                ExecutorsController.INSTANCE.runOnNonUiThread(pendingTask);
            }
        }
    };

    /**
     * Inflated against container only for its layout parameters; the caller adds it. The refresh
     * button clears the listener's error flag before reloading, so onProgressChanged can show the
     * web view again once content arrives.
     */
    private View createNoConnectionView(ViewGroup container, final PullToRefreshWebView refreshableWebViewContainer) {
        View noConnectionView = LayoutInflater.from(mContext).inflate(R.layout.webview_no_connection_layout, container, false);

        TextView title = (TextView) noConnectionView.findViewById(R.id.no_connection_title);
        title.setTypeface(Typefaces.WhitneyMedium.getInstance(mContext));

        TextView message = (TextView) noConnectionView.findViewById(R.id.no_connection_message);
        message.setTypeface(Typefaces.WhitneyBook.getInstance(mContext));

        TextView button = (TextView) noConnectionView.findViewById(R.id.refresh_button);
        button.setTypeface(Typefaces.WhitneyBook.getInstance(mContext));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (refreshableWebViewContainer != null && refreshableWebViewContainer.getRefreshableView() != null) {
                    ((WebEventsListener) refreshableWebViewContainer.getRefreshableView().getEventsListener())
                            .setError(false);
                    refreshableWebViewContainer.getRefreshableView().reload();
                }
            }
        });

        return noConnectionView;
    }

    public void setPages(List<WebPage> webPages) {
        // The list is copied, so later changes to webPages do not reach the adapter; the
        // notification then makes the pager rebuild every item.
        pages.clear();
        pages.addAll(webPages);
        notifyDataSetChanged();
    }

    /**
     * Pauses the web view, ends any pull-to-refresh in progress and clears its in-memory cache
     * (false keeps disk files), but keeps the layout and loaded content so showPage can simply
     * resume it. It also pulls the shared banner off whichever page holds it. Out-of-range or
     * unbuilt pages are ignored.
     */
    public void pauseAndClearPage(int position) {
        if (position < 0 || pages.size() <= position) {
            return;
        }

        WebPage source = pages.get(position);
        ViewGroup layout = source.getLayout();
        if (layout == null) {
            return;
        }

        PullToRefreshWebView refreshableWebViewContainer = (PullToRefreshWebView) layout.findViewById(R.id.web_view_id);
        if (refreshableWebViewContainer != null) {
            refreshableWebViewContainer.getRefreshableView().onPause();
            refreshableWebViewContainer.onRefreshComplete();
            refreshableWebViewContainer.getRefreshableView().clearCache(false);
            removeBannerFromParent();
        }
    }

    /**
     * Closes full-screen video on every built page whose listener currently holds a custom view.
     */
    public void hideAllCustomViews() {
        for (WebPage source : pages) {
            if (source.getLayout() == null) {
                continue;
            }

            PullToRefreshWebView refreshableWebViewContainer = (PullToRefreshWebView) source.getLayout().findViewById(R.id.web_view_id);
            if (refreshableWebViewContainer != null) {
                WebEventsListener eventsListener = (WebEventsListener) refreshableWebViewContainer
                        .getRefreshableView().getEventsListener();
                if (eventsListener.getCustomView() != null) {
                    eventsListener.onHideCustomView();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        // The activity is registered or unregistered only while at least one web view exists;
        // setupWebView also registers it whenever a web view is built.
        if (findAnyWebView() != null) {
            activityLifecycle.register(activity);
        }
    }

    @Override
    public void onPause() {
        if (findAnyWebView() != null) {
            activityLifecycle.unregister(activity);
        }
    }

    @Nullable
    private WebView findAnyWebView() {
        for (WebPage source : pages) {
            if (source.getLayout() == null) {
                continue;
            }

            PullToRefreshWebView refreshableWebViewContainer = (PullToRefreshWebView) source.getLayout()
                    .findViewById(R.id.web_view_id);
            if (refreshableWebViewContainer != null) {
                WebView eventsWebView = refreshableWebViewContainer.getRefreshableView();
                if (eventsWebView != null) {
                    return eventsWebView;
                }
            }
        }
        return null;
    }

    @Override
    public void dispatchWebAdTrigger(WebAdTrigger webAdHelper) {
        // The trigger is stored and tried on the current page at once; if that page is still
        // loading, onPageFinished tries again.
        mMagazineWebAdTrigger = webAdHelper;
        triggerWebAd(getCurrentPage());
    }

    @Override
    public boolean canHandleTrigger() {
        WebPage currentPage = getCurrentPage();
        // Only a current page whose URL counted as a content API URL when the page was created can
        // handle the trigger.
        return currentPage != null && currentPage.isWebUrl();
    }

    /**
     * Passes bannerCallback as the listener, so failures and hides from the bar reach it.
     */
    private void showBanner() {
        if(getCurrentPage().webView != null) {
            getCurrentPage().webView.setShouldShow(true);
            getCurrentPage().webView.showBottomBar(true, bannerCallback);
        }
    }

    /**
     * Destroys all active WebViews if any.
     */
    public void destroyAllWebViews() {
        Logger.debug(TAG, "destroyAllWebViews()");
        for (WebPage source : pages) {
            // Every page is reset to need a load, so the pager's next instantiation builds fresh
            // layouts.
            destroyWebView(source);
        }
        notifyDataSetChanged();

    }

    /**
     * Each built web view whose saveState returns a list has its history bundle stored under the
     * page's setter name and is then destroyed; others keep running. Duplicate setter names
     * overwrite: two pages with setter "a" leave only the later page's bundle.
     */
    public void saveInstanceState(@NonNull Map<String, Bundle> map) {
        for (WebPage page : pages) {
            WebView webView = page.getWebView();
            if (webView != null) {
                Bundle savedState = new Bundle();
                WebBackForwardList result = webView.saveState(savedState);
                if (result != null) {
                    map.put(page.getSetterName(), savedState);
                    destroyWebView(page);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Besides destroying the WebView, the page is reset to no layout, needsLoad true and no cached
     * container, so the next showPage or instantiation builds and loads it again.
     */
    private void destroyWebView(WebPage webPage) {
        final WebView webView = webPage.getWebView();
        Logger.debugFormat(TAG, "destroyWebView(): container=[%s] webview=[%s]", webPage, webView);
        if (webView != null) {
            webView.destroy();
        }
        webPage.setLayout(null);
        webPage.setLoadNeeded(true);
        webPage.webView = null;
    }

    /**
     * Each page with a bundle under its setter name gets a full-size layout, and the new web view
     * receives the saved history. needsLoad false makes showPage resume rather than reload the
     * page's URL, and clearing webView lets showPage cache the new container. Pages without a
     * bundle are untouched; the pager is notified only if something was restored.
     */
    public void restoreInstanceState(final Map<String, Bundle> map) {
        Logger.debug(TAG, "restoreInstanceState() called with: map = [" + map + "]");

        boolean restored = false;

        for(WebPage page : pages) {
            if(map.containsKey(page.getSetterName())) {
                Logger.debugFormat(TAG, "Setter = %s, found bundle to restore!", page.getSetterName());
                page.setLayout(createPageLayout(true));
                page.getWebView().restoreState(map.get(page.getSetterName()));
                page.webView = null;
                page.setLoadNeeded(false);
                restored = true;
            }
        }

        if (restored) {
            notifyDataSetChanged();
        }
    }

    public boolean isPreloadEnabled() {
        // True as soon as any page's setter enables preload; false for an empty list.
        for(WebPage page : pages) {
            if(page.isPreloadEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * One instance per web view, created by setupWebView. It keeps that page's loading state,
     * error flag and impression bookkeeping; currentPosition ties it to a page and stays -1 until
     * showPage sets it.
     */
    public class WebEventsListener extends WebViewListenerAdapter implements PopupWindowHandler.UrlReceiver {

        private View loadingView;
        private View progressView;
        private View mCustomView;
        private ViewGroup mContainer;
        private WebChromeClient.CustomViewCallback customViewCallback;
        /**
         * True from onPageStarted until onPageFinished or onReceivedError; triggerWebAd waits
         * while it is true.
         */
        private boolean pageLoading = false;

        public void setPageLoaded(final boolean loaded) {
            pageLoading = !loaded;
        }
        private WebView mWebView;
        private int currentPosition = -1;
        /**
         * Set once a finished load has been reported; after that, showPage reports on every later
         * show.
         */
        private boolean impressionReported = false;
        private boolean mReportImpression = false;
        private boolean reloadOnFinish = false;
        private View mNoConnectionView;
        private boolean hasError = false;
        /**
         * Handles new-window requests from onCreateWindow and hands resulting URLs back through
         * onUrlReceived.
         */
        private PopupWindowHandler popupHandler = new PopupWindowHandler(mContext, this);
        private final com.google.common.base.Supplier<Boolean> allowPopups;

        {
            // A Supplier from the app settings, queried on each onCreateWindow so a changed
            // setting takes effect.
            allowPopups = Application.getInstance().getComponentProvider().settings.popupsAllowed;
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            // The loading indicator shows unless the plugin's enriched information disables it;
            // without enriched information it always shows.
            if (plugin.getEnrichedInformation() == null || plugin.getEnrichedInformation().isLoadingIndicatorEnabled()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            pageLoading = true;
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            Logger.debug(TAG, "onPageFinished() called with: " + "view = [" + view + "], url = [" + url + "]");

            loadingView.setVisibility(View.GONE);
            pageLoading = false;

            // Reports only while this listener's page is current and armed: an error gives the
            // no-data detail report, a main-URL preload the preload-content report, anything else
            // the source report. Disarming stops later finishes from reporting again.
            if (!reportingDisabled && currentPosition == getCurrentPosition() && mReportImpression) {
                if (hasError) {
                    GA.getInstance(mContext).reportPluginNoDataDetail(plugin.getPluginId(), getPage(currentPosition).getSetterName(),
                            getPage(currentPosition).getUrl());
                } else if (reloadOnFinish) {
                    GA.getInstance(mContext).reportPreloadContent(plugin.getPluginId(),
                            getPage(currentPosition).getSetterName(),
                            getPage(currentPosition).getUrl());
                } else {
                    GA.getInstance(mContext).reportPluginNoDataWithSource(plugin.getPluginId(), getPage(currentPosition).getSetterName(),
                            getPage(currentPosition).getUrl());
                }
                impressionReported = true;
                mReportImpression = false;
            }

            // A main-URL preload pauses the page at the adapter's current position after its first
            // finish; clearing the flag leaves later loads running.
            if (reloadOnFinish) {
                reloadOnFinish = false;
                pauseAndClearPage(getCurrentPosition());
            }

            // Gives a waiting web ad its chance now that the page is no longer loading.
            final WebPage page = getPage(currentPosition);
            if (page != null) {
                triggerWebAd(page);
            }

        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            loadingView.setVisibility(View.GONE);
            pageLoading = false;

            // The error flag stays set until the refresh button clears it, so onProgressChanged
            // keeps the web view hidden meanwhile.
            setError(true);
            view.setVisibility(View.GONE);
            mNoConnectionView.setVisibility(View.VISIBLE);
        }

        /**
         * Returning true stops the web view from loading the URL itself. Network and file URLs
         * load normally, reported as redirects once the web view already has a URL.
         * Configuration-scheme links reach WebBasedConfigurationHandler only from content API
         * pages and are always swallowed. "launch.dynamictheme" links open the store for non-theme
         * packages. Everything else goes to external apps.
         */
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final String url) {
            boolean handled = false;
            lastUrl = url;

            if (URLUtil.isAboutUrl(url.toLowerCase())) {
                // about: URLs are left to the WebView
                handled = false;
            } else if (URLUtil.isNetworkUrl(url.toLowerCase()) || URLUtil.isFileUrl(url.toLowerCase())) {
                if (mWebView.getUrl() != null && url != null) {
                    if (!reportingDisabled) {
                        GA.getInstance(mContext).reportPluginRedirect(plugin.getPluginId(), getPage(mCurrentPosition).getSetterName(), url);
                    } else {
                        Logger.debug(TAG, "skipped redirect report due to setter configuration");
                    }
                }

                // A sign-in URL without an Email query parameter is reloaded with the known
                // account email appended; if it already has one, or no email is known, it loads
                // unchanged.
                if (url.startsWith("https://accounts.google.com/ServiceLogin")) {
                    Uri uri = Uri.parse(url);
                    String emailParam = uri.getQueryParameter("Email");
                    if (emailParam == null) {
                        String email = UserAccount.getInstance(mContext).getEmail();
                        if (email != null) {
                            Uri.Builder builder = uri.buildUpon();
                            builder.appendQueryParameter("Email", email);
                            view.loadUrl(builder.build().toString());
                            handled = true;
                        }
                    }
                }
            }
            else if (url.startsWith("evririo-start://")) {
                final String originUrl = view.getUrl();
                if (originUrl != null && AppUtils.isContentApiUrl(originUrl)) {
                    Intent intent = new Intent(mContext, WebBasedConfigurationHandler.class);
                    // The scheme prefix is stripped and the rest is passed to the service as the
                    // intent's data URI.
                    intent.setData(Uri.parse(url.replace("evririo-start://", "")));
                    mContext.startService(intent);
                }
                handled = true;
            } else if (url.startsWith("launch.dynamictheme")) {
                final Uri uri = Uri.parse(url);
                // The package name comes from the URI authority; a missing one just swallows the
                // link, and a package that is a theme opens nothing.
                final String packageName = uri.getAuthority();
                if (packageName == null) {
                    handled = true;
                } else {
                    if (!Application.getInstance().getThemeManager().isThemePackage(packageName)) {
                        final Intent marketIntent = AppUtils.getMarketIntentForced(mContext, packageName, true);
                        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mContext.startActivity(marketIntent);
                    }
                    handled = true;
                }
            } else {

                // Hand the URL to an external app, asking the user when several can open it
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    final PackageManager packageManager = mContext.getPackageManager();
                    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
                    // One matching app is started directly; several open a chooser, replacing any
                    // open one; none opens nothing, yet the URL is still swallowed. The current
                    // plugin is reloaded in each case. The chooser needs activity to be a
                    // LockerActivity; any exception is logged and swallowed.
                    if(resolveInfoList.size() == 1){
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } else if(resolveInfoList.size() > 1) {
                        if(chooserDialog != null) {
                            chooserDialog.dismiss();
                        }
                        chooserDialog = ChooserDialogFragment.newInstance(resolveInfoList, uri, null);
                        chooserDialog.show(((LockerActivity) activity).getSupportFragmentManager(), "chooser");
                    }
                    LockerActivity currentActivity = LockerActivity.getCurrentActivity();
                    if(null != currentActivity) {
                        currentActivity.reloadCurrentPlugin(false);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "shouldOverrideUrlLoading", e);
                }
                // Store links taken this path are reported as redirects too.
                if (url.toLowerCase().startsWith("market")) {
                    if (!reportingDisabled) {
                        GA.getInstance(mContext).reportPluginRedirect(plugin.getPluginId(), getPage(mCurrentPosition).getSetterName(), url);
                    } else {
                        Logger.debug(TAG, "skipped redirect report due to setter configuration");
                    }
                }

                handled = true;
            }

            return handled;
        }

        @Override
        public void onFormResubmission(android.webkit.WebView view, final Message dontResend, final Message resend) {
            // Form resubmissions are always resent without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            // Content is shown once loading is past half with a laid-out page: progress 60 with
            // content height 200 qualifies, progress 40 does not. The web view is revealed only
            // when no error is flagged.
            if (pageLoading && view.getContentHeight() > 0 && newProgress > 50) {
                loadingView.setVisibility(View.GONE);
                if (!isError()) {
                    view.setVisibility(View.VISIBLE);
                    mNoConnectionView.setVisibility(View.GONE);
                }
                if (bannerContainer != null && getCurrentPage().webView != null) {
                    getCurrentPage().webView.showBottomBar(true, null);
                }
            }
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView webView, String url, String message, JsResult r) {
            // Alerts are confirmed at once with no dialog; returning true tells the WebView the
            // alert was handled.
            r.confirm();
            return true;
        }

        public void setLoadingView(View loadingView) {
            this.loadingView = loadingView;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserInternal(new FileChooserCallback(null, uploadMsg), "*/*");

        }

        @Override
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            openFileChooserInternal(new FileChooserCallback(null, uploadMsg), acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserInternal(new FileChooserCallback(null, uploadMsg), acceptType);
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            openFileChooserInternal(new FileChooserCallback(filePathCallback, null), "*/*");
            return true;
        }

        private void openFileChooserInternal(FileChooserCallback callback, String acceptType) {
            LockerActivity current = LockerActivity.getCurrentActivity();
            if (current != null) {
                current.softPause2(true);
            }
            plugin.setFileChooserCallback(callback);
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);

            i.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);

            activity.startActivityForResult(i, 247);
        }

        @Override
        public void onShowCustomView(View view, final WebChromeClient.CustomViewCallback callback) {

            // Big screens do not enter video landscape mode; the custom view is dismissed right away
            if (mContext.getResources().getBoolean(R.bool.is_big_screen)) {
                // Posting the hide runs it after this callback has returned.
                ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCustomViewHidden();
                    }
                });
            } else {
                // The view and callback are kept so onHideCustomView can end the video later.
                mCustomView = view;
                customViewCallback = callback;
                LockerActivity activity = LockerActivity.getCurrentActivity();
                activity.enterVideoLandscapeMode(mCustomView);
            }
        }

        /**
         * The activity's video is always hidden, but the WebView is told only when a custom view
         * is held; clearing it stops a second call from notifying twice.
         */
        @Override
        public void onHideCustomView() {
            LockerActivity activity = LockerActivity.getCurrentActivity();
            activity.hideVideo();

            if (mCustomView != null) {
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Created on first request and reused afterwards.
            if (progressView == null) {
                progressView = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
            }
            return progressView;
        }

        public View getCustomView() {
            return mCustomView;
        }

        public void setWebView(WebView webView) {
            this.mWebView = webView;
        }

        public void setNoConnectionView(View noConnectionView) {
            this.mNoConnectionView = noConnectionView;
        }

        public boolean isError() {
            return hasError;
        }

        public void setError(boolean error) {
            this.hasError = error;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public boolean hasReported() {
            return impressionReported;
        }

        public void setReportImpression(boolean reportImpression) {
            this.mReportImpression = reportImpression;
        }

        public void setReloadOnFinish(boolean reloadOnFinish) {
            this.reloadOnFinish = reloadOnFinish;
        }

        public void setContainer(ViewGroup mContainer) {
            this.mContainer = mContainer;
        }

        @Override
        public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            boolean handled = false;
            // Popups are handled only when the setting allows them and the current page's URL is a
            // content API URL; otherwise false lets the WebView create no window.
            if (getCurrentPage() != null && allowPopups.get().booleanValue()
                    && AppUtils.isContentApiUrl(getCurrentPage().getUrl())) {
                popupHandler.handleCreateWindow(resultMsg);
                handled = true;
            }

            return handled;
        }

        @Override
        public void onUrlReceived(String url) {
            // URLs from popups are opened through UrlOpener after soft-pausing the locker.
            LockerActivity.getCurrentActivity().softPause2(true);
            UrlOpener opener = new UrlOpener(activity, false);
            opener.openUrl(url);
        }
    }

    /**
     * One pager item: a fixed setter config and URL, plus the lazily built layout, the cached
     * pull-to-refresh container and the needsLoad flag, which starts true and turns false after
     * the first load or a restore. urlIsWeb is computed once at construction.
     */
    static class WebPage {
        private final UrlEntry setterConfig;
        private final String mUrl;
        private PullToRefreshWebView webView;
        private ViewGroup layout;
        private boolean needsLoad = true;
        private final boolean urlIsWeb;

        WebPage(@NonNull UrlEntry config, @NonNull String url) {
            // checkNotNull throws NullPointerException for a null config.
            setterConfig = checkNotNull(config);
            mUrl = url;
            urlIsWeb = AppUtils.isContentApiUrl(url);
        }

        public String getSetterName() {
            return setterConfig.getSetterName();
        }

        public String getTitle() {
            return setterConfig.getTitle();
        }

        public String getDescription() {
            return setterConfig.getDescription();
        }

        public String getUrl() {
            return mUrl;
        }

        public ViewGroup getLayout() {
            return layout;
        }

        public void setLayout(ViewGroup layout) {
            this.layout = layout;
        }

        public boolean isLoadNeeded() {
            return needsLoad;
        }

        public void setLoadNeeded(boolean needsLoad) {
            this.needsLoad = needsLoad;
        }

        /**
         * Looks the view up through the current layout each time, so it returns null once
         * destroyWebView clears the layout; it returns the inner web view, while the webView field
         * holds the pull-to-refresh container.
         */
        public WebView getWebView() {
            if(null != layout) {
                PullToRefreshWebView pullToRefreshWebView =
                        (PullToRefreshWebView) layout.findViewById(R.id.web_view_id);
                if (pullToRefreshWebView != null) {
                    return pullToRefreshWebView.getRefreshableView();
                }
            }
            return null;
        }

        public boolean isInterceptGestures() {
            return setterConfig.isInterceptGestures();
        }

        public boolean isClientReportsDisabled() {
            return setterConfig.isDisableClientReports();
        }
        public boolean isNextArticleEnabled() {
            return setterConfig.isNextArticleEnabled();
        }

        public String getNextArticleUrl() {
            return setterConfig.getNextArticleUrl();
        }

        public boolean isPreloadEnabled() {
            return setterConfig.isPreloadEnabled();
        }

        public boolean isWebUrl() {
            return urlIsWeb;
        }

        public boolean useExternalBrowser() {
            return setterConfig.isUseExternalBrowser();
        }
    }

    /**
     * Fires only with a trigger set, a content API URL, a built web view and a page not loading.
     * For example, a trigger dispatched mid-load is skipped here, and onPageFinished calls this
     * again once the page is done.
     */
    private void triggerWebAd(WebPage page) {
        if (page == null) {
            return;
        }

        final WebView webView = page.getWebView();
        final boolean shouldShowAds = mMagazineWebAdTrigger != null && page.isWebUrl() && webView != null;
        if (shouldShowAds) {
            if (!((WebEventsListener) webView.getEventsListener()).pageLoading) {
                mMagazineWebAdTrigger.triggerAd(webView);
            }
        }
    }
}
