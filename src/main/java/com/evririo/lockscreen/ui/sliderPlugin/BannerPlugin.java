package com.evririo.lockscreen.ui.sliderPlugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.activities.WebViewController;
import com.evririo.lockscreen.ui.child.SliderShadow;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.suspendMonetization.MonetizationAsset;
import com.evririo.start.server.recommender.model.Position;
import com.evririo.start.server.recommender.model.StarterUIConfiguration;
import com.evririo.start.server.recommender.model.ViewType;

import java.sql.SQLException;

/**
 * Base class for monetization banners shown by slider plugins.
 */
@SuppressLint("WrongCall")
public abstract class BannerPlugin extends SliderPlugin {

    private static final String TAG = BannerPlugin.class.getSimpleName();
    private volatile boolean shown = false;
    protected final String mPluginId;

    private boolean isPageFinished = false;
    private boolean loadFailed = false;

    /** Indicates if the slide-in animation has started. */
    protected boolean slideInRunning = false;
    private String provider;

    protected final SliderShadow slidingChild;

    protected ViewGroup bannerView;
    protected Animation slideInAnimation;
    protected Animation slideOutAnimation;
    protected Animation.AnimationListener slideOutListener;

    private StarterUIConfiguration starterConfig;
    private BannerListener bannerListener;

    private final String sliderId;

    private final WebViewController mWebViewConsumersManager;

    public BannerPlugin(final Context context, final int id, final String provider, final String pluginId, final String sliderId) {
        super(context, id);
        // A null provider throws here.
        this.provider = com.google.common.base.Preconditions.checkNotNull(provider);
        this.mPluginId = com.google.common.base.Strings.nullToEmpty(pluginId);
        slidingChild = new SliderShadow();
        hide(false);
        // The config must load before initAnimations and sliderId, which both read it.
        loadStarterConfig();
        initAnimations(context);
        // sliderId_position
        if (starterConfig != null) {
            // For example, slider "main" with a TOP config gives "main_top"; a null config gives
            // "main_bottom".
            this.sliderId = com.google.common.base.Strings.nullToEmpty(sliderId) + "_" + starterConfig.getPosition().name().toLowerCase();
        } else {
            // default BOTTOM in case of starterConfig null
            this.sliderId = com.google.common.base.Strings.nullToEmpty(sliderId) + "_" + Position.BOTTOM.name().toLowerCase();
        }

        mWebViewConsumersManager = WebViewController.getInstance();
    }

    /**
     * Check if the load has failed and banner is not available for showing.
     *
     * @return true if loading the banner has failed
     */
    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     *  Set the flag for indicating if the load has failed.
     *
     * @param loadFailed true when the load has failed
     */
    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    /**
     * Resets the load-failed flag and passes the controller to the sliding child.
     *
     * @param sliderViewController the controller to set
     */
    public void setSliderViewController(final SliderViewController sliderViewController) {
        // Each new controller gives a previously failed banner another chance to show.
        setLoadFailed(false);
        slidingChild.setSliderViewController(sliderViewController);
    }

    @Override
    protected void onProgress() {
    }

    @Override
    public void onDraw(final Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // save/restore keeps slidingChild's canvas changes from leaking to later drawing.
        canvas.save();

        slidingChild.onDraw(canvas);

        canvas.restore();
    }

    /**
     * Shows the banner container and the given view, or hides the container when the banner is not shown or its
     * load has failed.
     *
     * @param view View to be shown
     */
    protected void showBanner(View view) {
        if (view == null) {
            Logger.d(TAG, "banner is null, abort");
            return;
        }

        if (isShown() && !loadFailed) {
            if (Build.VERSION.SDK_INT < 14) {
                setPageFinished(true);
            }
            bannerView.setVisibility(View.VISIBLE);
            // slideInRunning is set when the slide-in starts and cleared only in hideNow, so it
            // plays once per show cycle.
            if (!slideInRunning) {
                // Animate the banner show
                slideInAnimation.cancel();
                bannerView.startAnimation(slideInAnimation);
            }

            slidingChild.show();
            view.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
            slidingChild.hide();
        }
    }

    /**
     * Hides the banner if it is shown.
     *
     * @param animate animate hiding the banner
     */
    public void hide(boolean animate) {
        if (isShown()) {
            Logger.d(TAG, "hide: isShown=" + isShown());
            // Cleared before any animation, which also unregisters from the web view consumers
            // manager right away.
            setShown(false);
            // Hide banner
            if (animate) {
                slideOutAnimation.cancel();
                // slideOutListener calls hideNow on end, so the animated path finishes like the
                // immediate one.
                slideOutAnimation.setAnimationListener(slideOutListener);
                bannerView.startAnimation(slideOutAnimation);
            } else {
                hideNow();
            }
        }
    }

    public void hideNow() {
        if (bannerView == null || slidingChild == null) {
            return;
        }

        // Posted to the UI thread because it changes view visibility and releases the banner view.
        ExecutorsController.INSTANCE.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bannerView.setVisibility(View.GONE);
                slidingChild.hide();
                slideInRunning = false;
                release();
            }
        });
    }

    @Override
    public void onMeasure(int w, int h) {
    }

    public void layoutBanner(int w, int h, int parentHeight) {
        mWidth = w;
        mHeight = h;
        // TOP pins the banner to the parent's top. Otherwise it is bottom-aligned, e.g.
        // parentHeight 1000 and h 60 give y + 940.
        if(starterConfig != null && starterConfig.getPosition() == Position.TOP) {
            slidingChild.layout(getX(), getY(), mWidth, mHeight);
        } else {
            slidingChild.layout(getX(), getY() + parentHeight - h, mWidth, mHeight);
        }
    }

    public boolean isAnimating() {
        return false;
    }

    public void setPageFinished(boolean isPageFinished) {
        this.isPageFinished = isPageFinished;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Sets the shown state and registers or unregisters this banner with the web view consumers manager.
     */
    public void setShown(boolean shown) {
        // Registration follows the shown state, so every hide also unregisters.
        this.shown = shown;

        if (shown) {
            mWebViewConsumersManager.register(this);
        } else {
            mWebViewConsumersManager.unregister(this);
        }
    }

    public String getProvider() {
        return provider;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isAdMob(final String provider) {
        // Case-insensitive substring match, e.g. "AdMob_Test" matches; null is false.
        return provider != null ? provider.toLowerCase().contains("AdMob".toLowerCase()) : false;
    }

    @SuppressLint("DefaultLocale")
    public static boolean isWP(final String provider) {
        return provider != null ? provider.toLowerCase().contains("WP".toLowerCase()) : false;
    }

    String getSliderId() {
        return sliderId;
    }

    public abstract void release();

    /**
     * Get the height of the banner in pixels.
     *
     * @param context
     *            - to receive resources from
     * @param aHeightInDp
     *            - the requested height; values of 0 or less select a 50dp banner
     * @return the banner height in pixels, including the shadow and the thin line
     */
    public static int getBannerHeight(Context context, int aHeightInDp) {
        // Positive input scales by 0.15625, e.g. 320 gives 50, then adds shadow and line,
        // truncates and adds 1. Otherwise it is floor(50dp in px) plus the floored shadow and
        // line, e.g. 100 px + shadow + line at density 2.
        return aHeightInDp > 0 ? (int) ((aHeightInDp * 0.15625) +
                context.getResources().getDimension(R.dimen.banner_shadow) +
                context.getResources().getDimension(R.dimen.banner_black_thin_line)) + 1 :
                (int) (Math.floor(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        context.getResources().getDisplayMetrics())) + Math.floor(context.getResources()
                        .getDimension(R.dimen.banner_shadow)
                        + context.getResources().getDimension(R.dimen.banner_black_thin_line)));

    }

    /**
     * Create banner view if needed and return it <br>
     *
     * @return the created/existing banner
     */
    public ViewGroup getBannerView() {
        // May still return null when createBannerView skips creation because monetization is
        // disabled.
        if (bannerView == null) {
            createBannerView();
        }

        return bannerView;
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Create the view for the banner.
     */
    protected abstract void createBannerView();

    /**
     * Check if MonetizationAsset.BANNER is enabled.
     *
     * @return the enable status.
     */
    protected boolean isMonetizationEnabled() {
        // When disabled, the AdMob banner is neither created nor shown.
        return Application.getInstance().getSuspendMonetization().isMonetizationEnabled(MonetizationAsset.BANNER);
    }

    public void loadStarterConfig() {
        try {
            // Takes the first BANNER row targeting this plugin id. No row, or an SQLException,
            // leaves starterConfig null.
            starterConfig = Application.getInstance().getPersistencyManager()
                    .getDao(StarterUIConfiguration.class).queryBuilder().where().eq("target_starter", mPluginId)
                    .and().eq("view_type", ViewType.BANNER).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void initAnimations(Context context) {
        // Only an explicit BOTTOM position uses the bottom animations; a null config slides from
        // the top.
        if(starterConfig != null && starterConfig.getPosition() == Position.BOTTOM) {
            slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
            slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        } else {
            slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
            slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);
        }

        // Both animations run at one third of their resource duration.
        slideInAnimation.setDuration(slideInAnimation.getDuration() / 3);
        slideOutAnimation.setDuration(slideOutAnimation.getDuration() / 3);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                slideInRunning = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            }
        });

        slideOutListener = new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                hideNow();
            }
        };
    }

    /**
     * When set, the AdMob banner hands UI posting and load failures to this listener instead of
     * showing or hiding itself.
     */
    public interface BannerListener {

        void postToUi(Runnable runnable);

        void onBannerHidden();

        void onLoadFailed();
    }

    public StarterUIConfiguration getStarterConfig() {
        return starterConfig;
    }

}
