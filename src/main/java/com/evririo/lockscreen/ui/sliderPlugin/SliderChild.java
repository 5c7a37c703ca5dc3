/*
 * Draws one plugin's entry in the slider and drives its opening and closing: an icon
 * (starterGalleryHost), a description block, and a content block that is created on demand. The
 * child moves between mStartPosition (0) and mEndPosition (mMaxWidth). Touches are routed by
 * touchState to the icon, the description or the content, and scrolls and flings move the child
 * and start a Tween. The tween's listener creates the content block when an animation starts. When
 * the animation ends, it fixes the final state and runs onExpand or onCollapseComplete. After an
 * animated collapse, isAnimated hands the block back to the slide controller once nothing is
 * moving, and plugin updates arrive through updateStateListener on the UI thread.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.LockerActivity.PluginViewType;
import com.evririo.lockscreen.ads.AdDisplayCounter;
import com.evririo.lockscreen.plugins.EnrichedInformation;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.ReaderPlugin;
import com.evririo.lockscreen.plugins.SlideListener;
import com.evririo.lockscreen.plugins.UpdateStateListener;
import com.evririo.lockscreen.plugins.interstitials.InterstitialsManager;
import com.evririo.lockscreen.plugins.stickers.StickersPlugin;
import com.evririo.lockscreen.plugins.webview.WebViewPlugin;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.security.auth.AuthenticatorDelegate;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.ArrowIndicatorView;
import com.evririo.lockscreen.ui.animation.ArrowOpacityAnimation;
import com.evririo.lockscreen.ui.animation.HandlerAnimationListener;
import com.evririo.lockscreen.ui.animation.Tween;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.orbit.OpacityKeyframes;
import com.evririo.lockscreen.ui.touchHandling.ScrollListener;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;
import com.evririo.lockscreen.ui.utils.ImageSize;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Typefaces;
import com.brilerex.plugin.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Slider child this is the icon and the container that holds the content from each screen.
 */
@SuppressLint("WrongCall")
public class SliderChild extends BaseChild implements SliderPanel.VisibilityListener, ScrollListener {
    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = SliderChild.class.getSimpleName();

    /**
     * Plugin whose slider screens this child shows; setPlugin sets it and registers
     * updateStateListener on it.
     */
    protected ILockScreenPlugin mPlugin;
    protected IDescriptionBlock mDescriptionBlock = null;
    /**
     * Distance the child travels when it expands: mScreenWidth minus the icon width, e.g. 1080 -
     * 180 = 900; setSidePosition also uses it as mEndPosition.
     */
    protected int mMaxWidth;

    // x position where the animation actually start when expaning and actual starting position
    private int mStartPosition;
    // x position where the animation end when expaning
    private int mEndPosition;

    /**
     * Full width on phones and 75% of it on tablets, e.g. 1600 becomes 1200; the controller and
     * the content layout are sized from it.
     */
    protected int mScreenWidth;
    /**
     * If true, SliderChild would use Sliding controller
     * If not, it won't.
     */
    protected boolean useSlidingController = true;

    /**
     * Raw coordinates of the previous onTouch event; onScroll moves the child to touchX, and
     * onTouch compares each new x with it to set side.
     */
    private int touchX, touchY;
    /**
     * Raw coordinates of the last ACTION_DOWN, which checkTap compares with the matching
     * ACTION_UP.
     */
    private int downY, downX;
    /**
     * Vertical position last given to setTopPosition; isInSight adds the panel offset to it.
     */
    private int currentY;
    private int screenHeight;
    private PositionListener positionListener;

    /**
     * Moves from Collapsed to Animated while the tween runs and to Expanded or Collapsed when it
     * ends; only dragIcon sets Dragged.
     */
    private State state = State.Collapsed;
    /**
     * Which part owns the current gesture; onTouch resets it to None on up, on cancel, or when no
     * part handles the event.
     */
    private TouchState touchState = TouchState.None;
    /**
     * Uptime of the last ACTION_DOWN; checkTap sets it to 0 when the gesture counts as a tap.
     */
    private long mStartTime;

    /**
     * Direction of the last horizontal move in onTouch; onFling expands on Right and collapses on
     * Left.
     */
    private Side side = Side.Left;

    /**
     * 300 ms linear run from the current x to one end; onDraw copies its value into the position,
     * so the child only moves as frames are drawn.
     */
    private final Tween tween = new Tween(300, new LinearInterpolator());
    /**
     * Maps the child's x to opacity; setSidePosition adds 0 at the start position and 255 at the
     * end position.
     */
    private final OpacityKeyframes opacityKeyframes = new OpacityKeyframes(null);
    /**
     * Direction of the last started animation, null until the first one; onAnimationEnd and
     * isCollapsed branch on it.
     */
    private AnimationType animationType = null;
    /**
     * Set by the first onExpand after a collapse and cleared by onCollapseComplete, so opened and
     * closed statistics are each reported once per opening.
     */
    public boolean  starterOpened = false;
    /**
     * Stays null when useSlidingController is false; otherwise it is created once in the
     * constructor with half the screen width.
     */
    protected SlideController slideController = null;

    /**
     * Notified in order of addition on expand, on collapse and on drag start.
     */
    protected List<SliderChildListener> listeners = new ArrayList<SliderChildListener>();
    private SliderPanel sliderPanel;
    /**
     * While true, onDraw draws only the icon and skips the opacity transform; the end of any tween
     * clears it.
     */
    private boolean contentHidden;

    /**
     * Icon renderer whose width and height size the description block, the content block and the
     * hit area.
     */
    final StarterGalleryHost starterGalleryHost;
    private final GA statistics;
    /**
     * Created by the tween's start callback and cleared by releaseContentBlock, so it is null
     * before the first animation and after a release; the volatile field makes each write visible
     * to every thread that reads it.
     */
    private volatile ContentBlock contentBlock;
    private AuthenticatorDelegate authenticatorDelegate;

    /**
     * Receives plugin update results; the callback may come from any thread, so the work is posted
     * to the UI thread.
     */
    private final UpdateStateListener updateStateListener = new UpdateStateListener() {
        @Override
        public int getType() {
            return 4;
        }

        @Override
        public void onFinished(final int screen, final boolean success) {
            ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    // An expanded child keeps its current screen; only a collapsed one jumps to
                    // the screen the plugin reports, and a failed update just refreshes.
                    if (success && isCollapsed()) {
                        selectScreen(screen);
                    } else {
                        update();
                    }
                    SurfaceView instance = SurfaceView.getInstance();
                    // instance can be null
                    if (instance != null) {
                        instance.invalidateView();
                    }
                }
            });
        }
    };
    /**
     * Armed when an animated collapse ends and cleared by an expansion or by isAnimated, which
     * frees the content block only once nothing is animating; compareAndSet makes each collapse
     * release the block at most once.
     */
    private final AtomicBoolean pendingRelease = new AtomicBoolean(false);

    private ArrowIndicatorView arrowIndicator;
    /**
     * Last screen reported by the content block's screen-change listener.
     */
    private int mScreen;
    /** 1 while the icon stands in the column, 0 once the panel has slid it out to the left. */
    private float slideProgress = 1f;
    /**
     * Passed to every ContentBlock created; null when the short constructor is used.
     */
    private BannerPlugin banner;
    private Typeface mTitleTypeface,mDescTypeface;
    /**
     * When false, createContentBlock returns null, so the child never has content, and the waiting
     * rule in isAnimated does not apply.
     */
    protected final boolean useContentBlock;

    /**
     * The order of steps matters: starterGalleryHost must exist before updateScreenSize computes
     * mMaxWidth, and the description block must be built from mMaxWidth before
     * createSlideController attaches it. setSidePosition needs both of them. slideController is
     * still null during updateScreenSize, so setMaxMove is skipped, and the controller instead
     * starts from mScreenWidth / 2.
     */
    public SliderChild(Context context, Drawable colapsedIcon, Drawable expendedIcon,
            Drawable colapsedChangeIcon, final int inColor, int screenHeigth, int screenWidht,
            boolean useContentBlock, BannerPlugin banner,Typeface fontTitle,Typeface fontDesc) {
        super(context, 0);

        this.banner = banner;
        mTitleTypeface = fontTitle;
        mDescTypeface = fontDesc;

        mContext.getResources();

        // Kept in a final local because the tween callback uses it later to build the content
        // block.
        final int iconColor = Application.getInstance().getComponentProvider().settings.iconColor.get().intValue();
        this.useContentBlock = useContentBlock;
        initBeforeLayout();
        mScreen = 0;
        // On a light theme the collapsed icon serves for both states; on a dark theme the expanded
        // icon is used as the second one.
        starterGalleryHost = new StarterGalleryHost(context, colapsedIcon, !Application.getInstance().getThemeManager().getCurrentTheme().isDark() ? colapsedIcon : expendedIcon,
                                                    colapsedChangeIcon, iconColor, this);

        // contentBlock and mPlugin are still null here, so only the sizes are set; layoutBlock and
        // update do nothing yet.
        updateScreenSize(true, screenWidht, screenHeigth);
        createDescriptionBlock();
        statistics = GA.getInstance(context);

        createSlideController();
        tween.setListener(new HandlerAnimationListener(Looper.getMainLooper()) {
            @Override
            public void onAnimationStart() {
                // The first animation builds the content block, and so does the next one after a
                // release, which keeps a collapsed child from holding one.
                if (contentBlock == null) {
                    contentBlock = createContentBlock(iconColor, inColor);
                }
            }

            @Override
            public void onAnimationEnd() {
                Logger.debug(TAG, "onAnimationEnd");

                if (contentHidden) {
                    contentHidden = false;
                }

                // Snaps to the exact end x, since onDraw copies tween values only while the tween
                // runs, and the last frame drawn may fall short of the end.
                if (animationType == AnimationType.Collaps) {
                    state = State.Collapsed;
                    setPosition(mStartPosition, getY());

                    if (contentBlock != null) {
                        contentBlock.collapse(true);
                    }
                    onCollapseComplete(true);
                    pendingRelease.compareAndSet(false, true);
                } else {
                    state = State.Expanded;
                    setPosition(mEndPosition, getY());
                    if (contentBlock != null) {
                        contentBlock.show();
                    }
                    onExpand();
                }
                LockerActivity.invalidateCurrentActivity();
            }
        });

        // Fixes the start and end positions and the opacity keyframes; the side given is passed on
        // but is not stored in the side field.
        setSidePosition(Side.Left);

        // The arrow points right; onMeasure ignores its arguments and matches the description
        // height to the icon height.
        arrowIndicator = new ArrowIndicatorView(mContext, ArrowOpacityAnimation.Direction.RIGHT);
        onMeasure(0, 0);
    }

    /**
     * Convenience form with no change icon and no banner, using WhitneyMedium for both title and
     * description.
     */
    @SuppressLint({"NewApi", "WrongCall"})
    public SliderChild(Context context, Drawable colapsedIcon,
            Drawable expendedIcon,
            int inColor, int screenHeigth, int screenWidht,
            boolean useContentBlock) {
        this(context, colapsedIcon,
                expendedIcon, null,
                inColor, screenHeigth, screenWidht,
                useContentBlock, null, Typefaces.WhitneyMedium.getInstance(context) ,
                Typefaces.WhitneyMedium.getInstance(context));
    }

    /**
     * Does nothing when changed is false. Example on a tablet: width 1600 and an icon 200 wide
     * give mScreenWidth 1200 and mMaxWidth 1000. mEndPosition keeps the value from the last
     * setSidePosition call.
     */
    public void updateScreenSize(boolean changed, int width, int heigth) {
        if (changed) {
            screenHeight = heigth;
            if (!DisplayUtils.isTablet(mContext)) {
                mScreenWidth = width;
            } else {
                mScreenWidth = (int) (width * 0.75f);
            }
            mMaxWidth = mScreenWidth - starterGalleryHost.getWidth();

            if (slideController instanceof SlidingControler) {
                ((SlidingControler) slideController).setMaxMove(mScreenWidth);
            }

            layoutBlock(contentBlock);
            update();
        }
    }

    /**
     * Clears the field before handing the block to the controller, so drawing and touch code see
     * null from then on; the next animation start builds a new one.
     */
    protected final void releaseContentBlock() {
        ContentBlock block = contentBlock;
        contentBlock = null;
        slideController.releaseBlock(block);
    }

    /**
     * Returns null when useContentBlock is false. Otherwise the block opens on the description's
     * current screen, so both parts agree. It is registered with the slide controller, which also
     * receives its touches, and it is shown at once only if the child is already Expanded. When
     * called from the tween start the state is Animated, so showing waits for onAnimationEnd.
     */
    protected final ContentBlock createContentBlock(int iconColor, int inColor) {
        final ContentBlock block = !useContentBlock ? null : new ContentBlock(mContext, iconColor, inColor, banner);
        if (block != null) {
            block.setScreenChangeListener(new ContentBlock.OnScreenChangeListener() {
                @Override
                public void onScreenChanged(int screen, boolean visible, ContentBlock.State state) {
                    // Each screen change is forwarded to the plugin and recorded; while collapsed
                    // the icon is refreshed, since it reflects the current screen.
                    mPlugin.onScreenDisplayStatusChange(screen, visible);
                    mScreen = screen;
                    if (SliderChild.this.state == State.Collapsed) {
                        starterGalleryHost.refresh();
                    }
                    LockerActivity.invalidateCurrentActivity();
                }
            });
            layoutBlock(block);
            block.attachPlugin(mPlugin, mDescriptionBlock.getCurrentScreen());
            slideController.attachBlock(block);
            block.setTouchDelegate(slideController);

            if (state == State.Expanded) {
                block.show();
            }
        }
        return block;
    }

    @Override
    public String toString() {
        return mPlugin != null ? "SliderChilds : " + mPlugin.getPluginId() : super.toString();
    }

    public void addListener(SliderChildListener listener) {
        listeners.add(listener);
    }

    // Init before layout
    protected void initBeforeLayout() {
    };

    // description block
    protected void createDescriptionBlock() {
        mDescriptionBlock = new DescriptionBlock(getContext(), mMaxWidth,starterGalleryHost.getWidth(),mTitleTypeface,mDescTypeface);
    }
    /**
     * Create slide controller
     * This method will check if we need to use slide controller, and create slide controller if so
     */
    protected void createSlideController() {
        if (useSlidingController) {
            slideController = new SlidingControler(mScreenWidth / 2);
            slideController.attachDescription(mDescriptionBlock);

            mDescriptionBlock.setTouchDelegate(slideController);
        }
    }

    // onMeasure
    @Override
    public void onMeasure(int width, int heigth) {
        mDescriptionBlock.setHeight(starterGalleryHost.getHeight());
        layoutBlock(contentBlock);
    }

    /**
     * Width is mMaxWidth plus the icon width, which equals mScreenWidth. Height is the screen
     * height minus the icon height and the bottom system inset, e.g. 1920 - 180 - 126 = 1614.
     */
    private void layoutBlock(ContentBlock block) {
        if (block != null) {
            block.layout(mMaxWidth + starterGalleryHost.mWidth,
                    screenHeight - starterGalleryHost.getHeight() -
                    LockerActivity.getCurrentActivity().getSystemInsets().bottom, starterGalleryHost.getHeight(), starterGalleryHost.mWidth);
        }
    }

    // set plugin
    public SliderChild setPlugin(ILockScreenPlugin plugin) {
        this.mPlugin = plugin;
        if (contentBlock != null) {
            contentBlock.setPlugin(mPlugin);
        }
        mDescriptionBlock.setPlugin(mPlugin);
        starterGalleryHost.setPlugin(mPlugin);

        if (mPlugin instanceof ReaderPlugin) {
            ((ReaderPlugin) mPlugin).setDescriptionBlock(mDescriptionBlock);
            mDescriptionBlock.setTouchDelegate((TouchListener) null);
            slideController.rebindDescription(mDescriptionBlock);
        }

        update();
        mPlugin.registerUpdateStateListener(updateStateListener);

        bindEnrichedInformation(plugin);

        return this;
    }

    /**
     * The positions are always 0 and mMaxWidth whatever side is given; the child is moved to the
     * start and the opacity keyframes are added for the two ends.
     */
    public SliderChild setSidePosition(Side side) {
        mStartPosition = 0;
        mEndPosition = mMaxWidth;

        if (slideController != null) {
            slideController.setSide(side);
        }
        mDescriptionBlock.setSide(side);

        setPosition(mStartPosition, getY());
        opacityKeyframes.addKeyframe(mStartPosition, 0);
        opacityKeyframes.addKeyframe(mEndPosition, 255);

        return this;
    }

    public SliderChild setTopPosition(int y) {
        setPosition(getX(), y);
        currentY = y;
        return this;
    }

    /**
     * Example: currentY 300 and offset -200 give 100. That is in sight while 100 lies below
     * getHeight minus the icon height, e.g. below 1920 - 180 = 1740.
     */
    public boolean isInSight(int offset) {
        final int position = currentY + offset;
        final boolean inSight = position >= 0 && position < getHeight() - getIconHeight();
        Logger.debugFormat(TAG, "%s isInSight = %s", this, inSight);
        return inSight;
    }

    // On Draw
    @Override
    public void onDraw(Canvas canvas) {
        if (mVisible) {
            if (slideProgress < 1f) {
                // Shifts the child left by the hidden share of its right edge, e.g. progress 0.25,
                // x 0 and an icon 180 wide give -0.75 * 180 = -135.
                canvas.translate(-(1f - slideProgress) * (getX() + getIconWidth()), 0);
            }
            if (tween.isRunning()) {
                setPosition(tween.getValue(), getY());
            }

            if (!isContentHidden()) {
                // Applies the x-based keyframes to this child, so opacity follows how far it has
                // slid open.
                opacityKeyframes.transformChild(-1, this, getX());
            }
            mDescriptionBlock.getPaint().setAlpha(mOpacity);

            if (contentBlock != null) {
                contentBlock.setOpacity(mOpacity);
            }

            // Places the arrow at the icon's right edge, halfway down.
            arrowIndicator.setPosition(starterGalleryHost.getWidth(), starterGalleryHost.getHeight() / 2);
            starterGalleryHost.draw(canvas);
            if (!isContentHidden()) {
                arrowIndicator.draw(canvas);
                mDescriptionBlock.draw(canvas);
                if (contentBlock != null) {
                    contentBlock.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean isAnimated() {
        boolean result = false;

        if (mVisible) {
            boolean busy = ((slideController != null) && slideController.isAnimated())
                    | tween.isRunning();
            if (contentBlock != null) {
                busy |= contentBlock.isAnimated();
            }
            if (state != State.Collapsed && contentBlock == null && useContentBlock) {
                busy = true;
            }
            if (!busy && pendingRelease.compareAndSet(true, false)) {
                releaseContentBlock();
            }
            result = busy | starterGalleryHost.isAnimated() | arrowIndicator.isAnimated();
        }
        return result;
    }

    /**
     * Only a plugin with at least one slider screen makes the child visible; it then brings the
     * controller page range, the description and the content to the description's current screen.
     * Example: with 3 screens and current 2, the range is set from 0 to 3 and page 2 is selected.
     */
    public void update() {
        if (mPlugin != null && mPlugin.getScreenCount(PluginViewType.Slider) > 0) {
            mVisible = true;
            int currentScreen = mDescriptionBlock.getCurrentScreen();
            if (slideController != null) {
                slideController.setPageRange(0, mPlugin.getScreenCount(PluginViewType.Slider));
                slideController.setCurrentPage(currentScreen);
            }
            mDescriptionBlock.selectScreen(currentScreen);
            if (contentBlock != null) {
                contentBlock.selectScreen(currentScreen);
            }
        }
    }

    // on touch
    public boolean isTouchActive() {
        return touchState != TouchState.None && touchState != TouchState.Clicked;
    }

    @Override
    public void cancel() {
        super.cancel();
        starterGalleryHost.cancel();
        touchState = TouchState.None;
    }

    private enum TouchState {
        None, Clicked, Dragged, Description, Content
    }

    /**
     * Each part gets a copy of the event shifted to child coordinates, and the copy is recycled at
     * the end. Clicked has no branch of its own, so it falls through to the default, which tests
     * the icon, then the description and the content, the latter two only while expanded. Up and
     * cancel always end with false and touchState None.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        boolean result = false;

        if (mVisible) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            MotionEvent localEvent = MotionEvent.obtain(event);
            localEvent.setLocation(x - getX(), y - getY());

            // Force the collapse of the starter when the gesture is cancelled.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // An animated collapse runs first, then the event is still dispatched as usual.
                collapse(true);
            }

            switch (touchState) {
            case Dragged:
                result = starterGalleryHost.onTouch(localEvent);
                // During a drag the icon takes the event and the controller settles.
                finishAnimation();
                break;
            case Description:
                result = mDescriptionBlock.onTouch(localEvent);
                break;
            case Content:
                if (contentBlock != null) {
                    result = contentBlock.onTouch(localEvent);
                } else {
                    result = false;
                }
                break;
            default:
                if (starterGalleryHost.onTouch(localEvent)) { // Action over try
                                                              // to tap on the
                                                              // icon
                    touchState = TouchState.Clicked;
                    result = true;
                }
                else if (state == State.Expanded && mDescriptionBlock.onTouch(localEvent)) { // Action
                                                                                             // over
                                                                                             // try
                                                                                             // to
                                                                                             // tap
                                                                                             // on
                                                                                             // description
                                                                                             // block
                    touchState = TouchState.Description;
                    result = true;
                }
                else if (state == State.Expanded && contentBlock != null &&
                    contentBlock.onTouch(localEvent)) { // Action over try to tap
                                                        // on the content
                    touchState = TouchState.Content;
                    result = true;
                } else {
                    result = false;
                }
                break;
            }

            // checkTap reads the raw event, not the shifted copy, matching downX and downY.
            if (touchState != TouchState.Dragged) {
                checkTap(event);
            }
            int action = localEvent.getAction();

            if (!result || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                touchState = TouchState.None;
                finishAnimation();
                result = false;
            }

            // Example: previous x 400 and new x 380 give Left, so a fling now collapses.
            side = (x < touchX) ? Side.Left : Side.Right;
            touchX = x;
            touchY = y;
            if (action == MotionEvent.ACTION_DOWN) {
                downY = y;
                downX = x;
                mStartTime = SystemClock.uptimeMillis();
            }

            localEvent.recycle();
        }
        return result;
    }

    /**
     * A tap is an up within 10 px of the down on both axes and under 1000 ms later. Example: down
     * (100,200) and up (105,207) after 300 ms count as one, and the only effect is to zero
     * mStartTime.
     */
    private void checkTap(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            boolean goodX = Math.abs(event.getX() - downX) < 10.0f;
            boolean goodY = Math.abs(event.getY() - downY) < 10.0f;
            boolean goodTime = SystemClock.uptimeMillis() - mStartTime < 1000L;
            if (goodY && goodX && goodTime) {
                mStartTime = 0;
            }
            break;
        }
    }

    /**
     * Reports the screen height, not the icon height; isInSight relies on this.
     */
    @Override
    public int getHeight() {
        return screenHeight;
    }

    public int getGalleryHeight() {
        return starterGalleryHost.getHeight();
    }

    public ILockScreenPlugin getPlugin() {
        return mPlugin;
    }

    /**
     * Finishes the content block's animation and lets the controller settle on a page.
     */
    @Override
    public void finishAnimation() {
        if (contentBlock != null) {
            contentBlock.finishAnimation();
        }
        if (slideController != null) {
            slideController.settle();
        }
    }

    @Override
    public void onDown() {
        // Do nothing
    }

    /**
     * The first scroll of a gesture enters Dragged and calls beginDrag. The offset is ignored: x
     * follows the last touchX, capped at the end position, e.g. 950 with an end at 900 gives 900,
     * with no lower bound.
     */
    @Override
    public void onScroll(int offset) {
        if (touchState != TouchState.Dragged) {
            touchState = TouchState.Dragged;
            beginDrag();
        }
        setPosition(touchX > mEndPosition ? mEndPosition : touchX, getY());
    }
    /**
     * Called when user doing a fling gesture on this view
     * This starts the expand or collapse animation of the child
     */
    @Override
    public void onFling(int x, int y, int velX, int velY) {
        if (touchState != TouchState.Dragged) {
            touchState = TouchState.Dragged;
            beginDrag();
        }
        state = State.Animated;
        startAnimation(side == Side.Right ? AnimationType.Expand : AnimationType.Collaps);
    }

    protected void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    /**
     * A collapse folds the content at once, while an expand disarms any pending release so the
     * block is not freed mid-expand. The tween always starts from the current x, and the listener
     * gets the icon's right edge and y plus the panel's scroll offset.
     */
    private void startAnimation(AnimationType animationParam) {
        animationType = animationParam;
        if (animationType == AnimationType.Collaps) {
            if (contentBlock != null) {
                contentBlock.collapse(true);
            }
            tween.setRange(getX(), mStartPosition);
        } else {
            pendingRelease.set(false);
            tween.setRange(getX(), mEndPosition);
        }
        if (positionListener != null) {
            int y = getY();
            if (getSliderPanel() != null) {
                y += getSliderPanel().getScrollOffset();
            }
            positionListener.onPositionChanged(getX() + starterGalleryHost.getWidth(), y, animationType);
        }
        tween.start();
    }
    /**
     * Hide the slider content.
     * Call this method to request hide the content
     *
     * @param isComplete true to collapse with an animation, false to collapse at once.
     */
    public void collapse(boolean isComplete) {
        Logger.debugFormat(TAG, "collapse - mState=%s mTouchState=%s animated=%s", state,
                touchState, isComplete);
        if (state == State.Collapsed && touchState != TouchState.Clicked) {
            touchState = TouchState.None;
        } else if (isComplete) {
            state = State.Animated;
            startAnimation(AnimationType.Collaps);
        } else {
            animationType = AnimationType.Collaps;
            state = State.Collapsed;
            tween.stop();
            setPosition(mStartPosition, getY());
            starterGalleryHost.setOffsetValue(0);
            starterGalleryHost.reset();
            if (contentBlock != null) {
                contentBlock.collapse(false);
            }
            onCollapseComplete(isComplete);
        }
    }
    /**
     * Expands the slider content.
     * Call this method to request show the slider content
     */
    public void expand() {
        // Calling it during an animated collapse reverses the tween from the current x; an
        // expanded child is left as it is.
        if (state != State.Expanded) {
            state = State.Animated;
            startAnimation(AnimationType.Expand);
        }
    }

    /**
     * A collapse still in progress counts as collapsed; Dragged does not.
     */
    public boolean isCollapsed() {
        return (state == State.Collapsed || (state == State.Animated && animationType == AnimationType.Collaps));
    }

    public State getState() {
        return state;
    }

    /**
     * True when the description shows the plugin's final slider screen, e.g. 4 screens with
     * current screen 3; StickersPlugin is excluded.
     */
    private boolean isLastScreen() {
        return mPlugin != null
            && mPlugin.getScreenCount(PluginViewType.Slider) == mDescriptionBlock
                .getCurrentScreen() + 1 && !(mPlugin instanceof StickersPlugin);
    }

    private void selectScreen(int screen) {
        mDescriptionBlock.selectScreen(screen);
        update();
    }

    public int getIconWidth() {
        return starterGalleryHost.getWidth();
    }

    public int getInnerWidth() {
        return starterGalleryHost.getInnerWidth();
    }

    public int getIconHeight() {
        return starterGalleryHost.getHeight();
    }

    /**
     * Same width as layoutBlock, but the height does not subtract the bottom system inset.
     */
    public ImageSize getContentBlockSize() {
        return new ImageSize(mMaxWidth + starterGalleryHost.mWidth,
                screenHeight - starterGalleryHost.getHeight());
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // enumerations

    enum AnimationType {
        Collaps, Expand
    }

    public enum State {
        Collapsed, Dragged, Animated, Expanded
    }

    public enum Side {
        Left, Right
    }

    public void setIconOffset(float mixWeight) {
        starterGalleryHost.setOffsetValue(mixWeight);
    }

    public void showArrows() {
        arrowIndicator.showArrows();
    }

    public void hideArrows() {
        arrowIndicator.hideArrows();
    }

    public SliderPanel getSliderPanel() {
        return sliderPanel;
    }

    public void setPanel(SliderPanel panel) {
        this.sliderPanel = panel;
    }

    /**
     * Runs only with both a plugin and a content block. The first open after a collapse is
     * reported. Unless the plugin skips it once, starterOpen goes to InterstitialsManager, and if
     * that returns true the content is not kept visible. The plugin must implement SlideListener,
     * since onSlide is called through a cast on QUEUE_EXECUTOR with the block's current screen.
     */
    protected void onExpand() {
        if (mPlugin != null && contentBlock != null) {
            final ContentBlock block = contentBlock;
            final ILockScreenPlugin plugin = mPlugin;
            if (!starterOpened) {
                statistics.reportPluginOpened(
                        mPlugin.getPluginId(),
                        mPlugin instanceof WebViewPlugin ? "Webview" : "");
                starterOpened = true;
            }

            boolean isKeepVisible = true;
            if (!mPlugin.shouldSkipAdEventOnce("starterOpen")) {
                isKeepVisible = !InterstitialsManager.getInstance(mContext).triggerPluginEvent(mPlugin, "starterOpen");
            }
            contentBlock.setKeepVisible(isKeepVisible);

            starterGalleryHost.onExpand();

            ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    ((SlideListener) plugin).onSlide(block.getCurrentScreen());
                }
            });

            for (SliderChildListener listener : listeners) {
                listener.onExpand(this);
            }
            // Turn off the authentication listener.
            if (SecurityService.getSecurityMode() == 3) {
                if (authenticatorDelegate == null) {
                    authenticatorDelegate = new AuthenticatorDelegate(mContext);
                }
                authenticatorDelegate.stopListening();
            }
        }
    }

    /** Keeps the content visible and, if the child is expanded, calls
     * {@link SliderChildListener#onExpand(SliderChild)} for every listener.
     */
    public void refreshExpanded() {
        if (contentBlock != null) {
            contentBlock.setKeepVisible(true);
            if (state == State.Expanded) {
                for (SliderChildListener listener : listeners) {
                    listener.onExpand(this);
                }
            }
        }
    }

    /**
     * Calls AdDisplayCounter.updateCounter with 1 and notifies listeners on every collapse.
     * Closing statistics are reported only after a reported opening, and starterClose is sent only
     * when byUser is true, which the tween path passes and collapse(false) does not. A child left
     * on its last screen goes back to screen 0.
     */
    protected void onCollapseComplete(boolean byUser) {
        LockerActivity activity = LockerActivity.getCurrentActivity();
        Logger.debug(TAG, "adListener onCollapse. is activity null: " + (activity == null));
        AdDisplayCounter.getInstance().updateCounter(activity, 1);

        for (SliderChildListener listener : listeners) {
            listener.onCollapse(this);
        }

        if (starterOpened && mPlugin != null) {
            final String pluginId = mPlugin.getPluginId();
            statistics.reportPluginClosed(pluginId);
            if (byUser) {
                InterstitialsManager.getInstance(mContext).triggerPluginEvent(mPlugin,
                        "starterClose");
            }
        }
        starterOpened = false;
        if (isLastScreen()) {
            if (mDescriptionBlock.getCurrentScreen() != 0) {
                selectScreen(0);
            }
        }
        // Turn on the authentication listener.
        if (SecurityService.getSecurityMode() == 3) {
            if (authenticatorDelegate == null) {
                authenticatorDelegate = new AuthenticatorDelegate(mContext);
            }
            authenticatorDelegate.startListening();
        }
    }

    /**
     * Hides the banner and stops keeping the content visible before listeners learn that a drag
     * started.
     */
    protected void beginDrag() {
        if (contentBlock != null) {
            contentBlock.hideBanner();
            contentBlock.setKeepVisible(false);
        }
        for (SliderChildListener listener : listeners) {
            listener.onStartDrag(this);
        }
    }

    public IDescriptionBlock getDescriptionBlock() {
        return mDescriptionBlock;
    }

    public void setHintVisible(final boolean isVisible) {
        starterGalleryHost.setHintVisible(isVisible);
    }

    public void setLabelVisible(final boolean isVisible) {
        starterGalleryHost.setLabelVisible(isVisible);
    }

    public void hideWithTimeout() {
        starterGalleryHost.hideWithReason("Timeout");
    }

    public boolean handleBackButton() {
        final ILockScreenPlugin plugin = getPlugin();
        // Only a ReaderPlugin can consume the back button; any other plugin returns false.
        return plugin instanceof ReaderPlugin ? ((ReaderPlugin) plugin).handleBackButton() : false;
    }

    /**
     * Sets the state to Dragged only when the icon accepts the shifted event; touchState is left
     * unchanged.
     */
    public boolean dragIcon(MotionEvent event) {
        boolean result = false;
        MotionEvent localEvent = MotionEvent.obtain(event);
        localEvent.setLocation(event.getX() - getX(), event.getY() - getY());

        if (starterGalleryHost.onTouch(localEvent)) { // Action over try to tap
                                                      // on the icon
            state = State.Dragged;
            result = true;

        }

        return result;
    }

    public boolean isContentHidden() {
        return contentHidden;
    }

    public void setContentHidden(boolean contentHidden) {
        this.contentHidden = contentHidden;
    }

    /**
     * Works only when the description block is a DescriptionBlock. Any exception is printed and
     * swallowed, so the setters after the failing one are not applied. Styled words are set only
     * when the array holds at least two entries, and the first two are used.
     */
    private void bindEnrichedInformation(ILockScreenPlugin plugin) {
        if (mDescriptionBlock != null && mDescriptionBlock instanceof DescriptionBlock
                && plugin != null) {
            EnrichedInformation enrichedInformation = plugin.getEnrichedInformation();
            if (enrichedInformation != null) {
                try {
                    ((DescriptionBlock) mDescriptionBlock).loadImageAsync(null, null, -1,
                            enrichedInformation.getImageUrl());
                    ((DescriptionBlock) mDescriptionBlock).loadExtraImage(null,
                            enrichedInformation.getImageResource());
                    ((DescriptionBlock) mDescriptionBlock).setExtraText(null,
                            enrichedInformation.getText(mContext));

                    ((DescriptionBlock) mDescriptionBlock).setExtraTextStyled(null,
                            enrichedInformation.getTextStyle());

                    String[] styledWordInText = enrichedInformation.getStyledWordsInText();
                    if (styledWordInText != null && styledWordInText.length >= 2) {
                        ((DescriptionBlock) mDescriptionBlock).setExtraTextStyledWordInText(
                                null, styledWordInText[0], styledWordInText[1]);
                    }
                    ((DescriptionBlock) mDescriptionBlock).setExtraTextColor(null,
                            enrichedInformation.getTextColor());
                    ((DescriptionBlock) mDescriptionBlock).setExtraTextSize(null,
                            enrichedInformation.getTextSize());
                    ((DescriptionBlock) mDescriptionBlock).setEnrichedTextLink(
                            enrichedInformation.getTextLink());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public int getWidth() {
        // 0 while no content block exists, i.e. before the first animation and after a release.
        return contentBlock != null ? contentBlock.getWidth() : 0;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Forwards the panel's visibility straight to the plugin.
        mPlugin.onVisibilityChanged(visible);
    }

    /**
     * x is the icon's right edge; y includes the panel's scroll offset when a panel is set.
     */
    protected interface PositionListener {
        void onPositionChanged(int x, int y, AnimationType type);
    }

    public BannerPlugin getBanner() {
        return banner;
    }

    /**
     * How far the icon stands in the column while the panel slides in or out (0 to 1).
     */
    public void setSlideProgress(float progress) {
        // Drives both the translate in onDraw and getVisibleWidth.
        slideProgress = progress;
    }

    public void resetSlideAnimation() {
        slideProgress = 1f;
    }

    public boolean isDragging() {
        return touchState == TouchState.Dragged;
    }

    /**
     * Ends the tap that the panel saw on the folded icon.
     */
    public void performClick() {
        touchState = TouchState.None;
        starterGalleryHost.reset();
    }

    /**
     * Brings the icon and its content fully into sight, before it is opened from outside.
     */
    public void reveal() {
        setContentHidden(false);
        resetSlideAnimation();
    }

    /**
     * Tests against the icon rectangle in child coordinates, inclusive at the edges, ignoring the
     * slide-out translate. Example: a child at (0,300) with a 180 px icon hits on an event at
     * (90,400), which maps to (90,100).
     */
    public boolean hitTest(MotionEvent event) {
        final float x = event.getX() - getX();
        final float y = event.getY() - getY();
        return mVisible && x >= 0 && x <= getIconWidth() && y >= 0 && y <= getIconHeight();
    }

    public void setGlowing(boolean glowing) {
        starterGalleryHost.setGlowing(glowing);
    }

    public void setDragging(boolean dragging) {
        starterGalleryHost.setDragging(dragging);
    }

    public void setRedDotVisible(boolean visible) {
        starterGalleryHost.setRedDotVisible(visible);
    }

    /**
     * The part of the slider child that opens the plugin's screens.
     */
    public SliderChild getPluginController() {
        return this;
    }

    public void setScreen(int screen) {
        selectScreen(screen);
    }

    /**
     * The icon renderer, which redraws the plugin's icon on refresh.
     */
    public StarterGalleryHost getPluginChild() {
        return starterGalleryHost;
    }

    public int getChildWidth() {
        return getIconWidth();
    }

    /**
     * The part of the icon's width still in sight while the panel slides it out.
     */
    public int getVisibleWidth() {
        // Example: an icon 180 wide at progress 0.5 gives 90.
        return (int) (getIconWidth() * slideProgress);
    }

    /**
     * An ad that the plugin's opening raised is done: the content may stay in sight again.
     */
    public void resetAdState() {
        // Does nothing while no content block exists.
        if (contentBlock != null) {
            contentBlock.setKeepVisible(true);
        }
    }

    /**
     * Shows the icon that the server set for a change in the plugin.
     */
    public void showNotificationIcon() {
        starterGalleryHost.showChangeIcon();
        LockerActivity.invalidateCurrentActivity();
    }
}
