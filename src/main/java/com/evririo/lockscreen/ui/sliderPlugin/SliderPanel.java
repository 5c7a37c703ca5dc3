/*
 * Lays out lock-screen plugin icons as a vertical, scrollable column of slider children, paints
 * them, routes touches to them and animates their showing, hiding and reordering. Children live in
 * two lists: children sets draw and hit-test order, and sortedChildren sets which slot each child
 * should occupy. The fling animator glides each child from its current Y toward its slot, and
 * slideAnimator slides every non-active child in or out through a staggered elastic curve. A long
 * press starts an edit mode in which dragging reorders the column and dropping on the trash icon
 * disables a plugin. Ring, press and pause flags decide when showing is allowed.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.settings.PluginPreferences;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.AnimatedIcon;
import com.evririo.lockscreen.ui.ElasticInterpolator;
import com.evririo.lockscreen.ui.LockerRing;
import com.evririo.lockscreen.ui.PressListener;
import com.evririo.lockscreen.ui.SwipeableIcon;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.orbit.StaggerCalculator;
import com.evririo.lockscreen.ui.orbit.TimedValueAnimator;
import com.evririo.lockscreen.ui.pluginadapter.BaseChildAdapter;
import com.evririo.lockscreen.ui.pluginadapter.PluginAdapter;
import com.evririo.lockscreen.ui.touchHandling.IGestureDetector;
import com.evririo.lockscreen.ui.touchHandling.ScrollListener;
import com.evririo.lockscreen.ui.touchHandling.TouchGestureDetector;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.start.server.recommender.model.RedDotData;
import com.google.common.collect.Lists;
import com.brilerex.plugin.utils.DisplayUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SliderPanel extends BaseChild implements PressListener, ScrollListener, com.evririo.lockscreen.ui.touchHandling.PressListener {
    private static final String TAG = SliderPanel.class.getSimpleName();

    /**
     * Length of childPositions; positionChild leaves a child whose sorted index is 100 or more
     * where it already is.
     */
    private final int maxChildren = 100;

    /**
     * childrenHeight is the column's total height and bounds scrolling; scrollOffset stays at or
     * below 0 and shifts the children up; savedScrollOffset is the offset captured when a reorder
     * starts, which updateScrollOffset eases back to 0.
     */
    private int childrenHeight, scrollOffset = 0, savedScrollOffset = 0, mScreenWidth, mScreenHeight, shadowHeight = 0;
    /**
     * Draw and hit-test order; onDraw paints in this order, and dispatchTouch and onLongPress
     * search it in this order.
     */
    private final List <SliderChild> children = Collections.synchronizedList(new ArrayList<SliderChild>());
    /**
     * Target order: the child at index i belongs in slot childPositions[i]. sortPlugins and
     * edit-mode drags change it.
     */
    private final List <SliderChild> sortedChildren = Collections.synchronizedList(new ArrayList<SliderChild>());
    private TouchGestureDetector <BaseChild> touchHandler;
    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    private boolean animating;
    /**
     * Set to null for a moment in loadPlugins so that the next updateDrawState call counts as a
     * change whatever state is requested.
     */
    private volatile ChildsDrawState drawState = ChildsDrawState.SHOWN;
    private int maxChildWidth = 0;
    private SliderChild activeChild;
    private SliderChildListener externalListener;
    /**
     * Runs from 0 (all hidden) to 1 (all shown); updateDrawState sets the real range and shortens
     * the duration for partial runs.
     */
    private TimedValueAnimator slideAnimator = new TimedValueAnimator(800);
    /**
     * Turns the one shared slide value into a per-child value from the child's index and the child
     * count, so icons move one after another.
     */
    private StaggerCalculator slideInterpolator = new StaggerCalculator(new ElasticInterpolator(1.6f), true);
    private boolean laidOut = false;
    private boolean ringDown = false;
    private boolean ringUpPending = false;
    private boolean paused = false;
    private boolean editMode = false;
    /**
     * Edit-mode state set by onLongPress: the dragged child, where inside the icon the finger
     * grabbed it, and the slot it currently claims.
     */
    private SliderChild focusedChild = null;
    private Point touchOffset = null;
    private Integer focusedIndex = -1;
    private TrashCanDrawable trashCan = null;
    private ChildListener childListener = null;
    /**
     * Sum of the children's icon heights; addChild and removeChild adjust it, and layout
     * recomputes it as count times step.
     */
    private int contentSize = 0;
    /**
     * True between onPressed and onReleased; while set, updateDrawState refuses to show the panel.
     */
    private boolean suspended = false;
    private List <LifecycleListener> lifecycleListeners = new LinkedList<LifecycleListener>();

    private List <VisibilityListener> visibilityListeners = Collections.synchronizedList(new LinkedList<VisibilityListener>());
    private boolean firstRun = true;
    /**
     * Placed on flingAnimator when the draw state changes without a slide while a reorder
     * animation is still running.
     */
    private final AnimationTimer.FinishListener finishCallback = new AnimationTimer.FinishListener() {

        @Override
        public void onFinish() {
            notifyVisibilityChanged(drawState == ChildsDrawState.SHOWN);
        }
    };

    /**
     * Hidden is reported as soon as a slide-out starts, and shown only after a slide-in has
     * stopped, so listeners never hear shown while icons are still moving in.
     */
    private final TimedValueAnimator.Listener animatorListener = new TimedValueAnimator.Listener() {

        @Override
        public void onStart(TimedValueAnimator timedValueAnimator) {

            if (drawState == ChildsDrawState.HIDDEN) {
                notifyVisibilityChanged(false);
            }
        }

        @Override
        public void onStop(TimedValueAnimator timedValueAnimator) {
            if (drawState == ChildsDrawState.SHOWN) {
                notifyVisibilityChanged(true);
            }
        }
    };
    /**
     * Makes the drag buzz only once each time the finger enters the trash zone; leaving the zone
     * re-arms it.
     */
    private boolean vibrated = false;

    private enum ChildsDrawState {
        SHOWN,
        HIDDEN
    }

    /**
     * Top Y of every slot in content coordinates, one icon height apart: with a 120 px icon the
     * values are 0, 120, 240, and so on.
     */
    private int[] childPositions;
    private Drawable topShadow;
    private Drawable bottomShadow;

    private Context mContext;
    private AnimationTimer flingAnimator;
    private LockerRing lockerRing;
    private AnimatedIcon lockChild;
    /**
     * Gradient colors for the top shadow; onResume replaces the first entry with the theme's
     * status bar color.
     */
    private final int[] shadowColors;

    @SuppressLint("NewApi")
    public SliderPanel(Context context, LockerRing locker, AnimatedIcon lockChild) {
        super(context, R.id.slider_panel);

        mContext = context;

        flingAnimator = new AnimationTimer();
        // Length of each reorder glide, in milliseconds.
        flingAnimator.setDuration(200);

        childPositions = new int [maxChildren];
        shadowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.slider_panel_shadow);

        topShadow = AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_slider_panel_shadow_up));
        bottomShadow = AppUtils.loadPreloadDrawableDefault(getContext().getResources().getString(R.string.drawable_slider_panel_shadow_down));

        touchHandler = new TouchGestureDetector <BaseChild>(getContext(), this);
        touchHandler.setScrollType(IGestureDetector.ScrollType.VERTICAL);
        touchHandler.setScrollListener(this);
        touchHandler.setPressListener(this);
        // Returning true from onDown keeps the detector receiving the rest of the gesture, which
        // it needs in order to report a long press.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                SliderPanel.this.onLongPress(e);
            }
        });
        mScroller = new Scroller(mContext);
        // The field is still null at this point, so one ChildListener is created and later shared
        // by every child built in createSliderChild.
        if (childListener == null) {
            childListener = new ChildListener();
        }
        // Only the width is known here; mScreenHeight stays 0 until layout runs.
        mScreenWidth = DisplayUtils.getScreenSize(context).x;

        this.lockerRing = locker;
        this.lockChild = lockChild;

        shadowColors = new int[] {
                ContextCompat.getColor(context, R.color.slider_panel_shadow_up_color_start),
                ContextCompat.getColor(context, R.color.slider_panel_shadow_up_color_end)
        };
    }

    @Override
    public void onMeasure(int width, int height) {

    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        animating = false;
        canvas.save();

        // Drawn before the scroll translation, so the trash icon stays at screen coordinates while
        // the icons scroll.
        if (trashCan != null && trashCan.isVisible()){
            trashCan.draw(canvas);
        }

        canvas.translate(0, scrollOffset);

        for (SliderChild child : children) {
            if (activeChild != child) {
                animating |= child.draw(canvas);
            }
        }
        // Drawn after the loop so the active child is painted over its neighbors.
        if (activeChild != null) {

            animating |= activeChild.draw(canvas);
        }
        canvas.restore();

        // Painted after restore, outside the scroll translation; skipped while hidden or while the
        // slide is still running.
        if (drawState != ChildsDrawState.HIDDEN && !slideAnimator.isRunning()) {
            drawShadows(canvas);
        }
    }

    /**
     * Steps both animators once and returns true while either one is still running; onDraw only
     * paints the state left by this call.
     */
    public boolean advanceAnimations() {
        boolean animated = false;

        if (flingAnimator != null && flingAnimator.isRunning()) {
            updateScrollOffset();
            animated |= flingAnimator.isRunning();
        }
        if (slideAnimator.isRunning()) {

            final float progress = slideAnimator.getCurrentValue();
            // Copied to an array so the index and count fed to the stagger curve stay the same for
            // the whole frame.
            final SliderChild[] chs = children.toArray(new SliderChild[0]);
            final int count = chs.length;

            for (int i = 0; i < count; i++) {
                SliderChild child = chs[i];
                // The active child's progress is left out, so it keeps the value 1 that
                // setActiveChild gave it and stays in view while the others slide.
                child.resetSlideAnimation();
                if (activeChild != child) {
                    child.setSlideProgress(slideInterpolator.getProgress(i, count, progress));
                }
            }
            animated = slideAnimator.isRunning();
        }

        return animated;
    }

    /**
     * Whether the child is visible at the current scroll offset, as decided by the child itself.
     */
    public boolean canDragChild(@NonNull SliderChild child) { return child.isInSight(scrollOffset); }

    /**
     * The top shadow means content is scrolled above the screen, and the bottom shadow means
     * content runs below it. In edit mode each shadow is dropped when the dragged icon comes
     * within half an icon of that edge.
     */
    private void drawShadows(Canvas canvas) {
        final boolean hasChildren = children.size() > 0;
        boolean isTopShadowVisible = scrollOffset < 0 && (editMode && focusedChild.getY() + scrollOffset <= focusedChild.getIconHeight() / 2 ? false : hasChildren);
        if (isTopShadowVisible) {
            topShadow.draw(canvas);
        }
        // Example: screen 1000, content 1500, offset -200 gives 1200 < 1500, so the shadow is
        // drawn; at offset -500 the sum is 1500 and it is not.
        if (mScreenHeight - scrollOffset < childrenHeight && ((!editMode || focusedChild.getY() + scrollOffset < mScreenHeight - focusedChild.getIconHeight() / 2) && hasChildren)) {
            // Moves the canvas to the panel's bottom edge, because both shadows have bounds
            // starting at 0.
            canvas.translate(0, mHeight - shadowHeight);
            bottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean isAnimated() {
        return animating;
    }

    public void setExternalListener(SliderChildListener listener) {
        externalListener = listener;
    }

    /**
     * Builds the children, schedules their notification icons, then keeps the column in step with
     * the adapter whenever its data changes while the panel is visible.
     */
    public void bindPlugins(final PluginAdapter plugins) {

        loadPlugins(plugins);
        loadSliderIcons();
        plugins.addListener(new BaseChildAdapter.DataSetListener() {

            @Override
            public void onDataSetChanged() {
                if (SliderPanel.this.mVisible) {
                    // Iterates a copy because updateChild adds to and removes from children;
                    // update runs first because the child's visibility decides which of the two
                    // happens.
                    for (SliderChild child : Lists.newArrayList(children)) {
                        if (child == null) {
                            continue;
                        }
                        child.update();
                        SliderPanel.this.updateChild(child);
                    }
                    relayout();
                }
            }
        });
    }

    public void relayout() {
        // Reuses the stored size, so children see resized as false.
        layout(mScreenWidth, mScreenHeight);
    }

    public boolean isActive(){
        return activeChild != null && !activeChild.isCollapsed();
    }

    /**
     * Fills the slot table and snaps every child to the slot of its sorted index. Uses the first
     * child's icon height as the step for all slots. With no children it only stores the size.
     */
    @Override
    public synchronized void layout(int width, int height) {
        boolean resized = mScreenWidth != width || mScreenHeight != height;

        mScreenWidth = width;
        mScreenHeight = height;

        laidOut = true;

        if (children.isEmpty()){
            return;
        }
        scrollOffset = 0;
        int y = 0;
        childrenHeight = 0;
        if (children.isEmpty()) {
            contentSize = 0;
        } else {
            // Example: a step of 120 with three children gives slots 0, 120 and 240.
            final int step = children.get(0).getIconHeight();

            for (int i = 0; i < childPositions.length; i++) {
                childPositions[i] = y;
                y += step;
            }
            for (int i = 0; i < sortedChildren.size(); i++) {
                sortedChildren.get(i).setTopPosition(childPositions[i]);
                sortedChildren.get(i).updateScreenSize(resized, mScreenWidth, mScreenHeight);
            }
            // Taken from the last entry of children: with three 120 px children in slot order this
            // is 240 + 120 = 360.
            childrenHeight = children.get(children.size() - 1).getY() + step;

            scrollOffset = 0;
            contentSize = children.size() * step;
            // The panel spans the full screen height but only one icon wide, and the shadows get
            // the same width.
            mHeight = mScreenHeight;
            mWidth = children.get(0).getIconWidth();

            topShadow.setBounds(0, 0, mWidth, shadowHeight);
            bottomShadow.setBounds(0, 0, mWidth, shadowHeight);
        }
    }

    /**
     * A visible child is added, which does nothing if its plugin is already present; a hidden one
     * is removed.
     */
    private void updateChild(SliderChild child) {
        if (child.isVisible()) {
            addChild(child);
        } else {
            removeChild(child);
        }
    }

    /**
     * Children are matched by plugin identity (==), so a second child for the same plugin is
     * ignored. A new child is appended to both lists and gets a slot only on the next layout.
     */
    private synchronized void addChild(SliderChild child) {
        int index = -1;
        final int count = children.size();

        for (int i = 0; i < count; i++) {
            if (children.get(i).getPlugin() == child.getPlugin()) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            child.setPanel(this);
            children.add(child);
            sortedChildren.add(child);
            childrenHeight += child.getIconHeight();
            contentSize += child.getIconHeight();
        }
    }

    /**
     * Removes every entry whose plugin is the same object, detaches it from the panel and drops it
     * from both lists. Clears the active child when that child is the one passed in.
     */
    private synchronized void removeChild(SliderChild child) {
        ILockScreenPlugin plugin = child.getPlugin();

        for (int i = 0; i < children.size(); i++) {
            SliderChild sliderChild = children.get(i);

            if (sliderChild.getPlugin() == plugin) {
                childrenHeight -= sliderChild.getIconHeight();
                contentSize -= child.getIconHeight();
                children.get(i).setPanel(null);
                children.remove(i);
                sortedChildren.remove(sliderChild);
                if (activeChild != null && activeChild == child) {
                    setActiveChild(null);
                }
            }
        }
    }

    /**
     * Rebuilds the column from the adapter in the order PluginsController returns, hiding
     * everything at once and relaying out before sliding the new set back in.
     */
    private void loadPlugins(PluginAdapter plugins) {

        SliderChild activeChild = null;
        final List <ILockScreenPlugin> pluginList = PluginsController.getDefaultInstance().sortPlugins(plugins.getPlugins());
        final List <SliderChild> newChildren = new ArrayList <SliderChild>();

        for (ILockScreenPlugin plugin : pluginList) {
            if (plugin != null) {
                SliderChild child = createSliderChild(plugin);
                child.setPanel(this);
                newChildren.add(child);
            }
        }
        SliderChild oldActive = this.activeChild;

        // Only an expanded child is carried over; the new child for the same plugin takes its
        // place.
        if (oldActive != null && !oldActive.isCollapsed()) {

            for (SliderChild child : newChildren) {
                if (child.getPlugin() == oldActive.getPlugin()) {
                    activeChild = child;
                }
            }
        }
        synchronized (this) {
            // Old children are detached before the lists are replaced.
            for (SliderChild child : children) {
                child.setPanel(null);
            }
            children.clear();
            children.addAll(newChildren);
            sortedChildren.clear();
            sortedChildren.addAll(children);
            setActiveChild(null);
            drawState = null;

            // Snaps every child to hidden; drawState was just cleared so this always counts as a
            // change.
            updateDrawState(false, false);
            relayout();
        }
        // Done after the lock is released; the carried-over child is made active and expanded
        // again.
        if (activeChild != null) {
            setActiveChild(activeChild);
            activeChild.expand();
        }
        // Slides the column in, unless a held ring, a pause or a press blocks showing.
        updateDrawState(true, true);
        final SurfaceView view = SurfaceView.getInstance();

        if (view != null) {
            view.invalidateView();
        }
    }

    private SliderChild createSliderChild(ILockScreenPlugin plugin) {
        // The child is built for the current screen size, which stays 0 high until the first
        // layout.
        SliderChild child = plugin.getSliderChild(mContext, mScreenHeight, mScreenWidth);
        child.setSidePosition(SliderChild.Side.Left);
        maxChildWidth = Math.max(maxChildWidth, child.getIconWidth());
        child.addListener(childListener);
        child.setPlugin(plugin);
        return child;
    }

    /**
     * Replacing the active child stops the reorder glide and collapses the old child. The old
     * child then takes the current slide value so it moves with the others instead of staying
     * fully shown. The new active child is pinned at progress 1.
     */
    private synchronized void setActiveChild(SliderChild child) {
        if (activeChild != null && activeChild != child) {
            if (flingAnimator != null) {
                flingAnimator.finish();
            }
            activeChild.finishAnimation();
            activeChild.collapse(true);
            if (slideAnimator.getCurrentValue() != 0) {
                activeChild.setSlideProgress(slideAnimator.getCurrentValue());
            }
        }
        activeChild = child;
        if (activeChild != null) {
            activeChild.setSlideProgress(1);
        }
    }

    public synchronized void clearActiveChild() {
        setActiveChild(null);
    }

    public synchronized SliderChild getActiveChild() {
        return activeChild;
    }
    /**
     * With an active child, moves it to slot 0 at the top; with null, restores the plain children
     * order. Then it restarts the reorder glide.
     */
    private synchronized void sortPlugins(SliderChild activePlugin) {
        if (scrollOffset != 0){
        }
        if (activePlugin != null) {
            Logger.i(TAG, "sortPlugin activeplugin!=null");
            sortedChildren.remove(activePlugin);
            sortedChildren.add(0, activePlugin);
        } else {
            Logger.i(TAG, "sortPlugin activeplugin==null");
            sortedChildren.clear();
            sortedChildren.addAll(children);
        }
        // Stopping before starting makes the glide restart from its beginning.
        if (flingAnimator != null) {
            flingAnimator.stop();
        }
        flingAnimator.start();

        // A nonzero offset is saved so updateScrollOffset can ease the column back to the top
        // during the glide.
        if (scrollOffset != 0){
            savedScrollOffset = scrollOffset;
        }
    }

    /**
     * On each frame of the glide, scrolls back toward 0 and moves every child a step toward its
     * slot. A negative progress only resets the offset.
     */
    private synchronized void updateScrollOffset() {
        float value = flingAnimator.getInterpolatedProgress();

        if (value < 0) {
            scrollOffset = 0;
        } else {
            if (!editMode) {
                // Example: saved -300 at progress 0.5 gives -150, and at progress 1 gives 0. In
                // edit mode the user's own scroll is kept.
                scrollOffset = (int) ((1 - value) * savedScrollOffset);
            }
            for (Integer i = 0; i < children.size(); i++) {
                positionChild(value, i);
            }
        }
    }

    /**
     * Moves the child the fraction value of the way from its current Y to its slot. Because Y is
     * updated every frame, the distance shrinks as it goes.
     */
    private void positionChild(float value, Integer index) {
        final SliderChild child = children.get(index);

        if (editMode && child == focusedChild){
            return;
        }
        final int sortedIndex = sortedChildren.indexOf(child);
        int position = child.getY();

        if (sortedIndex < 0 || sortedIndex >= childPositions.length){
            return;
        }
        // Example: Y 0, slot 240, value 0.25 gives 60; on the next frame, value 0.5 from 60 gives
        // 60 + 90 = 150.
        position = (int) ((childPositions[sortedIndex] - position) * value) + position;
        child.setTopPosition(position);
    }

    @Override
    public void onDown() {
        mScroller.abortAnimation();
    }

    @Override
    public void onUp() {

    }

    /**
     * In edit mode every event goes to the drag handler. Otherwise the event is shared among the
     * long-press detector, the children (in content coordinates) and the vertical scroll handler.
     */
    @Override
    public synchronized boolean onTouch(MotionEvent event) {
        boolean handled = true;

        if (editMode) {
           handled = handleEditDrag(event);
        } else {
            int action = event.getAction();
            // The icon column counts as twice the panel width: with 100 px icons, x below 200.
            boolean inCollapse = event.getX() < mWidth * 2;

            // A new touch in the column is refused while the icons are still sliding.
            if (slideAnimator.isRunning() && action == MotionEvent.ACTION_DOWN && inCollapse) {
                return false;
            }
            // The long-press detector is skipped during a reorder glide and for a down outside the
            // column.
            boolean gestureConsumed = (flingAnimator != null && flingAnimator.isRunning()) || (action == MotionEvent.ACTION_DOWN && !inCollapse) ? false : mGestureDetector.onTouchEvent(event);
            MotionEvent copy = MotionEvent.obtain(event);
            // Subtracts the offset, which is at most 0, to turn screen Y into content Y for the
            // children.
            copy.setLocation(copy.getX(), event.getY() - scrollOffset);
            boolean childConsumed = dispatchTouch(copy);
            boolean shown = drawState != ChildsDrawState.HIDDEN && !slideAnimator.isRunning();
            // Scrolling is only considered inside the column while the panel is fully shown.
            boolean handledByGestureDetector = inCollapse && shown ? touchHandler.onTouch(event) : false;

            if (activeChild != null) {

                // A scroll cancels the active child's touch, and a drag by the active child
                // cancels the scroll.
                if (handledByGestureDetector) {
                    activeChild.cancel();
                } else if (childConsumed && activeChild.isDragging()) {
                    touchHandler.cancel();
                }
                boolean singlePointer = MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action;
                boolean collapsed = singlePointer && activeChild.getState() == SliderChild.State.Collapsed;

                // When a gesture ends with the active child collapsed, a tap inside the column
                // clicks it unless the gesture was a scroll; in both cases the active child is
                // cleared.
                if (collapsed && inCollapse) {
                    if (!handledByGestureDetector) {
                        activeChild.performClick();
                    }
                    setActiveChild(null);
                } else if (collapsed && !inCollapse) {
                    setActiveChild(null);
                }
            }
            copy.recycle();
            // The scroll handler's result is not part of the value returned.
            handled = childConsumed | gestureConsumed;
        }
        return handled;
    }

    /**
     * On a move, the dragged icon follows the finger in content coordinates. Once the finger is
     * more than half an icon from the center of the icon's slot, the icon moves one slot in that
     * direction. Any other action ends edit mode. Always returns true.
     */
    private boolean handleEditDrag(MotionEvent event) {
        if (MotionEvent.ACTION_MOVE == event.getAction()) {//if touch is move
            if (focusedChild != null) {
                // Example: slot 240, icon 120, offset -100 gives 200, so a finger below 260 or
                // above 140 moves the icon.
                final int originalPosition = childPositions[focusedIndex] + focusedChild.getIconHeight() / 2 + scrollOffset;

                focusedChild.setPosition((int) event.getX() - touchOffset.x, (int) event.getY() - scrollOffset - touchOffset.y);
                checkTrashHover(event);

                if (Math.abs(event.getY() - originalPosition) > focusedChild.getIconHeight() / 2) {
                    final int originalIndex = sortedChildren.indexOf(focusedChild);
                    sortedChildren.remove(focusedChild);

                    if (event.getY() > originalPosition) {
                        // After the removal, an index below the size means there is a slot below
                        // to move into.
                        if (originalIndex < sortedChildren.size()) {
                            focusedIndex = originalIndex + 1;
                        }
                    } else if (originalIndex > 0) {
                        focusedIndex = originalIndex - 1;
                    }
                    if (focusedIndex >= 0) {
                        Logger.i(TAG, "mIndexOfFocusedChild: " + this.focusedIndex);
                        sortedChildren.add(focusedIndex, focusedChild);
                        // Reordering children too keeps draw order and positionChild in step with
                        // the new slots.
                        children.remove(focusedChild);
                        children.add(focusedIndex, focusedChild);
                    }
                    // Restarting the glide moves the other icons into their new slots.
                    if (flingAnimator != null) {
                        flingAnimator.stop();
                    }
                    flingAnimator.start();
                    if (scrollOffset != 0){
                        savedScrollOffset = scrollOffset;
                    }
                }
            }

        } else {
            endEditMode(event);
        }
        return true;
    }

    /**
     * TrashCanDrawable.setHovered(false) shows the hover icon and true shows the normal one.
     * Entering the zone switches to the hover icon with one buzz; leaving switches back and
     * re-arms the buzz.
     */
    private void checkTrashHover(MotionEvent event) {
        if (isOverTrashCan(event)) {
            if (!vibrated){
                vibrated = true;
                trashCan.setHovered(false);
                VibrationManager.getInstance().vibrate(100);
            }
        } else if (vibrated) {
            trashCan.setHovered(true);
            vibrated = false;
        }
    }

    /**
     * Dropping on the trash removes the child from both lists, disables its plugin and relays out.
     * In every case edit mode ends, the ring and lock icon come back and the final order is saved.
     */
    private void endEditMode(MotionEvent event) {
        // trashCan is always set here, because onLongPress creates it before it turns on edit
        // mode.
        Logger.i(TAG,  "ex: " + event.getX() + " ey: " + event.getY() + "mtc.x : " + trashCan.getX() + " mtc.y: " + trashCan.getY() + " mtc.w: " + trashCan.getWidth() + " mtc.h: " + trashCan.getHeight() );
        if (isOverTrashCan(event)) {
            Logger.i(TAG, "hit on trash can");
            children.remove(focusedChild);
            sortedChildren.remove(focusedChild);

            PluginPreferences.setPluginEnabledWithInteraction(mContext, focusedChild.getPlugin(), false, true);
            focusedChild.setVisible(false);
            if (flingAnimator != null){
                flingAnimator.stop();
            }
            flingAnimator.start();
            relayout();
            setActiveChild(null);
            Logger.i(TAG, "SliderPanel : leaveEditMode - CheckHitOnTrashCan(event)");
        }
        editMode = false;
        if (trashCan != null) {
            trashCan.setVisible(false);
        }

        lockerRing.setRingEnabled(true);
        lockChild.setPressed(true);

        if(focusedChild!=null) {
            // A trashed child is no longer in sortedChildren, so its reported index is -1.
            GA.getInstance(mContext).reportPluginPosition(focusedChild.getPlugin().getPluginId(), sortedChildren.indexOf(focusedChild));
            focusedChild.setGlowing(false);
            focusedChild.collapse(true);
        }
        focusedChild = null;
        int drawingOrder = 0;
        // Each plugin gets its index in the final order, from 0 up, as its drawing order.
        for (SliderChild child : sortedChildren) {
            child.getPlugin().setDrawingOrder(drawingOrder);
            drawingOrder++;
        }
        for (SliderChild child : children) {
            child.starterGalleryHost.refresh();
        }
        // Listeners hear onEnd 600 ms later, on the UI thread.
        ExecutorsController.INSTANCE.UI_THREAD.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (LifecycleListener lifecycleListener : lifecycleListeners) {
                    lifecycleListener.onEnd();
                }
            }
        },600);
    }

    /**
     * The hit zone reaches 1.5 times the icon's half-size from the trash icon's X and Y; integer
     * division first, so a 65 px width gives 32 * 3 = 96 px.
     */
    private boolean isOverTrashCan(MotionEvent event){
        return Math.abs(event.getX() - trashCan.getX()) < trashCan.getWidth() / 2 * 3 && //check x axis hit
                Math.abs(event.getY() - trashCan.getY()) < trashCan.getHeight() / 2 * 3; //check y axis hit
    }

    @Override
    public void onFling(int px, int py, int xvl, int yvl) {
        final int hiddenSize = childrenHeight - mScreenHeight;
        mScroller.fling(0, scrollOffset, 0, yvl, 0, 0, 0, hiddenSize);
    }

    @Override
    public synchronized void onScroll(int distance) {

        if (mScreenHeight < childrenHeight) {
            // Example: screen 1000, content 1500 gives the range -500 to 0; from -450 a distance
            // of 100 gives -550, which is clamped to -500.
            scrollOffset -= distance;

            if (scrollOffset > 0) {
                scrollOffset = 0;
            } else if (mScreenHeight - scrollOffset > childrenHeight) {
                scrollOffset = mScreenHeight - childrenHeight;
            }
        }
    }

    /**
     * A hidden panel declines. Otherwise the active child gets the first chance, nothing is handed
     * out during a reorder glide, and then the first child in draw order that accepts becomes
     * active.
     */
    private boolean dispatchTouch(MotionEvent event) {
        boolean handled;

        if (!mVisible) {
            handled = false;
        } else if (activeChild != null && activeChild.onTouch(event)) {
            handled = true;
        } else if (flingAnimator != null && flingAnimator.isRunning()) {
            handled = false;
        } else {
            for (SliderChild child : children) {

                if (child.onTouch(event)){

                    setActiveChild(child);
                    return true;
                }
            }

            int action = event.getAction();
            // In portrait, a down more than 80 px below the active child's height collapses it; in
            // landscape the same test uses its width along X.
            if (((Application.getInstance().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) ? false : true)) {
                if (activeChild != null && action == MotionEvent.ACTION_DOWN && event.getY() > activeChild.getHeight() + 80) {
                    collapseActive(true);
                    return true;
                }
            } else if (activeChild != null && action == MotionEvent.ACTION_DOWN && event.getX() > activeChild.getWidth() + 80){
                    collapseActive(true);
                return true;
            }
            // This height check runs in either orientation.
            if (activeChild != null && action == MotionEvent.ACTION_DOWN && event.getY() > activeChild.getHeight() + 80){
                collapseActive(true);
                return true;
            }
            handled = false;
        }
        return handled;

    }

    /**
     * Only asks the child to collapse; ChildListener.onCollapse clears the active child and slides
     * the column back in.
     */
    public synchronized void collapseActive(boolean animate) {

        if (activeChild != null) {
            activeChild.collapse(animate);
        }
    }

    /**
     * While the ring is held, updateDrawState will not show the panel. Drops a collapsed active
     * child, collapses an expanded one and hides the icons at once. Always returns false.
     */
    @Override
    public boolean onRingDown(int x, int y) {
        ringDown = true;

        if (mVisible) {
            if (activeChild != null && activeChild.isCollapsed()) {
                setActiveChild(null);
            }
            if (activeChild != null) {
                activeChild.collapse(true);
            }
            updateDrawState(false, false);
        }
        return false;
    }

    /**
     * Hiding is always allowed; showing is refused while the ring is held, the activity is paused
     * or a press has suspended the panel. Nothing happens unless the state actually changes.
     */
    public synchronized void updateDrawState(boolean visible, boolean animate) {
        if (!(visible && (ringDown || paused || suspended))) {
            ChildsDrawState state = visible ? ChildsDrawState.SHOWN : ChildsDrawState.HIDDEN;

            if (state != drawState) {
                drawState = state;
                // Both listeners are cleared first so an earlier animation cannot report the old
                // state.
                slideAnimator.setListener(null);
                if (flingAnimator != null) {
                    flingAnimator.setListener(null);
                }

                if (animate && shouldAnimate()) {
                    final float target = visible ? 1.0f : 0.0f;
                    final float start;

                    if (slideAnimator.isRunning()) {
                        start = slideAnimator.getCurrentValue();
                        slideAnimator.stop();
                    } else {
                        start = visible ? 0.0f : 1.0f;
                    }
                    // Reversing part-way keeps the speed: from 0.25 toward 1 lasts 800 * 0.75 =
                    // 600 ms.
                    final long duration = (long) (800.0f * Math.abs(target - start));

                    slideAnimator.setListener(animatorListener);
                    slideAnimator.setRangeAndDuration(start, target, duration);
                    slideAnimator.start();
                } else {

                    if (slideAnimator.isRunning()) {
                        slideAnimator.stop();
                    }

                    // Without animation every non-active child jumps straight to 0 or 1.
                    for (SliderChild child : children) {
                        child.resetSlideAnimation();
                        if (activeChild != child) {
                            child.setSlideProgress(visible ? 1 : 0);
                        }
                    }
                    // While a reorder animation runs, the notification waits for it to finish.
                    // finishCallback then reports the draw state that was requested.
                    if (flingAnimator != null && flingAnimator.isRunning()) {
                        flingAnimator.setListener(finishCallback);
                    } else {
                        notifyVisibilityChanged(visible);
                    }

                }
            }
        }
    }

    private void notifyVisibilityChanged(boolean visible) {
        // Each synchronized list is locked while it is iterated, which
        // Collections.synchronizedList requires for iteration.
        synchronized (visibilityListeners) {

            for (VisibilityListener listener : visibilityListeners) {
                listener.onVisibilityChanged(visible);
            }
        }
        synchronized (children) {

            for (SliderChild child : children) {
                child.onVisibilityChanged(visible);
            }
        }
    }

    @Override
    public boolean onRingUp(int x, int y) {
        ringDown = false;

        if (mVisible) {
            ringUpPending = false;
            LockerActivity activity = LockerActivity.getCurrentActivity();

            if (activity != null && !activity.getDrawController().getLockerController().getEditModeController().isInEditMode()) {
                updateDrawState(true, true);
                ringUpPending = true;
            }
        }
        return false;
    }

    /**
     * Reads the flag and clears it, so only the first caller after a ring release sees true.
     */
    public boolean consumeRingUpPending() {
        final boolean rc = ringUpPending;

        ringUpPending = false;
        return rc;
    }

    public void clearRingUpPending() {
        ringUpPending = false;
    }

    /**
     * Acts only on a child of this panel while the ring is not held. The expand runs on the UI
     * thread, or on the next resume if the activity is paused, and it uses whichever child is
     * active when it runs.
     */
    public synchronized void focusChild(@NonNull SliderChild child) {
        if (children.contains(child) && !ringDown) {
            setActiveChild(child);

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    final SliderChild activeChild = SliderPanel.this.activeChild;

                    if (activeChild != null) {
                        activeChild.reveal();
                        activeChild.expand();
                    }
                }

            };
            final LockerActivity activity = LockerActivity.getCurrentActivity();

            if (activity != null && activity.isPaused()) {
                activity.setOnResumeCallback(runnable);
            } else {
                ExecutorsController.INSTANCE.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Searches a copy of children and compares plugin ids with equals; returns null when none
     * matches.
     */
    public SliderChild findChildByPluginId(String pluginId) {
        if (children != null) {

            for (SliderChild child : new ArrayList <SliderChild>(children)) {

                if (child.getPlugin().getPluginId().equals(pluginId)) {
                    return child;
                }
            }
        }
        return null;
    }

    public int getActiveChildHeight() {
        // Read once into a local so the null check and the call see the same child.
        final SliderChild activeChild = this.activeChild;

        if (activeChild != null) {
            return activeChild.getHeight();
        }
        return 0;
    }

    /**
     * Clears the paused block. Sets the top shadow's start color from the theme's status bar
     * color, using the default resource color when that color is white. The new colors apply only
     * if the shadow is a GradientDrawable.
     */
    public void onResume() {
        paused = false;

        int color = Application.getInstance().getThemeManager().getCurrentTheme().getStatusBarColor();
        shadowColors[0] = color == Color.WHITE ?
                ContextCompat.getColor(mContext, R.color.slider_panel_shadow_up_color_start) :
                color;
        if(topShadow instanceof GradientDrawable){
            ((GradientDrawable) topShadow).setColors(shadowColors);
        }
        // The icon cues are read again each time the lock screen comes up.
        updateGlowTimers(true);
        updateRedDots(true);
    }

    public void onPause() {
        // Also clears the ring flags, so a ring release missed while paused does not keep showing
        // blocked.
        paused = true;
        ringDown = false;
        ringUpPending = false;
    }

    public boolean isLaidOut() {
        return laidOut;
    }

    /**
     * Each child's preference "GlowingData_" + plugin id holds three ';'-separated fields: a flag,
     * an interval in minutes and the next glow time in ms. A due child glows; with a positive
     * interval it is rescheduled one interval ahead with the flag set to "1", and with 0 it glows
     * on every call. A child that is not yet due glows only while the flag is "1".
     */
    public void updateGlowTimers(boolean visible) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        List<SliderChild> toShow = Lists.newArrayList(children);
        final int count = toShow.size();
        for (int i = 0; i < count; i++) {
            SliderChild child = toShow.get(i);
            String settingsKey = "GlowingData_" + child.mPlugin.getPluginId();
            if (prefs.contains(settingsKey)) {
                String data = prefs.getString(settingsKey, "");
                String[] dataParts = data.split(";");
                if (dataParts.length == 3) {
                    int glowInterval;
                    try {
                        glowInterval = Integer.parseInt(dataParts[1]);
                    } catch (Exception e) {
                        Logger.v(TAG, "Wrong interval - " + -1 + ". Parsing problems.");
                        // A bad interval ends the whole pass, so the children after it are not
                        // checked.
                        return;
                    }
                    long nextTime = Long.parseLong(dataParts[2]);
                    //if initialisation
                    if (nextTime == 0) {
                        // Example: an interval of 60 gives now + 3,600,000 ms.
                        nextTime = getNextGlowTime(glowInterval);
                        SharedPreferences.Editor e = prefs.edit();
                        e.putString(settingsKey, dataParts[0] + ";"
                                + dataParts[1] + ";"
                                + Long.toString(nextTime));
                        e.apply();
                    }
                    if ((nextTime - System.currentTimeMillis()) <= 0) { // activated
                        if (glowInterval > 0) {
                            long newNextTime = getNextGlowTime(glowInterval);
                            SharedPreferences.Editor e = prefs.edit();
                            e.putString(settingsKey, "1;"
                                    + dataParts[1] + ";"
                                    + Long.toString(newNextTime));
                            e.apply();

                            Logger.d(TAG, "sliderPannel glow enabled: " + dataParts[0] + " , nextGlow in: " + ((newNextTime - System.currentTimeMillis())/60000) + "m nextTime: " + Long.toString(newNextTime));
                            child.setGlowing(true);
                            trackGlow(child.getPlugin().getPluginId(), visible, glowInterval);
                        } else if (glowInterval == 0) {
                            child.setGlowing(true);
                            trackGlow(child.getPlugin().getPluginId(), visible, glowInterval);
                        }
                    } else {
                        if (dataParts[0].compareToIgnoreCase("1") == 0) {
                            child.setGlowing(true);
                            trackGlow(child.getPlugin().getPluginId(), visible, glowInterval);
                        }
                    }
                }
            }
        }

    }

    /**
     * For each child, looks up the first RedDotData row whose target_starter is the plugin id. A
     * show time of 0 is computed and stored first. Once the show time has passed the red dot is
     * shown, and it is reported only when visible is true.
     */
    public void updateRedDots(boolean visible) {
        List<SliderChild> toShow = Lists.newArrayList(children);
        final int count = toShow.size();
        for (int i = 0; i < count; i++) {
            SliderChild child = toShow.get(i);
            RedDotData rdd = null;
            try {
                rdd = Application.getInstance().getPersistencyManager().getDao(RedDotData.class)
                        .queryBuilder().where()
                        .eq("target_starter", child.mPlugin.getPluginId())
                        .queryForFirst();
            } catch (SQLException e) {
                // A failed lookup leaves rdd null, so this child is skipped.
                e.printStackTrace();
            }
            if (rdd != null) {
                if (rdd.getShowTime() == 0) {
                    rdd.calculateShowTime(); //initialisation
                    try {
                        Application.getInstance().getPersistencyManager().getDao(RedDotData.class)
                                .update(rdd);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                if (rdd.getShowTime() - System.currentTimeMillis() <= 0) {
                    if (visible) {
                        GA.getInstance(mContext).reportNotificationEventAlt(child.mPlugin.getPluginId(), "Red Dot", "" + rdd.getInterval());
                    }
                    child.setRedDotVisible(true);
                }
            }
        }
    }

    /**
     * A glow interval is in minutes, counted from now.
     */
    private static long getNextGlowTime(int glowInterval) {
        // Example: 30 minutes adds 1,800,000 ms.
        return System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(glowInterval);
    }

    /**
     * Reports the glow only when visible is true.
     */
    private void trackGlow(String pluginId, boolean visible, int glowInterval){
        if (visible) {
            GA.getInstance(mContext).reportNotificationEvent(pluginId, "Glow Icon", "" + glowInterval);
        }
    }


    /**
     * Does nothing while either animation runs. A child hit at the press point, in content
     * coordinates, becomes the dragged icon, and onTouch then routes events to handleEditDrag.
     * onStart is sent to listeners after the search whether or not a child was hit.
     */
    public void onLongPress(MotionEvent ev) {
        if ((flingAnimator != null && flingAnimator.isRunning()) || (slideAnimator != null && slideAnimator.isRunning())){
            return;
        }
        int index = 0;
        MotionEvent event = MotionEvent.obtain(ev);
        event.setLocation(event.getX(), event.getY() - scrollOffset);
        // The loop does not stop at a hit, so if several children are hit the last one wins.
        for (; index < children.size(); index++) {
            final SliderChild child = children.get(index);

            if (child.hitTest(event)) {
                // start edit mode
                focusedIndex = index;
                focusedChild = child;
                vibrated = false;
                // The grab point inside the icon, which keeps the icon from jumping to the finger
                // while dragging.
                touchOffset = new Point((int) (event.getX() - focusedChild.getX()), (int) (event.getY() - focusedChild.getY()));

                VibrationManager.getInstance().vibrate(100);
                editMode = true;
                focusedChild.setGlowing(true);
                focusedChild.setDragging(true);
                boolean trashable = child.mPlugin.isTrashable();
                // A new trash icon is built when none exists or the last one was cleared, sized to
                // the normal icon's intrinsic size.
                if(trashCan ==null || trashCan.isCleared()) { //setup trash can
                    final Drawable normalIcon = mContext.getResources().getDrawable(R.drawable.icon_trashcan_normal);
                    final Drawable hoverIcon = mContext.getResources().getDrawable(R.drawable.icon_trashcan_hover);
                    trashCan = new TrashCanDrawable(mContext, normalIcon, hoverIcon, true, 0);
                    trashCan.layout(normalIcon.getIntrinsicWidth(), normalIcon.getIntrinsicHeight());
                }
                // Only a trashable plugin shows the trash icon, and it also disables the ring and
                // lock icon until edit mode ends. Otherwise the trash icon is cleared so the next
                // long press rebuilds it.
                if(trashable) {
                    trashCan.setVisible(true);
                    trashCan.setHovered(true);
                    lockerRing.setRingEnabled(false);
                    lockChild.setPressed(false);
                }else{
                    if(trashCan !=null) {
                        trashCan.setVisible(false);
                        trashCan.clear();
                    }
                }

                // The trash icon is placed at the screen's horizontal center and the ring's
                // vertical center.
                final int x = mScreenWidth / 2;
                int y = lockerRing.getRingTop() + (lockerRing.getHeight() / 2);
                trashCan.setPosition(x, y);
                SurfaceView view = SurfaceView.getInstance();
                if (view != null) {
                    view.invalidateView();
                }

            }
        }
        for (LifecycleListener lifecycleListener : lifecycleListeners) {
            lifecycleListener.onStart();
        }
        event.recycle();
    }

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addVisibilityListener(VisibilityListener listener) {
        visibilityListeners.add(listener);
    }

    /**
     * Each child's notification icon is scheduled on ExecutorsController's scheduled executor,
     * after the number of minutes stored for its plugin; with no stored value the delay is 0.
     */
    public void loadSliderIcons() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        List<SliderChild> toShow = Lists.newArrayList(children);
        final int count = toShow.size();
        for (int i = 0; i < count; i++) {
            final SliderChild child = toShow.get(i);
            final long interval = readNotificationInterval(prefs, child);

            ExecutorsController.INSTANCE.SCHEDULED_EXECUTOR.schedule(new Runnable() {
                @Override
                public void run() {
                    child.showNotificationIcon();
                }
            }, interval, TimeUnit.MINUTES);
        }
    }

    /**
     * Reads "changeIconNotification_" + plugin id as a string holding minutes; a missing or
     * unparsable value gives 0.
     */
    private static long readNotificationInterval(SharedPreferences prefs, SliderChild child) {
        String changeIconNotificationKey = "changeIconNotification_" + child.mPlugin.getPluginId();
        if (prefs.contains(changeIconNotificationKey)) {
            String interval = prefs.getString(changeIconNotificationKey, null);
            try {
                return Long.valueOf(interval);
            } catch (NumberFormatException e) {
                Logger.i(TAG, "Can't parse interval " + interval + " it's not in the right format." + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * The panel's top on the screen: below the status bar when the screen reaches under it.
     */
    public int getTopOffset() {
        final LockerActivity activity = LockerActivity.getCurrentActivity();
        return activity != null ? activity.getSystemInsets().top : 0;
    }

    /**
     * Sum of icon heights as kept by addChild, removeChild and layout.
     */
    public int getContentSize() {
        return contentSize;
    }

    /**
     * At most 0; minus how far the column is scrolled up.
     */
    public int getScrollOffset(){
        return scrollOffset;
    }

    @Override
    public void onPressed() {
        suspended = true;
        collapseActive(false);
        updateDrawState(false, true);
    }

    @Override
    public void onReleased() {
        suspended = false;
        updateDrawState(true, true);
    }

    /**
     * With animations turned off in settings, the first call still returns true, only once, so the
     * first show slides in.
     */
    public boolean shouldAnimate() {
        boolean rc = Application.getInstance().getComponentProvider().settings.animationsEnabled.get();

        if (!rc && firstRun) {
            rc = true;
            firstRun = false;
        }
        return rc;
    }

    /**
     * Links each child's expand, collapse and drag to the panel's order and visibility, then
     * passes the event on to the external listener if one is set.
     */
    private final class ChildListener implements SliderChildListener {

        @Override
        public void onExpand(SliderChild slider) {

            // An expanded child moves to the top slot and the other icons slide out.
            if (activeChild != null && !activeChild.isCollapsed()) {
                sortPlugins(activeChild);
                updateDrawState(false, true);
            }
            if (externalListener != null) {
                externalListener.onExpand(slider);
            }
        }

        @Override
        public void onCollapse(SliderChild slider) {
            // Clears the active child if it has collapsed, restores the plain order and slides the
            // icons back in.
            if (activeChild != null && activeChild.isCollapsed()) {
                setActiveChild(null);
            }
            sortPlugins(null);
            updateDrawState(true, true);

            if (externalListener != null) {
                externalListener.onCollapse(slider);
            }
        }

        @Override
        public void onStartDrag(SliderChild slider) {
            // Dragging a child slides the other icons out.
            updateDrawState(false, true);

            if (externalListener != null) {
                externalListener.onStartDrag(slider);
            }
        }

    }
    /**
     * Trash icon used in edit mode, switching between a normal and a hover image. Once cleared it
     * is marked so onLongPress builds a new one.
     */
    private class TrashCanDrawable extends SwipeableIcon {
        protected Drawable normalIcon;
        protected Drawable hoverIcon;
        private boolean cleared;

        public TrashCanDrawable(Context context, Drawable img, Drawable imgExpanded, boolean isDraggable, int maxWidth) {
            super(context, img, isDraggable, maxWidth);

            normalIcon = img;
            hoverIcon = imgExpanded;
            cleared = false;
        }

        @Override
        public void onMeasure(int parentWidth, int parentHeight) {
            // Both images get the measured size so either one can be swapped in.
            super.onMeasure(parentWidth, parentHeight);

            this.hoverIcon.setBounds(0, 0, mWidth, mHeight);
            this.normalIcon.setBounds(0, 0, mWidth, mHeight);
        }

        public void setHovered(boolean hovered) {
            if (hovered) {
                mIcon = normalIcon;
            } else {
                mIcon = hoverIcon;
            }
        }

        /**
         * Drops the images and size and marks the icon as cleared, which onLongPress checks before
         * reusing it.
         */
        public void clear() {
            mIcon = null;
            hoverIcon = null;
            mWidth = -1;
            mHeight = -1;
            cleared = true;
        }

        public boolean isCleared(){
            return cleared;
        }
    }
    /**
     * onStart comes after a long press; onEnd comes 600 ms after edit mode ends.
     */
    public interface LifecycleListener {

        public void onStart();
        public void onEnd();
    }

    /**
     * Called with true when the icons are shown and with false when they are hidden, from
     * notifyVisibilityChanged.
     */
    public interface VisibilityListener {

        public void onVisibilityChanged(boolean visible);
    }
}
