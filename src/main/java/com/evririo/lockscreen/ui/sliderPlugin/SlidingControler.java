/*
 * Turns touch drags into a page-flip offset, animates it to the next or previous page and notifies
 * scroll listeners. onTouch feeds onDrag while a finger moves; onDrag maps distance into an offset
 * whose sign follows the drag direction and starts a flip through animateTo once the offset
 * reaches thresholdRatio. Lifting or cancelling the touch ends the drag through onDragEnd.
 * isAnimated must be polled to advance an animation: it reports the offset to listeners or, when a
 * flip reaches a full page, moves currentPage and reports the page change. Touches are ignored
 * while an animation runs.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlidingControler implements SlideController {

    public enum ScrollType {
        HORIZONTAL, VERTICAL
    };

    public enum ScrollDirection {
        FORWARD, BACKWARD
    };

    private ScrollType scrollType = ScrollType.HORIZONTAL;

    /**
     * Recomputed for each animation from baseDuration and the current offset.
     */
    protected long animDuration = 600;
    protected long baseDuration = 600;
    protected ScrollDirection scrollDirection = ScrollDirection.FORWARD;

    private List<ScrollListener> listeners = Collections
            .synchronizedList(new ArrayList<ScrollListener>());

    private long animStartTime = 0;

    /**
     * Zero at rest; a flip runs it toward +1 (forward) or -1 (backward), and reaching magnitude 1
     * counts as a page change in isAnimated.
     */
    private float offset = 0;
    private float previousOffset = 0;
    /**
     * Both scales the drag ratio and triggers a flip, so a drag of maxMove pixels along the axis
     * reaches it.
     */
    private float thresholdRatio = 0.5f;
    private boolean dragging = false;

    private int touchSlop = 15;
    private int maxMove = 100;

    private int minPage = 0;
    /**
     * Exclusive upper bound: a target page equal to maxPage counts as out of range.
     */
    private int maxPage = 0;
    private int currentPage = 0;

    private boolean allowOverscroll = false;
    /**
     * When false, dragging toward a page outside the range stops the drag with a zero offset; when
     * true the drag continues, divided by 3 if dampenAtEdge is set, but never flips unless
     * allowOverscroll is set.
     */
    private boolean blockAtEdge = true;
    private boolean dampenAtEdge = true;

    protected Interpolator mInterpolator = new LinearInterpolator();

    private int touchX;
    private int touchY;
    private int downX;
    private int downY;

    private float animEnd;
    private float animStart;

    public SlidingControler(int maximalMove) {
        setMaxMove(maximalMove);
    }

    @Override
    public void setPageRange(int min, int max) {
        this.minPage = min;
        this.maxPage = max;
    }

    @Override
    public void setCurrentPage(int current) {
        this.currentPage = wrapPage(current);
    }

    public void setMaxMove(int maxMove) {
        this.maxMove = maxMove;
        // touchSlop is reset to 15 here; the drag ratio divides by maxMove minus touchSlop, so
        // maxMove is expected to be larger than 15.
        touchSlop = 15;
    }

    public interface ScrollListener {
        public void onOffsetChanged(float offset);

        public void onPageChanged(int offset, int index);
    }

    @Override
    public void addScrollListener(ScrollListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeScrollListener(ScrollListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        boolean stopEvent = false;
        // All events are ignored, and false is returned, while a flip or return animation is
        // running.
        if (animStartTime == 0) {

            // Cancel events keep the last recorded point, so the drag ends where the finger was
            // last seen.
            if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    // A null direction lets the first move past the slop pick the direction.
                    scrollDirection = null;
                    downX = touchX;
                    downY = touchY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        onDrag(touchX, touchY);
                    }
                    break;
                default:
                    // Up, cancel and any other action end an active drag through onDragEnd.
                    cancel();
                    break;
            }

            // stop event processing if we are dragging or flipping at the moment
            if (offset != 0 && (dragging || animStartTime != 0)) {
                // Events are consumed only once the offset has left zero, so taps and moves within
                // the slop pass through.
                stopEvent = true;
            }
        }
        return stopEvent;
    }

    @Override
    public void stopDragging() {
        if (dragging) {
            dragging = false;
            // Returns the offset to rest instead of completing a flip.
            animateTo(null, offset, 0);
        }
    }

    @Override
    public void cancel() {
        if (dragging) {
            onDragEnd(touchX, touchY);
        }
    }

    @Override
    public void setSide(SliderChild.Side side) {
        // Do nothing
    }

    private void animateTo(ScrollDirection animDir, float startOffset, float endOffset) {
        if (animStartTime == 0) {
            if (animDir != null) {
                // The end is taken from the scrollDirection field; both callers that pass a
                // direction pass that same field.
                this.animEnd = scrollDirection == ScrollDirection.FORWARD ? 1 : -1;
                this.scrollDirection = animDir;
            } else {
                scrollDirection = null;
                this.animEnd = endOffset;
            }
            if ((allowOverscroll || !isTargetOutOfRange())) {
                // Uses the current offset field: with the base 600 ms, offset 0 gives 300 ms and
                // offset 0.5 gives 450 ms.
                animDuration = (long) (baseDuration * (0.5 + Math.abs(offset / 2)));
                animStart = startOffset;
                dragging = false; // start animation
                animStartTime = SystemClock.uptimeMillis();
            } else {
                // A flip toward an unreachable page becomes a return to 0; with animEnd 0 the
                // range check passes, so this recursion ends after one level.
                animateTo(null, offset, 0);
            }
        }
    }

    private boolean isTargetOutOfRange() {
        if (animEnd != 0) {
            // Direction comes from animEnd versus animStart; with minPage 0, maxPage 3 and
            // currentPage 2, a forward flip targets 3 and is out of range.
            int targetPage = animEnd > animStart ? currentPage + 1 : currentPage - 1;
            if (targetPage < minPage || targetPage >= maxPage){
                return true;
            }
        }
        return false;
    }

    private boolean isOutOfRange(ScrollDirection direction) {
        int targetPage = 0;
        switch (direction) {
            case FORWARD:
                targetPage = currentPage + 1;
                break;
            case BACKWARD:
                targetPage = currentPage - 1;
        }
        return targetPage < minPage || targetPage >= maxPage;
    }

    @Override
    public boolean isAnimated() {
        // Reports whether an animation was running on entry, even if this call ends it.
        boolean animating = animStartTime != 0;
        if (animStartTime != 0) {
            offset = computeOffset();
        } else if (!dragging) {
            // At rest the offset is forced to 0, dropping any leftover ±1 from a finished flip.
            offset = 0;
        }

        // Offsets under a full page, or toward an unreachable page, are only reported; the
        // page-change branch runs when a flip has reached its ±1 end.
        if (Math.abs(offset) < 1 || (!allowOverscroll && isTargetOutOfRange())) {
            notifyOffset();
        } else {
            int pageOffset = 0;
            int newPageOffset = animEnd > animStart ? 1 : -1;
            // With animEnd 0 the page offset stays 0, so the page is kept but listeners still
            // receive onPageChanged.
            if (animEnd != 0) {
                pageOffset = newPageOffset;
            }
            currentPage = wrapPage(currentPage + pageOffset);
            for (ScrollListener listener : listeners) {
                listener.onPageChanged(pageOffset, currentPage);
            }
            // Clearing the start time makes the next call treat the controller as at rest.
            animStartTime = 0;
        }
        return animating;
    }

    private void onDrag(int x, int y) {
        // Differences are down minus current, so moving left or up gives a positive value and
        // FORWARD.
        int diffX = downX - x;
        int diffY = downY - y;
        int absX = Math.abs(diffX);
        int absY = Math.abs(diffY);

        if (absX > touchSlop || absY > touchSlop) {

            int move = 0;
            if (scrollType == ScrollType.HORIZONTAL) {
                if (diffX == 0) {
                    return;
                }
                dragging = absX > absY;
                // Integer division of the absolute value by the signed difference gives +1 or -1.
                move = (absX / diffX) * ((1));
            } else {
                if (diffY == 0) {
                    return;
                }
                dragging = absY > absX;
                move = (absY / diffY);
                // For vertical scrolling the vertical distance is copied into absX so the ratio
                // below uses it.
                absX = absY;
            }

            if (!dragging) {
                if (offset != 0) {
                    animateTo(null, offset, 0);
                }
            } else {
                boolean outOfRange = false;

                ScrollDirection moveDirection = move > 0 ? ScrollDirection.FORWARD
                        : ScrollDirection.BACKWARD;
                if (scrollDirection == null) {
                    scrollDirection = moveDirection;
                } else if (moveDirection != scrollDirection) {
                    // current move is opposite to previous one, cancel previous
                    offset = 0;
                    // Reversing mid-drag zeroes the offset and re-anchors the down point, so the
                    // new direction is measured from here and must pass the slop again.
                    scrollDirection = moveDirection;
                    downX = x;
                    downY = y;
                    return;
                }

                // With maxMove 100 and the slop of 15, a 57 px drag gives 42/85, about 0.49,
                // scaled to about 0.25; 100 px gives 0.5, which starts the flip.
                float ratio = (float) (absX - touchSlop) / (1.0f * (maxMove - touchSlop));
                ratio *= thresholdRatio;

                outOfRange = isOutOfRange(scrollDirection);
                if (outOfRange) {
                    if (!blockAtEdge) {
                        dragging = false;
                        ratio = 0;
                    } else if (dampenAtEdge) {
                        ratio /= 3.0f;
                    }
                }
                if (ratio >= thresholdRatio && (allowOverscroll || !outOfRange)) {
                    dragging = false;
                    // The start offset is capped at thresholdRatio, so with the default the flip
                    // animates from ±0.5 toward ±1.
                    animateTo(scrollDirection, move * Math.min(ratio, thresholdRatio), 0);
                } else {
                    float newOffset = move * ratio;
                    if (offset != newOffset) {
                        previousOffset = offset;
                        offset = newOffset;
                    }
                }
            }
        }
    }

    private void onDragEnd(int x, int y) {
        onDrag(x, y);
        // A drag whose offset was still growing on its last move completes the flip if the target
        // is in range; one that was shrinking returns to rest.
        if (Math.abs(offset) > Math.abs(previousOffset)) {
            animateTo(scrollDirection, offset, 0);
        } else {
            animateTo(null, offset, 0);
        }
    }

    private void notifyOffset() {
        for (ScrollListener listener : listeners) {
            listener.onOffsetChanged(offset);
        }
    }

    private float computeOffset() {
        float factor = 0;
        if (animStartTime != 0) {
            float progress = SystemClock.uptimeMillis() - animStartTime;
            progress = (progress * 1.0f / animDuration);
            if (progress >= 1) {
                animStartTime = 0;
                // Ends exactly on animEnd and clears the start time, which isAnimated then sees.
                factor = (animEnd - animStart) + animStart;
            } else {
                float interpolated = mInterpolator.getInterpolation(progress);
                // Linear example: animStart 0.5, animEnd 1 and 225 ms into 450 ms give 0.75.
                factor = (animEnd - animStart) * interpolated + animStart;
            }
        }
        return factor;
    }

    @Override
    public void settle() {
        cancel();
    }

    @Override
    public void attachBlock(ContentBlock block) {
        addScrollListener(block);
    }

    @Override
    public void releaseBlock(ContentBlock block) {
        removeScrollListener(block);
    }

    @Override
    public void attachDescription(IDescriptionBlock description) {
        if (description instanceof ScrollListener) {
            addScrollListener((ScrollListener) description);
        }
    }

    @Override
    public void rebindDescription(IDescriptionBlock description) {
        if (description instanceof ScrollListener) {
            // Removing before adding means rebinding a description that was attached once leaves
            // it registered once, now at the end of the list.
            removeScrollListener((ScrollListener) description);
            addScrollListener((ScrollListener) description);
        }
    }

    private int wrapPage(int page) {
        // With minPage 0 and maxPage 5, page 5 becomes 0 and page -1 becomes 4.
        if (page >= maxPage) {
            page = 0;
        } else if (page < minPage) {
            page = maxPage - 1;
        }
        return page;
    }

}
