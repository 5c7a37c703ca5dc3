package com.evririo.lockscreen.viewbinding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evririo.lockscreen.viewbinding.util.highscores.HallOfFameResponse;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Root of a theme's view hierarchy; subclasses supply the view and decide which framework versions
 * they accept.
 */
public abstract class BaseViewWrap {
    protected Context mContext;
    protected LockScreenDelegate mDelegate;
    protected int mScreenHeight;
    protected int mScreenWidth;
    protected HallOfFameResponse[] mBestScores;
    protected ResourceResolverInterface mResourceResolver;
    protected float mDensityFactor;
    /**
     * Atomic so isCleaned() sees the latest value from any thread.
     */
    private final AtomicBoolean isCleaned = new AtomicBoolean(false);

    public static final int TOP_SCORES = 3;

    /**
     * <p>
     * This view the first view of theme framework. All other views should be
     * child of this view. The view is interface between theme and Locker. It
     * have special level Cleanable, which include possibility to clean all the
     * views in theme.
     * </p>
     * 
     * @param context
     *            current context.
     * @param delegate
     *            is callback in Locker of theme.
     * @param resourceResolver
     *            resolver of theme resources; if null, a resolver for the
     *            package of this class is created.
     * @throws InstantiationException
     *            if the framework version is not supported by the theme.
     */
    public BaseViewWrap(Context context, LockScreenDelegate delegate, ResourceResolverInterface resourceResolver) throws InstantiationException {
        mResourceResolver = resourceResolver;
        // getClass() is the concrete subclass, so the default resolver targets the theme's
        // package, not this base package.
        if (mResourceResolver == null) {
            mResourceResolver = new ResourceResolver(context, getClass().getPackage().getName());
        }
        // Checked before any field is set. This runs inside the constructor, so subclass fields
        // are still uninitialised when isFrameworkVersionSupported is called.
        int version = delegate.getFrameworkVersion();
        boolean isSupported = isFrameworkVersionSupported(version);
        if (!isSupported) {
            throw new InstantiationException("framework version " + version + "+ not supported by theme");
        }
        mContext = context;
        mDelegate = delegate;
        // Needs mContext, so it must come after that assignment.
        calculateScreenMeasures();
        mBestScores = new HallOfFameResponse[TOP_SCORES];
    }

    public BaseViewWrap(Context context, LockScreenDelegate delegate) throws InstantiationException {
        this(context, delegate, null);
    }

    public abstract View getView();

    /**
     * This function calculate screen measures.
     */
    protected void calculateScreenMeasures() {
        WindowManager service = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = service.getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        mScreenWidth = displaySize.x;
        mScreenHeight = displaySize.y;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int referenceDensity = 460; // We used this viable as reference size of
                                    // screen
        int currentDensity = metrics.densityDpi;
        // Scale against a 460 dpi reference: at 320 dpi it is 460/320 = 1.4375; above 1 means a
        // lower-density screen.
        mDensityFactor = (float) referenceDensity / (float) currentDensity;
        Rect rectangle = new Rect();
        // The context must be an Activity here, otherwise the cast throws ClassCastException.
        Window window = ((Activity) mContext).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the visible frame is taken as the status bar height, so mScreenHeight ends up
        // as the height below it.
        int statusBarHeight = rectangle.top;
        mScreenHeight = mScreenHeight - statusBarHeight;
    }

    /**
     * Clean all allocated resources, images etc. Please override in inheritors.
     */
    public void clean() {
        // Overrides should call super so isCleaned() reports true.
        isCleaned.set(true);
    }

    protected final boolean isCleaned() {
        return isCleaned.get();
    }

    public abstract boolean isFrameworkVersionSupported(int frameworkVersion);

    /**
     * Is called from widget when it is showed to user and hidden from user.
     *
     * @param isShown
     *            is true if wiget is shown to user, false if otherwise.
     */
    public void onRingUpdate(boolean isShown) {
    }
    
    /**
     * Called from Locker when user presses Back button.
     */
    public void onBackPressed() {
        
    };

}
