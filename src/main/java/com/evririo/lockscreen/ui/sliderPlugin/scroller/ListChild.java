package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.Scroller;

import com.evririo.lockscreen.plugins.ConnectionState;
import com.evririo.lockscreen.plugins.ValueHolder;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild.ProgressDirection;
import com.evririo.lockscreen.ui.child.BaseAnimatedChild;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.child.OffsetAnimator;
import com.evririo.lockscreen.ui.animation.Tween;
import com.evririo.lockscreen.ui.orbit.TimedValueAnimator;
import com.evririo.lockscreen.ui.sliderPlugin.BannerVisibilityListener;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;
import com.evririo.lockscreen.ui.touchHandling.ClickListener;
import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.ScrollListener;
import com.evririo.lockscreen.ui.touchHandling.TouchGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;

/**
 * Animated child, which supports list scrolling.
 * Shows data provided by an Adapter object.
 */
public class ListChild extends BaseAnimatedChild implements TimedValueAnimator.Listener, SliderPluginAware,
        ScrollListener {

    /** Possible touch states, to track current active component */
    private enum TouchState {
        /** No touch event received */
        None,
        /** Touch was recognized by member view */
        InnerChild,
        /** Touch was recognized by itself */
        Itself;
    }

    @SuppressWarnings("unused")
    private final int initialSize = 15;
    @SuppressWarnings("unused")
    private final int edgeSpacing = 5;
    @SuppressWarnings("unused")
    private final int edgeMargin  = 5;
    /** Bounce effect animation object. */
    private Tween bounceAnimation = new Tween(500, null);
    /** Outer listener, to be notified about this animation being finished. */
    private TimedValueAnimator.Listener outerListener;

    /** Flag, if our animation should use own offset */
    private boolean progressDriven = true;
    /** Current offset for positioning. */
    private int offsetX = 0;
    /** Offset calculator for own animation. */
    private OffsetAnimator offsetCalculator = new OffsetAnimator();
    /** Current touch handling state. */
    private TouchState touchState = TouchState.None;

    /** Currently active touch handler. */
    private TouchListener activeChild = null;
    /** External component, that is shown if there is no items in list. */
    private SliderPluginChild emptyChild;

    /**
     * Drawn untranslated over the content, at full width and a sixth of the height, whenever no
     * refresh gap is showing.
     */
    private ConnectionBanner connectionIndicator;
    /**
     * A null adapter is treated the same as an empty one throughout.
     */
    private Adapter adapter;

    /** Scrollable content layout. */
    private RecyclingListScroller contentLayout;

    /** Content layout scroll animator. */
    private Scroller mScroller;

    /** Indicator, shown or hidden depending on list scroll position. */
    private BannerVisibilityListener indicator;

    /** Overscroll loading content animation. */
    private RefreshScroll refreshScroll;

    /** Scrolling for reloading content. */
    private final ScrollController.ScrollAnimator loadingScroll;
    /** Content swipe handler. */
    private TouchGestureDetector<BaseChild> gestureDetector;
    /** Content reload callback. */
    private final RefreshScroll.OnRefreshListener refreshListener;

    /** Flag if content refresh feature, itself, is enabled. */
    private boolean refreshEnabled = true;
    /** Flag if content clamping is enabled. */
    private boolean clampEnabled = true;

    /** Observer to handle data set updates. */
    private final DataSetObserver mInnerDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A data change can switch the active child between the empty child and the list.
            updateChildMode();
        }
    };
    private final DataSetObserver mDataSetObserver = new WeakDataSetObserver(mInnerDataSetObserver);

    /**
     * Constructor.
     * @param ctx Context for inflating assets
     * @param id Active plugin id
     * @param refreshListener callback for content refresh
     * @param connectionState connection state holder (not null)
     * @param backgroundColor unused
     */
    @SuppressLint("NewApi")
    public ListChild(Context ctx, int id,
                     RefreshScroll.OnRefreshListener refreshListener,
                     ValueHolder<ConnectionState> connectionState,
                     int backgroundColor) {
        super(ctx, id);

        // Setup scroller.
        mScroller = new Scroller(mContext);
        // setFriction needs API 11 or higher. Older devices keep the default friction.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mScroller.setFriction(0.2f);
        }

        refreshScroll = new RefreshScroll(mContext);

        // Setup load animation.
        loadingScroll = new ScrollController.ScrollAnimator();
        loadingScroll.setDuration(2000);
        contentLayout = new RecyclingListScroller();

        emptyChild = new SliderPluginChild(ctx, true);
        emptyChild.setTranslateEnabled(false);
        // There is no adapter yet, so touches go to the empty child.
        activeChild = emptyChild;

        connectionIndicator = new ConnectionBanner(connectionState, ctx);

        this.refreshListener = refreshListener;

        // Setup gesture detector.
        gestureDetector = new TouchGestureDetector<>(getContext(), this);
        gestureDetector.setScrollType(IGestureDetector.ScrollType.VERTICAL);
        gestureDetector.setScrollListener(this);
        gestureDetector.setClickListener(new ClickListener() {
            @Override
            public void onClick(Object object) {
                onChildClick((BaseChild) object);
            }

            public void onChildClick(BaseChild view) {
            }
        });
        progressAnimator.setListener(this);
        // This leaves progressDriven false until setAdapter or setEmptyChild sets it from the
        // adapter state.
        setListScrollable(true);
    }

    @SuppressLint("WrongCall")
    @Override
    public void onMeasure(int w, int h) {
        // While the lowest bit of mFlags is set, measuring is skipped and the previous sizes and
        // child layouts are kept.
        if ((mFlags & 1) == 1) {
            return;
        }

        mHeight = h;
        mWidth  = w;

        contentLayout.layout(mWidth, mHeight);
        refreshScroll.layout(mWidth, mHeight);
        emptyChild.onMeasure(mWidth, mHeight);
        // For example, a height of 1200 gives the connection banner 200.
        connectionIndicator.onMeasure(w, h / 6);
    }

    public int getListOffset() {
        return contentLayout.getScrollOffset();
    }

    public void setListScrollable(boolean scrollable) {
    	// In a scrollable list, progress drives contentLayout instead of offsetX.
    	progressDriven = !scrollable;
    	contentLayout.setUseCount(scrollable);
    }

    /**
     * Starts animation.
     * As list is scrollable, we set animation preferences depending on our current orientation.
     */
    @Override
    public synchronized boolean startAnimation() {
        // Returns false without changing direction while an animation runs.
        if(isInProgress()) {
            return false;
        }

        // The out-animation goes LEFT in portrait and RIGHT in landscape. startInAnimation uses
        // the opposite directions.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setProgressDirection(ProgressDirection.LEFT);
            offsetCalculator.setDirection(ProgressDirection.LEFT);
        }
        else {
            setProgressDirection(ProgressDirection.RIGHT);
            offsetCalculator.setDirection(ProgressDirection.RIGHT);
        }

        super.startAnimation();
        mVisible = true;

        return true;
    }

    /**
     * Starts in-animation.
     * As list is scrollable, we set animation preferences depending on our current orientation.
     */
    @Override
    public synchronized boolean startInAnimation() {
        if(isInProgress()) {
            return false;
        }

        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setProgressDirection(ProgressDirection.RIGHT);
            offsetCalculator.setDirection(ProgressDirection.RIGHT);
        }
        else {
            setProgressDirection(ProgressDirection.LEFT);
            offsetCalculator.setDirection(ProgressDirection.LEFT);
        }

        super.startInAnimation();
        mVisible = true;

        return true;
    }

    /**
     * On progress change, set visual progress value.
     * If our list of data is not empty, set progress to list layout.
     */
    @Override
    public void setProgress(float p){
        progress = p;
        // In progress-driven mode the value is only stored. onProgress turns it into offsetX.
        if(!progressDriven) {
            contentLayout.setProgress(progress);
        }
    }
    
    /**
     * On progress direction change, list scrolling direction should be affected as well. 
     */
    @Override
    public void setProgressDirection(ProgressDirection direction) {
        super.setProgressDirection(direction);

        if(progressDriven) {
            offsetCalculator.setDirection(direction);
        }
        else {
            contentLayout.setDirection(direction);
        }
    }

    /**
     * Draws the list on the canvas.
     *
     * @param canvas The canvas to draw the view on
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Save canvas state to perform all transformation here.
        canvas.save();

        // Calculate all animation/refresh layout offsets.
        onProgress();

        // Apply animation/refresh layout offsets.
        canvas.translate(offsetX, 0);

        // Determine if any of scrolling animation is running and apply it.
        if(loadingScroll.isFinished()) {
            // The first value is a scroll position applied negated. The second rotates the refresh
            // indicator.
            Pair<Integer, Integer> offsets = loadingScroll.computeFrame();
            scrollTo(-offsets.first);
            refreshScroll.setRotationOffset(offsets.second);
        }
        else if(mScroller.computeScrollOffset()) {
            // Loading takes priority over fling, and fling over bounce. Only one of them moves the
            // content per frame.
            scrollTo(mScroller.getCurrY());
            if(mScroller.isFinished()) {
                // Once the fling ends, content left beyond an edge bounces back.
                snapBack();
            }
        }
        else if(bounceAnimation.isRunning()) {
            scrollTo(bounceAnimation.getValue());
        }

        boolean drawConnectionBanner = true;
        // A non-zero top gap means the content is pulled down. The refresh view fills the gap and
        // the connection banner is hidden for this frame.
        if(refreshEnabled && 0 != contentLayout.getTopGap()) {
            // Handle content refresh.

            refreshScroll.draw(canvas, contentLayout.getTopGap());
            drawConnectionBanner = false;
        }

        if(null == adapter || adapter.isEmpty()) {
            // If we have no data to show, draw only empty list indicator.

            if(refreshEnabled && 0 != contentLayout.getTopGap()) {
                // The empty child moves down with the gap so it does not overlap the refresh view.
                canvas.translate(0, contentLayout.getTopGap());
            }
            emptyChild.draw(canvas);
        }
        else {
            contentLayout.draw(canvas);
        }

        // Restored first, so the connection banner is drawn without the offsetX and gap
        // translations.
        canvas.restore();

        if(drawConnectionBanner) {
            connectionIndicator.draw(canvas, mWidth);
        }

        BannerVisibilityListener tmpIndicator = indicator;
		if (tmpIndicator != null && contentLayout != null) {
			// The indicator is hidden only when the list is scrolled to its end with an offset
			// above 0. A list that fits on screen (offset 0) keeps it shown.
			if (contentLayout.getBottomOverflow() == 0
					&& contentLayout.getScrollOffset() > 0) {
				tmpIndicator.hide();
			} else {
				tmpIndicator.show();
			}
		}
    }

    @Override
    public synchronized boolean resetAnimation(){
        contentLayout.setProgress(0);
		return super.resetAnimation();
    }

    /**
     * Method, which should be called to start content refresh from outside.
     * If there is no refresh listener and no adapter, it will call empty child onClick event.
     */
    public void startLoading() {
        // The refresh listener takes precedence. The empty child is clicked only when there is
        // neither a listener nor an adapter. The loading animation starts in every case.
        if(null != refreshListener) {
            refreshListener.refresh();
        }
        else if(null == adapter) {
            emptyChild.performClick();
        }

        // Show loading indicator and start scrolling to top gap.
        refreshScroll.showLoading();

        // Scrolls from the refresh view height to the current top gap over 2000 ms.
        loadingScroll.setOrigin(refreshScroll.getHeight());
        loadingScroll.setTarget(contentLayout.getTopGap());
        loadingScroll.start();
    }

    /**
     * Method, that is called when for some reason we exclude ourself from touch handling.
     */
    @Override
    public void cancel() {
        setTouchState(TouchState.None);
        gestureDetector.cancel();
        activeChild.cancel();
        snapBack();
    }

    /**
     * Method handles touch events.
     * If received event is first one after child was released, we setup it's active gesture detector,
     * which continues handling gestures for this child.
     * If list is sliding for some reason, or animation is in progress, no touch events are handled.
     */
    @Override
    public boolean onTouch(MotionEvent e) {
        boolean handled = false;
        // Touches are ignored while loading, list or progress animations run, and false is
        // returned.
        if(!loadingScroll.isFinished() && !contentLayout.isAnimating() && !isInProgress()) {
            switch(touchState) {
            case InnerChild:
                handled = activeChild.onTouch(e);
                break;

            case Itself:
                handled = gestureDetector.onTouch(e);
                break;

            default:
                // The inner child gets the first chance. Whichever handler claims the gesture
                // cancels the other.
                if(activeChild.onTouch(e)) {
                    setTouchState(TouchState.InnerChild);
                    gestureDetector.cancel();
                    handled = true;
                }
                else if(gestureDetector.onTouch(e)) {
                    setTouchState(TouchState.Itself);
                    activeChild.cancel();
                    handled = true;
                }
                break;
            }

            // Check if we need to clear current handler for further gestures.
            final int action = e.getAction();
            // The handler is released on up, on cancel, or on the first unhandled event, and any
            // overscroll then bounces back.
            if(touchState != TouchState.None
                    && (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action || !handled)
                    ) {
                setTouchState(TouchState.None);
                snapBack();
            }
        }
        return handled;
    }

    /**
     * Tracking current active gesture handler.
     */
    private void setTouchState(TouchState value) {
        if(touchState != value) {
            touchState = value;
        }
    }

    /**
     * Content scrolling animation.
     * Moves content back when it is scrolled beyond its top or bottom edge.
     */
    private void snapBack() {
        // dY is the combined overscroll. For example, offset 500, top gap 0 and bottom gap -80
        // give a bounce from 500 to 420. Nothing starts while a fling, loading or bounce is still
        // running.
        int dY = contentLayout.getTopGap() + contentLayout.getBottomGap();
        if(0 != dY && mScroller.isFinished() && !loadingScroll.isFinished() && !bounceAnimation.isRunning()) {
            bounceAnimation.setRange(contentLayout.getScrollOffset(), dY + contentLayout.getScrollOffset());
            bounceAnimation.start();
        }
    }

    /**
     * Scrolling callback. Scrolls content by the given delta and clamps it.
     */
    @Override
    public void onScroll(int y) {
        // A zero delta changes nothing and skips the invalidate.
        if(0 == y) {
            return;
        }

        contentLayout.scrollBy(y);

        // Check for out of range clamping.

        int clampSize = (clampEnabled ? mHeight / 2 : 0);
        int topGap    = contentLayout.getTopGap();
        int bottomGap = contentLayout.getBottomGap();

        if(topGap > clampSize) {

            contentLayout.scrollBy(topGap - clampSize);
            if(!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }
        else if(bottomGap < -clampSize) {

            contentLayout.scrollBy(clampSize + bottomGap);
            if(!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }

        SurfaceView.getInstance().invalidateView();
    }

    /**
     * Scrolling to absolute position.
     * @param pos New desired content position, starting from top of content domain
     */
    public void scrollTo(int pos) {
        // The absolute position becomes a delta, so clamping still applies and the result can
        // differ from pos.
        onScroll(pos - contentLayout.getScrollOffset());
    }

    /**
     * Handler for fling/swipe scrolling.
     */
    @Override
    public void onFling(int x, int y, int velocityX, int velocityY) {
        // A pull released far enough starts a reload instead of a fling.
        if (refreshScroll.isReleased()) {
            startLoading();
        }
        else {
            // The velocity is negated to match the content direction. The range is five screen
            // heights each way: height 1000 at offset 0 allows -5000 to 5000.
            mScroller.fling(0, contentLayout.getScrollOffset(),        // Start values.
                    0, -velocityY,  // Velocity.
                    0, 0,           // Horizontal range - do not scroll.
                    contentLayout.getScrollOffset() - mHeight * 5, contentLayout.getScrollOffset() + mHeight * 5); // Vertical range.
        }
    }

    /**
     * On down event, we should reset scrolls.
     */
    @Override
    public void onDown() {
        // A new touch stops the fling and the bounce, so the finger takes over at the current
        // position.
        mScroller.abortAnimation();
        bounceAnimation.stop();
        

        refreshScroll.showPullDown();
    }

    @Override
    public void finishAnimation() {

    }

    /**
     * Method return animation status.
     * @return true if current list animation is in progress  
     */
    @Override
    public boolean isAnimated() {
        return loadingScroll.isFinished() | bounceAnimation.isRunning() | contentLayout.isAnimating()
        		| !mScroller.isFinished()
                | isInProgress()
                |emptyChild.isAnimated()
                | (null != indicator && indicator.isAnimating());
    }

    /**
     * Setup list data adapter.
     */
    public void setAdapter(Adapter adapter) {
        // Setting the same adapter again does nothing. The observer moves to the new adapter, so
        // at most one adapter is observed.
        if(this.adapter != adapter) {
            if(null != this.adapter) {
                this.adapter.unregisterDataSetObserver(mDataSetObserver);
            }

            this.adapter = adapter;
            contentLayout.setAdapter(adapter);

            if(null != this.adapter) {
                this.adapter.registerDataSetObserver(mDataSetObserver);
            }

            updateChildMode();
        }
    }

    /**
     * Selecting animation mode as adapter changed. If we have any data, we should use count animation,
     * which is implemented by the content layout.
     */
    private void updateChildMode() {
        if(null == adapter || adapter.isEmpty()) {
            activeChild = emptyChild;
            progressDriven = true;
        }
        else {
            activeChild = contentLayout;
            progressDriven = false;
        }
    }

    /**
     * Method to set empty list child.
     * @param view Child, which will be shown in no-data state
     */
    @SuppressLint("WrongCall")
    public void setEmptyChild(SliderPluginChild view) {
        emptyChild = view;
        emptyChild.setTranslateEnabled(false);
        emptyChild.onMeasure(mWidth, mHeight);

        // The active child is replaced only while there is no data.
        if(null == adapter || adapter.isEmpty()) {
            progressDriven = true;
            activeChild = view;
        }
    }

    /**
     * Get currently active empty child.
     */
    public SliderPluginChild getEmptyChild() {
        return emptyChild;
    }

    /**
     * Calculating offsets for animation depending on animation state.
     * The initial offset for the start of the animation is set in <code>onStart</code> callback.
     */
    @Override
    protected void onProgress(){
        // A non-zero delay replaces the width as the animation distance.
        int width = (0 != delay) ? delay : mWidth;
        if(progressDriven) {
            if(progressAnimator.isRunning()) {
                progress = progressAnimator.refreshProgress();
                offsetX = (int) (width * offsetCalculator.computeOffset(progress));

                // While running, the offset is shifted by a full mWidth: plus for LEFT, minus
                // otherwise.
                offsetX += (direction == ProgressDirection.LEFT) ? mWidth : -mWidth;
            }
            else {
                offsetX = (int) (width * offsetCalculator.computeOffset(getProgress()));
            }
        }
        else {
            // As our animation is list scroll based, we only set progress to list layout.
            if(progressAnimator.isRunning()) {
                contentLayout.setProgress(progressAnimator.refreshProgress());

                // In list mode the whole child is shifted by the width while animating: positive
                // in portrait, negative in landscape. It is 0 once stopped.
                if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    offsetX = width;
                }
                else {
                    offsetX = -width;
                }
            }
            else {
                offsetX = 0;
            }
        }
    }

    /**
     * As animation starts, we set the initial offset depending on orientation.
     */
    @Override
    public void onStart(TimedValueAnimator animator) {
        // The first frame starts shifted by a full width, matching what onProgress applies while
        // running.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            offsetX = mWidth;
        }
        else {
            offsetX = -mWidth;
        }
    }

    @Override
    public void onStop(TimedValueAnimator animator) {
        // List progress is reset after every stop, before the outer listener is told.
        contentLayout.setProgress(0);

        if(null != outerListener) {
            outerListener.onStop(animator);
        }
    }

    /**
     * Method used to enable/disable content refresh feature.
     * @param refreshEnabled Pass <code>true</code> if you want to enable content refresh, and <code>false</code> - to disable
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    /**
     * Method used to enable/disable content clamping feature.
     * @param enabled Pass <code>true</code> if you want to enable content clamping, otherwise - <code>false</code>
     */
    public void setClampEnabled(boolean enabled) {
        clampEnabled = enabled;
    }

    /**
     * Sets external listener to get notified about animation stop.
     * @param listener External listener for {@link TimedValueAnimator.Listener} interface.
     */
    public void setOuterListener(TimedValueAnimator.Listener listener) {
        outerListener = listener;
    }

    /**
     * Setup external listener for list state change.
     * It is shown or hidden on draw, depending on the list scroll position.
     */
    @Override
    public void setSliderPlugin(BannerVisibilityListener indicator) {
        this.indicator = indicator;
    }

    /**
     * Method to access current adapter object.
     * @return Adapter object, currently used to for list filling
     */
    public Adapter getAdapter() {
        return adapter;
    }
}
