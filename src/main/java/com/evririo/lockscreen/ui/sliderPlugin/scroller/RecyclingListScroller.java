/*
 * Shows a vertical window of adapter item views on a canvas, scrolls it, and recycles the views
 * that leave it. setAdapter registers an observer, builds one recycle queue per view type and
 * calls layout. layout fills views downward from firstVisibleIndex until the height is covered.
 * scrollBy shifts the window, moving views between visibleViews and the queues. draw paints each
 * view shifted sideways by StaggerCalculator progress, and onTouch forwards events to the view
 * under the finger. visibleViews, firstViewTop and bottomOverflow must keep describing the same
 * run of indices, firstVisibleIndex through lastVisibleIndex.
 */
package com.evririo.lockscreen.ui.sliderPlugin.scroller;

import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.evririo.lockscreen.plugins.external.PluginContentAdapter;
import com.evririo.lockscreen.plugins.stickers.StickerGridAdapter;
import com.evririo.lockscreen.plugins.stickers.StickerPairAdapter;
import com.evririo.lockscreen.surface.SurfaceView;
import com.evririo.lockscreen.ui.animation.ScrollerAnimation;
import com.evririo.lockscreen.ui.child.AbstractAnimatedChild;
import com.evririo.lockscreen.ui.child.StaggerCalculator;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * RecyclingListScroller is a drawing, scrolling, recycling list view object
 * that does not resize itself.
 */
public class RecyclingListScroller extends DataSetObserver implements TouchListener {

    /**
     * Holds the views for indices firstVisibleIndex..lastVisibleIndex in order, with the first one
     * drawn at firstViewTop.
     */
    private LinkedList<View> visibleViews = new LinkedList<View>();

    /** index < firstVisibleIndex are recycled */
    private int firstVisibleIndex = -1;
    /** index > lastVisibleIndex are recycled */
    private int lastVisibleIndex = -1;

    /**
     * Stays -1 until layout runs; setAdapter passes the stored size on to layout.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Y of the first visible view's top edge; it is negative when that view is partly scrolled off
     * above.
     */
    private int firstViewTop = 0;
    /**
     * Total visible height measured from firstViewTop, minus mHeight: positive means content runs
     * past the bottom, negative means a gap below the last view.
     */
    private int bottomOverflow = 0;

    private Adapter adapter;
    /**
     * One queue per adapter view type, indexed by item view type and rebuilt whenever a non-null
     * adapter is set.
     */
    private ArrayList<Queue<View>> recycledViews = new ArrayList<Queue<View>>();

    /**
     * The view that received the last forwarded event; cancel() clears it.
     */
    private TouchListener touchTarget;

    private ScrollerAnimation animation;

    /**
     * Sum of scroll deltas, reset to -firstViewTop whenever item 0 is first.
     */
    private int scrollOffset;

    private StaggerCalculator progressTracker = new StaggerCalculator();
    private float progress = 0f;
    /**
     * When true, every view uses floats[0]; when false, view i uses floats[i].
     */
    private boolean progressByCount = true;

    private ScrollContent footerAdapter;

    /**
     * The adapter is given this wrapper around the scroller, not the scroller itself.
     */
    private DataSetObserver adapterObserver;

    public RecyclingListScroller() {
        adapterObserver = new WeakDataSetObserver(this);
    }

    /**
     * Does nothing for the same adapter. A null adapter leaves the old views in place here, but
     * layout then clears them.
     */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(adapterObserver);
            }
            this.adapter = adapter;
            if (this.adapter != null) {
                this.adapter.registerDataSetObserver(adapterObserver);
            }
            if (this.adapter != null) {
                clearViews();
                recycledViews.clear();
                for (int i = 0; i < this.adapter.getViewTypeCount(); i++) {
                    recycledViews.add(new LinkedList<View>());
                }
            }
            if (this.adapter instanceof ScrollContent) {
                footerAdapter = (ScrollContent) this.adapter;
            } else {
                footerAdapter = null;
            }
            layout(mWidth, mHeight);
        }
    }

    /**
     * Recycles all current views, then rebuilds from the kept firstVisibleIndex and firstViewTop,
     * so the scroll position survives a resize or data change.
     */
    public void layout(int w, int h) {
        mWidth = w;
        mHeight = h;

        if (adapter == null || adapter.isEmpty()) {
            clearViews();
            return;
        }

        // Force resize adapter
        if (adapter instanceof PluginContentAdapter) {
            ((PluginContentAdapter) adapter).setSize(mWidth, mHeight);
        }

        if (adapter instanceof StickerGridAdapter) {
            ((StickerGridAdapter) adapter).setSize(mWidth, mHeight);
        }
        if (adapter instanceof StickerPairAdapter) {
            ((StickerPairAdapter) adapter).setSize(mWidth, mHeight);
        }

        // Each index is paired with the view taken from the front, so every view goes back into
        // the queue for its own type.
        if (firstVisibleIndex >= 0 && !visibleViews.isEmpty()) {
            for (int i = firstVisibleIndex; i <= lastVisibleIndex
                    && !visibleViews.isEmpty(); i++) {
                recycleView(i, visibleViews.removeFirst());
            }
        }

        // After clearViews, filling starts from item 0.
        if (firstVisibleIndex <= -1 && adapter.getCount() > 0) {
            firstVisibleIndex = 0;
        }

        View v;

        int offset = -1;
        int top = firstViewTop;
        // Example: mHeight 300, firstViewTop 0, items 120 high: items 0, 1 and 2 are added, top
        // reaches 360, lastVisibleIndex is 2 and bottomOverflow is 60.
        while (top < mHeight) {
            offset++;
            if ((firstVisibleIndex + offset) >= adapter.getCount()) {
                break;
            }
            v = prepareView(getRecycledQueue(firstVisibleIndex + offset).poll(),
                    firstVisibleIndex + offset);
            visibleViews.addLast(v);
            top += v.getHeight();
            lastVisibleIndex = firstVisibleIndex + offset;
        }

        bottomOverflow = top - mHeight;
    }

    /**
     * The queue is chosen by the item type at index; an adapter implementing ViewCallback is told
     * about every view it gets back.
     */
    private void recycleView(int index, View v) {
        getRecycledQueue(index).add(v);

        if (adapter instanceof ViewCallback) {
            ((ViewCallback) adapter).onView(v);
        }
    }

    /**
     * The adapter rebinds the recycled view, or gets null when the queue is empty. The view is
     * laid out at the origin; draw places it with canvas translation.
     */
    private View prepareView(View v, int index) {
        v = adapter.getView(index, v, null);

        if (animation != null && index != animation.getIndex() && animation.isFinished() && v instanceof ScrollFinishedListener) {
            ((ScrollFinishedListener) v).onScrollFinished();
        }

        measureView(v);
        final int height = v.getMeasuredHeight();
        v.layout(0, 0, mWidth, height);
        return v;
    }

    private View fetchView(int index) {
        View v = getRecycledQueue(index).poll();
        return prepareView(v, index);
    }

    /**
     * Width is exactly mWidth; height is the layout params height when positive, else whatever the
     * view measures to.
     */
    private void measureView(View v) {
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY);
        final int heightSpec;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        v.measure(widthSpec, heightSpec);
    }

    private Queue<View> getRecycledQueue(int index) {
        final int itemViewType = adapter.getItemViewType(index);
        // -1, which Adapter defines as IGNORE_ITEM_VIEW_TYPE, shares queue 0.
        final int viewType = itemViewType == -1 ? 0 : itemViewType;
        final Queue<View> queue = recycledViews.get(viewType);
        return queue;
    }

    /**
     * A finished animation is bound to its visible view and updated before views are drawn one
     * below another.
     */
    public void draw(Canvas canvas) {
        if (animation != null && animation.isFinished()) {
            bindAnimatedView();
            animation.update();
        }

        // In per-view mode the tracker count follows the visible count each frame, so floats has
        // an entry for every view.
        if (!progressByCount) {
            progressTracker.setCount(visibleViews.size());
        }

        int i = -1;
        int top = firstViewTop;

        float[] floats = progressTracker.computeValues(progress);

        for (View v : visibleViews) {
            i++;

            // Example: a value of 0.25 with mWidth 400 shifts the view 100 px to the right.
            final int xOffset = (int) ((progressByCount? floats[0] : floats[i]) * mWidth);

            canvas.save();

            canvas.translate(xOffset, top);

            canvas.clipRect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

            // Pre-draw listeners are fired by hand, as View.draw is called directly here rather
            // than from a parent's draw pass.
            v.getViewTreeObserver().dispatchOnPreDraw();
            v.draw(canvas);

            canvas.restore();

            top += v.getHeight();
        }

        // Footer below the last item when the content ends above the bottom edge
        if (bottomOverflow < 0 && footerAdapter != null && footerAdapter.canScroll()) {
            canvas.save();

            canvas.translate(0, top);

            final View v = footerAdapter.getContentView();

            if (v.getHeight() <= 0) {
                v.setMinimumHeight(mHeight / 2);
                measureView(v);
                final int height = v.getMeasuredHeight();
                v.layout(0, 0, mWidth, height);
            }

            canvas.clipRect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

            v.getViewTreeObserver().dispatchOnPreDraw();
            v.draw(canvas);

            canvas.restore();
        }
    }

    /**
     * A positive delta moves content up. Leading views whose bottom passes above 0 are recycled,
     * then trailing items are added until no gap is left below. Example: firstViewTop 0, first
     * item 100 high, delta 130: top becomes -130, the item is dropped, top is -30 and
     * firstVisibleIndex becomes 1.
     */
    public void scrollBy(int delta) {
        if (delta == 0 || adapter == null) {
            return;
        }
        scrollOffset += delta;
        if (delta > 0) {

            int top = firstViewTop - delta;

            View first;
            if (!visibleViews.isEmpty()) {
                first = visibleViews.getFirst();
            } else {
                first = null;
            }

            // If the list empties mid-loop, the next item is built from the adapter, so one large
            // delta can skip several items.
            while (first != null && first.getHeight() + top < 0) {
                if (!visibleViews.isEmpty()) {
                    visibleViews.removeFirst();
                }
                recycleView(firstVisibleIndex, first);
                top += first.getHeight();
                firstVisibleIndex++;
                if (!visibleViews.isEmpty()) {
                    first = visibleViews.getFirst();
                } else if (firstVisibleIndex < adapter.getCount()) {
                    first = prepareView(getRecycledQueue(firstVisibleIndex).poll()
                            , firstVisibleIndex);
                } else {
                    first = null;
                }
            }
            firstViewTop = top;

            // scroller is overflowing so we need to handle content at the bottom
            int overflow = bottomOverflow - delta;
            View view;
            while (overflow < 0 && lastVisibleIndex + 1 < adapter.getCount()) {
                lastVisibleIndex++;
                view = this.fetchView(lastVisibleIndex);
                // An item fetched below firstVisibleIndex lies in the range already scrolled past,
                // so it goes straight back to its queue.
                if (lastVisibleIndex >= firstVisibleIndex) {
                    visibleViews.addLast(view);
                } else {
                    recycleView(lastVisibleIndex, view);
                }
                overflow += view.getHeight();
            }
            bottomOverflow = overflow;
        } else if (delta < 0) {
            // A negative delta moves content down: the bottom overflow grows by the delta's size,
            // and trailing views whose top falls below the bottom edge are recycled.
            int bottom = bottomOverflow - delta;
            View last;
            if (!visibleViews.isEmpty()) {
                last = visibleViews.getLast();
            } else {
                last = null;
            }
            while (last != null && (bottom - last.getHeight()) > 0) {
                if (!visibleViews.isEmpty()) {
                    visibleViews.removeLast();
                }
                recycleView(lastVisibleIndex, last);
                bottom -= last.getHeight();
                lastVisibleIndex--;
                if (!visibleViews.isEmpty()) {
                    last = visibleViews.getLast();
                } else if (lastVisibleIndex > 0) {
                    last = this.fetchView(lastVisibleIndex);
                } else {
                    last = null;
                }
            }
            bottomOverflow = bottom;

            // handle the top over flow
            int overflow = firstViewTop - delta;
            View view;
            while (firstVisibleIndex > 0 && overflow > 0) {
                firstVisibleIndex--;
                view = this.fetchView(firstVisibleIndex);
                if (firstVisibleIndex <= lastVisibleIndex) {
                    visibleViews.addFirst(view);
                } else {
                    recycleView(firstVisibleIndex, view);
                }
                overflow -= view.getHeight();
            }
            firstViewTop = overflow;
        }

        // At the first item the offset is reset from the real position, discarding accumulated
        // drift.
        if (firstVisibleIndex <= 0) {
            scrollOffset = -firstViewTop;
        }
    }

    public boolean isAnimating() {
        return animation != null ? animation.isFinished() : false;
    }

    /**
     * Passing true gives each view its own progress value; passing false shares one value.
     */
    public void setUseCount(boolean useCount) {
        progressByCount = !useCount;
        if (useCount) {
            progressTracker.setCount(visibleViews.size());
        } else {
            progressTracker.setCount(1);
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setDirection(AbstractAnimatedChild.ProgressDirection direction) {
        progressTracker.setDirection(direction);
    }

    /**
     * Finds the view whose span holds y, so a y on a boundary goes to the upper view. It then
     * forwards a copy of the event shifted into that view's coordinates. Switching to another
     * listener view cancels the previous one, and UP or CANCEL ends the target.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        boolean handled = false;

        int y = (int) event.getY();
        int top = firstViewTop;
        View v = null;

        for (View view : visibleViews) {
            final int height = view.getHeight();
            if (y > top + height) {
                top += height;
            } else {
                v = view;
                break;
            }
        }

        if (v == null) {
            if (touchTarget != null) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    cancel();
                }
            }
            return false;
        }

        // The copy keeps the caller's event coordinates unchanged.
        MotionEvent e = MotionEvent.obtain(event);
        e.setLocation(e.getX(), e.getY() - top);

        if (v instanceof TouchListener) {
            if (v != touchTarget) {
                cancel();
            }
            touchTarget = (TouchListener) v;
            handled = touchTarget.onTouch(e);
        }

        e.recycle();

        if (touchTarget != null) {
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                cancel();
            }
        }

        return handled;
    }

    @Override
    public void cancel() {
        if (touchTarget != null) {
            touchTarget.cancel();
            touchTarget = null;
        }
    }

    /**
     * Returns to the state before the first layout and empties all recycle queues.
     */
    public void clearViews() {
        scrollOffset = 0;
        firstViewTop = 0;
        bottomOverflow = 0;
        firstVisibleIndex = -1;
        lastVisibleIndex = -1;
        touchTarget = null;

        visibleViews.clear();

        for (Queue<View> recycledView : recycledViews) {
            recycledView.clear();
        }
    }

    /**
     * Keeps firstVisibleIndex while it is still within the new count, so the refill starts at the
     * same item; otherwise everything resets. It then asks the surface singleton to redraw.
     */
    @Override
    public void onChanged() {
        if (animation != null && animation.isFinished()) {
            animation.start();
        }

        if (firstVisibleIndex >= adapter.getCount()) {
            clearViews();
        } else {
            visibleViews.clear();
        }
        layout(mWidth, mHeight);
        if (SurfaceView.getInstance() != null) {
            SurfaceView.getInstance().invalidateView();
        }
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Space above item 0 when it has been pulled below the top edge, else 0.
     */
    public int getTopGap() {
        return (firstVisibleIndex <= 0 && firstViewTop > 0) ? firstViewTop : 0;
    }

    /**
     * When the last item is visible with a gap under it, returns that gap as a negative number
     * capped at -scrollOffset. Example: bottomOverflow -50 with scrollOffset 30 gives -30; with
     * scrollOffset 80 it gives -50.
     */
    public int getBottomGap() {
        return (adapter != null && lastVisibleIndex >= adapter.getCount() - 1
                && scrollOffset > 0 && bottomOverflow < 0) ?
                    (-bottomOverflow > scrollOffset ? -scrollOffset : bottomOverflow) : 0;
    }

    public int getBottomOverflow() {
        return bottomOverflow;
    }

    /**
     * Turns the animation's adapter index into a position in visibleViews by subtracting
     * firstVisibleIndex; indices outside the window are skipped.
     */
    private void bindAnimatedView() {
        if (animation.getIndex() >= firstVisibleIndex && animation.getIndex() <= lastVisibleIndex) {
            int index = animation.getIndex() - firstVisibleIndex;
            View v = visibleViews.get(index);
            if (v instanceof ScrollFinishedListener) {
                animation.setScroller((ScrollFinishedListener) v);
            }
        }
    }
}
