package com.evririo.lockscreen.ui.sliderPlugin;

import com.evririo.lockscreen.ui.touchHandling.TouchListener;

/**
 * Pages a slider child's screens from horizontal drags, and tells the attached content and
 * description blocks the offset and the page.
 */
public interface SlideController extends TouchListener {
    void setPageRange(int min, int max);

    void setCurrentPage(int current);

    void addScrollListener(SlidingControler.ScrollListener listener);

    void removeScrollListener(SlidingControler.ScrollListener listener);

    void stopDragging();

    void setSide(SliderChild.Side side);

    /**
     * Advances a running flip; to be polled on each frame.
     */
    boolean isAnimated();

    /**
     * Ends a drag in progress, flipping or snapping back.
     */
    void settle();

    void attachBlock(ContentBlock block);

    void releaseBlock(ContentBlock block);

    void attachDescription(IDescriptionBlock description);

    void rebindDescription(IDescriptionBlock description);
}
