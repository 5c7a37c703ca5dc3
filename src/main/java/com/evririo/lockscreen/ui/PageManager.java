package com.evririo.lockscreen.ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.orbit.TimedValueAnimator;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;

import java.util.ArrayList;

/**
 * Manages flipping between different pages of content
 * within the library.
 */
public class PageManager implements TimedValueAnimator.Listener, TouchListener, RingListener{
    public static final String TAG = PageManager.class.getSimpleName();

    /**
     * Static, so every new PageManager overwrites it and the last one built sets the duration for
     * all instances.
     */
    private static long animDuration = 500L;

    private ArrayList<ChildContainer> pages = new ArrayList<>(10);
    private int selectedIndex = 0;

    private TimedValueAnimator animator;

    //when set to true, animation completion will reset the pages
    //to start the playing field for a new page.
    private boolean pendingReset = false;

    //background that should be drawn under the main content
    private Drawable background;

    private int bgTop;
    private int bgBottom;
    private int bgRight;
    private int bgLeft;

    public PageManager() {

        // The fast-animation setting is read only here, so later changes apply only to a
        // PageManager created afterwards.
        if (Application.getInstance().getComponentProvider().uiSettings.fastAnimations.get()) {
            animDuration = 300;
        }
        else {
            animDuration = 500;
        }

        animator = new TimedValueAnimator(animDuration);
        animator.setListener(this);

        background = createBackground();
    }

    /**
     * Creates the main background that should be drawn as the primary focus
     * for the page.  This image can be partially or fully hidden by overlays
     * that are drawn above it.
     *
     * @return
     * 		the drawable to be used as the primary background for the library
     */
    private Drawable createBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Application.getInstance().getComponentProvider().themeSettings.pageBackgroundColor.get());

        return bg;
    }

    /**
     * The new page is stacked one unit to the right of the current top and then scrolled in to
     * offset 0.
     */
    public synchronized void pushPage(ChildContainer page, boolean animate, boolean pendingReset) {
        if (page != null) {

            // Must be set before updateSelection below, which reads emptyPage to decide on the
            // background.
            if (page.getChildCount() == 0) {
                emptyPage = true;
                }  else {
                emptyPage = false;
                }

            //stop any currently running animations and jump the current selection to the end
            animator.stop();
            this.pendingReset = pendingReset;

            //remove any pages that are further down the stack due
            //to backing out and diverging down a different path
            for (int i = pages.size() - 1; i > selectedIndex; i--) {
                pages.remove(i);
            }

            if (!pages.isEmpty()) {
                // With the last page at 0, the new page starts at 1, just off the visible range.
                page.setScroll(pages.get(pages.size() - 1).scrollOffset + 1f);
            } else {
                page.setScroll(1f);
            }

            pages.add(page);
            // Re-spaces the stack one unit apart, ending at the new page. Three pages with the new
            // one at 1 become -1, 0, 1.
            shiftPages(page.scrollOffset);
            //update after we have reset the scroll values of the selected to make sure our offset values are all the same
            updateSelection(pages.size() - 1);

            animator.stop();
            float scrollAmount = Math.abs(0 - page.scrollOffset);
            // Duration scales with distance but is capped at animDuration. With 500 ms, an offset
            // of 0.5 gives 250 ms, and 3 gives 500 ms.
            long duration = scrollAmount > 1f ? animDuration : (long) (scrollAmount * animDuration);
            // The range is set even when not animating. draw only shifts pages while the animator
            // runs.
            animator.setRangeAndDuration(page.scrollOffset, 0f, duration);
            if (animate) {
                animator.start();
            }

            page.showOverlay();
        }
    }

    /**
     * Requests a new page to be selected.  Note that if the index provided
     * is right of the current index, a scroll will occur.
     */
    public synchronized void selectPage(final int index, final boolean animate) {
        updateSelection(index);

        final float toOffset = 0f;

        // A page left of the selection has a negative offset, so this is positive. Offset -1 gives
        // 1.
        float scrollAmount = toOffset - pages.get(index).scrollOffset;

        animator.stop();
        if (animate) {
            ChildContainer selected = pages.get(pages.size() - 1);

            long duration = scrollAmount > 1f ? animDuration : (long) (scrollAmount * animDuration);

            // Animates the top page's offset by scrollAmount. draw re-spaces the others from it,
            // so the target page ends at 0. With offsets -2, -1, 0, selecting index 0 moves the
            // top from 0 to 2.
            animator.setRangeAndDuration(selected.scrollOffset, scrollAmount + selected.scrollOffset, duration);
            animator.start();

            selected.hideOverlay();
        } else {
            // Pages right of the new selection leave edit mode before they are removed.
            for (int i = pages.size() - 1; i > selectedIndex; i--) {
                pages.get(i).setEditMode(false);
                pages.remove(i);
            }

            // After trimming, the selection is the last page, so it lands at 0.
            shiftPages(toOffset);
        }
    }

    /**
     * Updates the currently selected index and adjusts the visibility
     * of the background.
     *
     * @param newSelectedIndex
     * 		the new index to be made as the primary selection
     */
    private void updateSelection(int newSelectedIndex) {
        /** if there are locker inner content at all, show the background area */
        if (newSelectedIndex == 0 || newSelectedIndex > 1 || emptyPage) {
            // The background shows only at index 1 with a non-empty page.
            showBackground = false;
        }
        else {
            showBackground = true;
        }
        // Deselects the page at the old index before replacing it. Needs pages non-empty and
        // selectedIndex still in range.
        pages.get(selectedIndex).setSelected(false);
        selectedIndex = newSelectedIndex;
        ChildContainer newSelected = pages.get(selectedIndex);
        newSelected.setSelected(true);
        if (selectionListener != null) {
            selectionListener.onPageSelected(newSelected);
        }
    }

    public static interface PageSelectionListener {
        public void onPageSelected(ChildContainer newSelection);
    }

    private PageSelectionListener selectionListener;

    /**
     * Shifts all of the existing pages so that the currently selected page
     * has the baseOffset provided as its offset value.
     */
    private void shiftPages(float baseOffset) {
        // Walks from the top page down, giving each page below one unit less than the page above
        // it.
        for (int i = pages.size() - 1; i >= 0; i--) {
            pages.get(i).setScroll(baseOffset);
            baseOffset -= 1f;
        }

    }

    @Override
    public void cancel() {

    }

    @Override
    public void onStart(TimedValueAnimator source) {

    }

    @Override
    public synchronized void onStop(TimedValueAnimator source) {

        //we are flagged to clean up the existing pages as we have been
        //re-rooted over the same set of previous pages
        if (pendingReset) {
            // Cleared before selectPage starts a new animation, so that animation's stop does not
            // repeat the reset.
            pendingReset = false;
            selectPage(0, true);
        }
    }

    //boolean set when we should draw the background (when in the non-selected
    //state).
    public boolean showBackground = false;

    boolean emptyPage;

    public synchronized boolean draw(Canvas canvas) {
        // A true return means another frame is needed, either while animating or when a drawn page
        // asks for it.
        boolean needsUpdate = false;

        if (animator.isRunning()) {
            needsUpdate = true;
            shiftPages(animator.getCurrentValue());
        }

        //draw the background if needed
        if (showBackground) {
            background.setBounds(bgLeft, bgTop, bgRight, bgBottom);
        } else {
            // Zero bounds hide the background while draw is still called on it.
            background.setBounds(0, 0, 0, 0);
        }
        background.draw(canvas);

        for (ChildContainer c : pages) {
            //as a performance enhancement, only draw the current page and
            //the page immediately under it in the stack to avoid the
            //performance hit of doing multiple draw calls to the same
            //elements
            if (c.scrollOffset > -2 && c.scrollOffset < 1 && !c.isInEditMode()) {
                needsUpdate |= c.draw(canvas);
            }
        }

        return needsUpdate;
    }

    @Override
    public boolean onRingScroll(float downX, float downY, float moveX, float moveY) {
        return pages.get(selectedIndex).onRingScroll(downX, downY, moveX, moveY);
    }
    @Override
    public boolean onRingFling(float downX, float downY, float moveX,
                               float moveY, int direction) {
        return pages.get(selectedIndex).onRingFling(downX, downY, moveX, moveY, direction);
    }

    @Override
    public synchronized boolean onRingUp(int x, int y) {
        return pages.get(selectedIndex).onRingUp(x, y);
    }

    @Override
    public synchronized boolean onRingDown(int x, int y) {
        return pages.get(selectedIndex).onRingDown(x, y);
    }

    @Override
    public synchronized boolean onRingMove(int x, int y) {

        // Moves are refused while pages are scrolling.
        if (animator.isRunning()) {
            return false;
        }

        ChildContainer selected = pages.get(selectedIndex);

        // In edit mode the move counts as handled and is not passed to the page.
        return selected.isInEditMode() || selected.onRingMove(x, y);
    }

    /**
     * Re-initializes all children so that they are positioned according to the
     * provided width and height.
     */
    public synchronized void layout(int width, int height) {
        int bgWidth;
        int bgHeight;

        //parse out the width and height values
        if (width > height) {
            bgWidth = height;
            bgHeight = width;
        } else {
            bgWidth = width;
            bgHeight = height;
        }

        bgLeft = (int) (bgWidth * .03);
        bgRight = bgWidth - bgLeft;
        bgBottom = (int) (bgHeight * 1.08);

        // Makes the oval a circle whose diameter equals its width. At 1080x1920: left 32, right
        // 1048, bottom 2073, top 1057, so it extends past the screen bottom.
        bgTop = bgBottom - (bgRight - bgLeft);

        for (ChildContainer c : pages) {
            c.layout(width, height);
        }
    }

    /**
     * Go to next page to the left.
     */
    public synchronized void showPrevious() {
        // Only goes back to index 1 or later, never to page 0.
        if (selectedIndex > 1) {
            selectPage(selectedIndex - 1, true);
        }
    }

    @Override
    public synchronized boolean onTouch(MotionEvent event) {
        return pages.get(selectedIndex).onTouch(event);
    }

    /**
     * Searches the pages for a child that matches the id provided.
     */
    public synchronized BaseChild findChildById(int childId) {
        //check each page
        for (ChildContainer p : pages) {
            // Returns the first match, searching from the bottom of the stack.
            BaseChild match = p.findChildById(childId);

            if (match != null) {
                return match;
            }
        }

        return null;
    }

    public synchronized void setPopup(HintPopup hintPopup) {
        for (ChildContainer p : pages) {
            p.setPopup(hintPopup);
        }
    }

    public synchronized ChildContainer getCurrentPage() {
        // Returns null when no page has been pushed.
        return selectedIndex < pages.size() ? pages.get(selectedIndex) : null;
    }
}
