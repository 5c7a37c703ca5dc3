/*
 * Drives a paged article reader and its navigation bar, which teases the next article. createView
 * builds a ViewPager of web pages and, when the bar is wanted, binds its views and asks the reader
 * controller for the first teaser. bindArticle then fills the bar and loads the thumbnail and
 * optional attribution logo with Picasso, and the bar switches from loading to content only when
 * every pending image has finished. Each page change restarts a delayed task that requests the
 * next teaser, and tapping next either adds the teased article as a new page and flips to it, or,
 * for one article type, opens it externally. destroy tears down the pager and adapter, after which
 * the binding and visibility methods do nothing.
 */
package com.evririo.lockscreen.notifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ads.AdConfigurationStore;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.lockscreen.plugins.rss.FeedUtils;
import com.evririo.lockscreen.plugins.rss.engine.outbrain.OutbrainUrlOpener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.ui.utils.ViewUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.start.server.recommender.model.AdConfiguration;
import com.evririo.start.server.recommender.model.Position;
import com.evririo.start.server.recommender.model.StarterUIConfiguration;
import com.evririo.start.server.recommender.model.ViewType;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also serves as the pager's page listener and as the bottom-bar provider handed to the selected
 * web view.
 */
public class NextArticleView implements ViewPager.OnPageChangeListener, com.handmark.pulltorefresh.library.BottomBarProvider {

    private static final String TAG = NextArticleView.class.getSimpleName();

    private final Activity hostActivity;
    /**
     * Source of teaser data: requestData is called with the pager's current index, and its parent
     * is told of page selections and asked to hide the reader.
     */
    private BaseReaderController readerController;
    private WebViewPagerAdapter pagerAdapter;
    private ViewPager mPager;
    private LinearLayout navigationBar;
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView attributionView;
    private View nextFeedButton;
    /**
     * The teaser last made ready; the next button and page tracking read it, so it is updated only
     * after bindArticle's images finish.
     */
    private NextArticleData articleData;
    private View loadingContainer;

    private View progressView;
    private View errorView;
    private View priceHolder;
    private TextView priceView;

    /**
     * Counts the image loads still outstanding for the teaser being bound: 1 for the thumbnail
     * alone, raised to 2 when an attribution logo is also loaded. Each target callback decrements
     * it, and the callback that reaches 0 resets it to 1 and finishes the teaser.
     */
    private final AtomicInteger pendingImages = new AtomicInteger(1);

    /**
     * Set when the thumbnail of the teaser being loaded has failed, until all its images are done.
     */
    private boolean thumbnailFailed = false;

    /**
     * Keys the config lookup, ad configuration and reporting; when null, page-change tracking is
     * skipped.
     */
    private String targetStarter;

    private Handler mHandler;
    private ImageView attributionLogo;

    /**
     * When set, a thumbnail that fails to load shows the error view instead of being hidden.
     */
    private boolean thumbnailErrorFallback = true;

    private StarterUIConfiguration uiConfiguration;

    private Picasso picasso;

    /**
     * Pager index last seen by onPageSelected, used to tell forward moves from backward ones.
     */
    private int currentPage = 0;
    /**
     * Subtracted from the pager index when checking which page a delivered teaser belongs to.
     */
    private int pageOffset = 0;


    /**
     * Posted 3000 ms after each page selection to fetch the next teaser; each new selection and
     * destroy cancel it first, so at most one is pending.
     */
    private Runnable autoAdvanceTask = new Runnable() {

        @Override
        public void run() {
            requestNextPage();
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // outbrain article
            if (articleData.getArticleType() == 3) {

                // Type 3 teasers are not added as pages: the current plugin is reloaded when an
                // activity is current, and the source id is handed to the URL opener.
                LockerActivity activity = LockerActivity.getCurrentActivity();
                if (activity != null) {
                    activity.reloadCurrentPlugin(false);
                }

                new OutbrainUrlOpener(hostActivity).openUrl(articleData.getSourceId());
            } else {
                // Every other type becomes a new adapter page, which flipToNextPage then scrolls
                // to because it now lies past the current item.
                pagerAdapter.addNotification(articleData);
                flipToNextPage();
            }
        }
    };

    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToPreviousPage();
        }
    };

    /**
     * The error view doubles as a retry button that re-requests the teaser for the current page.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestNextPage();
        }
    };
    private AdConfiguration mAdConfiguration;

    /**
     * Loads the UI configuration before any view is built, since createView and tracking read its
     * position; the ad configuration is looked up once for this starter, and an enabled one is
     * reported right away.
     */
    public NextArticleView(Activity hostActivity, BaseReaderController readerController, String targetStarter) {
        this.hostActivity = hostActivity;
        this.readerController = readerController;
        this.targetStarter = targetStarter;
        mHandler = new Handler(Looper.getMainLooper());
        picasso = BitmapResolver.getInstance().getPicasso();
        mAdConfiguration = AdConfigurationStore.getInstance().getConfiguration(this.targetStarter, AdTypes.MOBITECH_NEXT_ARTICLE);
        if (mAdConfiguration.isEnabled()) {
            GA.getInstance(hostActivity).reportMobitechFallback(targetStarter);
        }
        loadStarterConfig();
    }

    @SuppressLint("InflateParams")
    public ViewGroup createView(NextArticleData article, boolean includeNavigationBar, NotificationDAO.Source notificationSource) {
        // Inflated without a parent, so the caller must attach the returned root.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(hostActivity.getApplicationContext()).inflate(R.layout.reader_layout, null, false);
        mPager = (ViewPager) rootView.findViewById(R.id.webview_pager);
        // Without a stored configuration the bar defaults to the bottom.
        final Position position = uiConfiguration != null ? uiConfiguration.getPosition() : Position.BOTTOM;
        pagerAdapter = new WebViewPagerAdapter(article, hostActivity, targetStarter, notificationSource, position);
        mPager.setOnPageChangeListener(this);
        mPager.setAdapter(pagerAdapter);
        navigationBar = (LinearLayout) rootView.findViewById(R.id.reader_navigation_bar);
        if (includeNavigationBar) {
            FrameLayout.LayoutParams navigationBarLayoutParams = (FrameLayout.LayoutParams) navigationBar.getLayoutParams();
            if (uiConfiguration != null && uiConfiguration.getPosition() == Position.TOP) {
                navigationBarLayoutParams.gravity = Gravity.TOP;
                // With the bar at the top, the pager's top padding grows by the bar height so page
                // content starts below the bar; at the bottom no padding is added.
                mPager.setPadding(mPager.getPaddingLeft(),
                        (int)(mPager.getPaddingTop() + hostActivity.getResources()
                                .getDimension(R.dimen.reader_navigation_bar_height)),
                        mPager.getPaddingRight(), mPager.getPaddingBottom());
            } else {
                navigationBarLayoutParams.gravity = Gravity.BOTTOM;
            }
            navigationBar.setLayoutParams(navigationBarLayoutParams);

            ViewUtils.addBanner(null, navigationBar, null, uiConfiguration, false);

            nextFeedButton = rootView.findViewById(R.id.next_feed_btn);
            nextFeedButton.setOnClickListener(nextClickListener);

            rootView.findViewById(R.id.previous_feed_btn).setOnClickListener(previousClickListener);

            thumbnailView = (ImageView) rootView.findViewById(R.id.next_article_thumbnail);
            titleView = (TextView) rootView.findViewById(R.id.next_article_title);
            titleView.setTypeface(Typefaces.WhitneyLightItalic.getInstance(hostActivity.getApplicationContext()));
            attributionView = (TextView) rootView.findViewById(R.id.next_article_attribution_author);
            attributionView.setTypeface(Typefaces.WhitneyLightItalic.getInstance(hostActivity.getApplicationContext()));

            loadingContainer = rootView.findViewById(R.id.next_article_loading_container);
            progressView = rootView.findViewById(R.id.progress_animation);
            errorView  = rootView.findViewById(R.id.next_artilce_loading_error);
            attributionLogo = (ImageView)rootView.findViewById(R.id.next_article_attribution_logo);

            priceHolder = rootView.findViewById(R.id.product_price_holder);
            priceView = (TextView)rootView.findViewById(R.id.product_price);

            errorView.setOnClickListener(retryClickListener);

            // Requested last, after every bar view is bound, because showLoading changes those
            // views.
            requestNextPage();
        } else {
            // Without the bar no teaser is requested and the bar views stay unbound.
            navigationBar.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Takes the first row matching this starter and the next-article view type; on a SQL error the
     * stack trace is printed and uiConfiguration keeps its prior value, which callers treat as
     * bottom when null.
     */
    public void loadStarterConfig() {

        try {
            this.uiConfiguration = Application.getInstance().getPersistencyManager().getDao(StarterUIConfiguration.class)
                    .queryBuilder().where().eq("target_starter", targetStarter)
                    .and().eq("view_type", ViewType.NEXT_ARTICLE).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        pagerAdapter.hideCustomView();
        Logger.debug(TAG, "finilizeReader()");

        // Cancelled before the pager is nulled so a pending auto-advance cannot call
        // requestNextPage on it.
        mHandler.removeCallbacks(autoAdvanceTask);

        mPager.setAdapter(null);
        mPager.removeAllViews();

        pagerAdapter.clearPages();
        // With the pager nulled, later bindArticle, onArticleReady and show calls return without
        // touching views.
        pagerAdapter = null;
        mPager = null;
    }

    /**
     * Shows the spinner, then asks the controller for the teaser of the current pager index, the
     * same index bindArticle checks its result against.
     */
    private void requestNextPage() {
        showLoading();
        readerController.requestData(mPager.getCurrentItem());
    }

    /**
     * The bar has three states built from the same four views: loading hides the next button and
     * the error view and shows the container with the spinner; content shows the next button and
     * hides the container; error shows the container with the error view in place of the spinner.
     */
    private void showLoading() {
        if (mPager != null) {
            nextFeedButton.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showContent() {
        if (mPager != null) {
            nextFeedButton.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    private void showError() {
        if (mPager != null) {
            nextFeedButton.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves forward only when a later page exists: with 3 pages, item 1 scrolls to item 2, while
     * on item 2 nothing happens. Only a real flip fires the interstitial page event, and only when
     * the controller's parent is a lock-screen plugin.
     */
    private void flipToNextPage() {
        int current = this.mPager.getCurrentItem();
        if (current < pagerAdapter.getCount() - 1) {
            this.mPager.setCurrentItem(current + 1, true);

            if (readerController.getParent() instanceof ILockScreenPlugin) {
                ILockScreenPlugin plugin = (ILockScreenPlugin)readerController.getParent();
                InterstitialsManager.getInstance(hostActivity).triggerPluginEvent(plugin, "starterFlipPage");
            }
        }
    }

    /**
     * This method handles back key event
     * @return true if event was consumed, false otherwise
     */
    public boolean handleBackButton() {
        // An open custom view is closed first and the key counts as consumed; otherwise
        // goToPreviousPage decides the result.
        boolean handled = true;
        if (pagerAdapter.hasCustomView()) {
            pagerAdapter.hideCustomView();
        } else {
            handled = goToPreviousPage();
        }
        return handled;
    }

    /**
     * @return false if the reader was hidden, true otherwise.
     */
    public boolean goToPreviousPage() {
        boolean handled = true;
        // The pager steps back only when the adapter's handleBack returns true; with no adapter,
        // as after destroy, the key is reported as consumed.
        if (pagerAdapter != null && pagerAdapter.handleBack(mPager)) {

            if (mPager.getCurrentItem() > 0) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            } else {
                // On the first page there is nothing to go back to, so the reader is hidden and
                // false tells the caller.
                readerController.getParent().hideReader(true);
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Fills the bar from a teaser delivered for a page. Stale results are dropped by comparing
     * page with the current item minus pageOffset, so a teaser for page 2 arriving after the user
     * moved to page 3 is ignored. A teaser with no icon URL shows the error view at once.
     */
    public void bindArticle(NextArticleData article, int page) {

        if (mPager == null) {
            return;
        }

        if (page != mPager.getCurrentItem() - pageOffset) {
            return;
        }

        if (article.getIconUrl() != null) {

            // The attribution is bound before the thumbnail load starts, so pendingImages is
            // already 2 before either image can finish.
            bindAttribution(article);
            bindPrice(article);

            titleView.setText(article.getTitle());
            attributionView.setText(article.getDescription());

            ThumbnailTarget t = new ThumbnailTarget(thumbnailView, article);
            // Picasso holds a Target only weakly, so storing it as the view's tag keeps it alive
            // until its callback runs.
            thumbnailView.setTag(t);

            picasso.load(article.getIconUrl()).into(t);
        } else {
            showError();
        }
    }

    private void bindAttribution(NextArticleData article) {
        if (article.hasAttribution()) {

            NextArticleAttribution attribution = article.getAttribution();

            attributionLogo.setVisibility(View.VISIBLE);
            attributionLogo.setOnClickListener(attribution.getClickListener());
            ThumbnailTarget logoTarget = new ThumbnailTarget(attributionLogo, article);
            attributionLogo.setTag(logoTarget);

            // Raised before the logo load starts, since a cached image can report back
            // synchronously inside into().
            pendingImages.set(2);

            // A null or empty logo URL falls back to the bundled resource id.
            if (TextUtils.isEmpty(attribution.getLogoUrl())) {
                picasso.load(attribution.getLogoResId()).into(logoTarget);
            } else {
                picasso.load(attribution.getLogoUrl()).into(logoTarget);
            }

        } else {
            attributionLogo.setVisibility(View.GONE);
        }
    }

    private void bindPrice(NextArticleData article) {
        // product article
        if (article.getArticleType() == 2) {
            // Type 2 teasers show the price holder; every other type hides it so an earlier price
            // does not linger.
            priceHolder.setVisibility(View.VISIBLE);
            priceView.setText(article.getPrice());
        } else {
            priceHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a teaser request fails; the error view it shows doubles as a retry button.
     */
    public void error() {
        showError();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // NOP.

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // NOP.
    }

    /**
     * Keeps the bar, tracking and teaser in step with the visible page. The page being left loses
     * the bottom-bar provider. A backward move removes that page, so going from 3 to 2 removes
     * page 3, and a forward move reports the new page URL. Each selection shows the spinner and
     * restarts the 3000 ms auto-advance that requests the next teaser.
     */
    @Override
    public void onPageSelected(int arg0) {
        //make sure the bottom bar is always attached to the current visible page
        PullToRefreshWebView view = pagerAdapter.getWebView(arg0);
        if (view != null) {
            view.setBottomBarProvider(this);
        }
        pagerAdapter.getWebView(currentPage).setBottomBarProvider(null);

        if (currentPage > arg0) {
            pagerAdapter.removePage(currentPage);
        } else if (currentPage < arg0) {
            //track article view
            trackPageChange(pagerAdapter.getPageUrl(arg0));
        }

        mHandler.removeCallbacks(autoAdvanceTask);
        mHandler.postDelayed(autoAdvanceTask, 3000);

        showLoading();

        // Updated only after the comparisons above, which need the old index.
        currentPage = arg0;

        readerController.getParent().onReaderPageSelected(arg0);
    }

    /**
     * @return current article position + 1; if not available return 0
     */
    public int getCurrentPageNumber() {
        // 1-based, so item 0 gives 1; 0 means there is no pager.
        return mPager != null ? mPager.getCurrentItem() + 1 : 0;
    }

    /**
     * The label joins the current teaser's tracking prefix, an underscore and the lowercase bar
     * position; a prefix of feed with no stored configuration gives feed_bottom.
     */
    private void trackPageChange(String url) {
        if (targetStarter != null) {
            String pageCommentPrefix = articleData.getTrackingPrefix() + "_";
            String pageCtaName = uiConfiguration != null ? uiConfiguration.getPosition().name().toLowerCase() : Position.BOTTOM.name().toLowerCase();
            pageCommentPrefix += pageCtaName;
            GA.getInstance(hostActivity.getApplicationContext()).reportNextArticleClick(targetStarter, url, pageCommentPrefix);
        }
    }

    public WebViewPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * In case the bottom bar has been inflated
     */
    @Override
    public ViewGroup getBottomBar() {
        // Null until createView has run.
        return navigationBar;
    }

    /**
     * From here on the next button and page tracking act on this teaser; the impression uses the
     * same prefix-and-position label as trackPageChange and is reported only while the network is
     * available.
     */
    private void onArticleReady(NextArticleData articleData) {

        if (this.mPager != null) {
            //only display this article when all images are ready
            this.articleData = articleData;

            showContent();

            if (FeedUtils.isNetworkAvailable()) {
                String pageCommentPrefix = articleData.getTrackingPrefix() + "_";
                String pageCtaName = uiConfiguration != null ? uiConfiguration.getPosition().name().toLowerCase() : Position.BOTTOM.name().toLowerCase();
                pageCommentPrefix += pageCtaName;
                GA.getInstance(hostActivity.getApplicationContext()).reportNextArticleImpression(targetStarter, pageCommentPrefix);
            }
        }
    }

    /**
     * Receives one image load for either the thumbnail or the attribution logo and counts down
     * pendingImages; its article is the one finished when the count reaches 0.
     */
    private class ThumbnailTarget implements Target {

        ImageView imageView;
        NextArticleData article;

        public ThumbnailTarget(ImageView imageView, NextArticleData article) {
            this.imageView = imageView;
            this.article = article;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
            if (pendingImages.decrementAndGet() == 0) {
                // Reset to 1 so that a following teaser without a logo waits only for its
                // thumbnail.
                pendingImages.set(1);
                onImagesDone(article);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A thumbnail failure is only recorded here and resolved in onImagesDone; a failed
            // logo is simply hidden and does not block the teaser.
            if (imageView.getId() == R.id.next_article_thumbnail) {
                thumbnailFailed = true;
            } else {
                imageView.setVisibility(View.GONE);
            }
            if (pendingImages.decrementAndGet() == 0) {
                pendingImages.set(1);
                onImagesDone(article);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            //NOP
        }

    }

    /**
     * The flag is read and cleared first so the next teaser starts with no recorded failure. With
     * no failure the teaser is shown; with a failure, thumbnailErrorFallback decides between
     * showing the teaser without its thumbnail and showing the error view.
     */
    private void onImagesDone(NextArticleData article) {
        boolean failed = thumbnailFailed;
        thumbnailFailed = false;
        //a failed thumbnail shows the error view instead of being hidden, if enabled
        if (!failed) {
            onArticleReady(article);
        } else if (!thumbnailErrorFallback) {
            thumbnailView.setVisibility(View.GONE);
            onArticleReady(article);
        } else {
            showError();
        }
    }

    /**
     * Sets thumbnailErrorFallback: true shows the error view on a failed thumbnail, false hides
     * the thumbnail and still shows the teaser.
     */
    public void setAutoHide(boolean enabled) {
        this.thumbnailErrorFallback = enabled;
    }

    /**
     * Teaser data the bar renders; getArticleType selects behaviour, with 2 showing getPrice and 3
     * opening getSourceId through the URL opener instead of adding a page.
     */
    public interface NextArticleData {

        public String getIconUrl();
        public String getTitle();
        public String getDescription();
        int getArticleType();

        @Nullable
        String getPrice();

        @Nullable
        NextArticleAttribution getAttribution();

        /**
         * Checked before getAttribution is read, since that may return null.
         */
        boolean hasAttribution();

        String getSourceId();

        String getTrackingPrefix();

    }
}
