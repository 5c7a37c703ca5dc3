package com.evririo.lockscreen.ui.viewWithTouch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evririo.lockscreen.ui.touchHandling.TouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to get touch events for each child and to process them via events for root
 *
 */
class ViewGroupTouchHandler implements TouchListener
{

    /**
     * The group whose children are hit-tested. Child bounds are compared in this group's
     * coordinates.
     */
    private ViewGroup viewGroup = null;
    private TouchListener fallbackHandler = null;

    /**
     * Children that contained the last ACTION_DOWN point. Only these are candidates when the first
     * MOVE or UP picks an owner, and cancel() reaches only these. The list is rebuilt on every
     * DOWN.
     */
    private List<View> touchedViews = new ArrayList<View>();

    /**
     * The listener that owns the current gesture, which may be the fallback. It stays null from
     * DOWN until the first MOVE or UP that some listener accepts, and is reset after UP and on
     * cancel().
     */
    private TouchListener activeHandler = null;

    public ViewGroupTouchHandler(ViewGroup viewGroup, TouchListener fallbackHandler)
    {
        this.viewGroup = viewGroup;
        this.fallbackHandler = fallbackHandler;
    }

    /**
     * Dispatch the event to the children of the view group
     *
     * @return true if any child handled the event
     */
    private boolean dispatchToChildren(MotionEvent ev)
    {
        float mx = ev.getX();
        float my = ev.getY();

        touchedViews.clear();

        boolean rv = false;

        for (int i=0; i<viewGroup.getChildCount(); i++)
        {
            View child = viewGroup.getChildAt(i);

            if (child instanceof TouchListener)
            {
                TouchListener handler = (TouchListener)child;

                // The bounds come from the layout position, so a child's translation is not taken
                // into account. The test is strict, so a touch exactly on an edge reaches no
                // child.
                float x0 = child.getLeft();
                float y0 = child.getTop();
                float x1 = x0 + child.getWidth();
                float y1 = y0 + child.getHeight();

                // Deliver only to children that contain the touch point
                if (mx > x0 && mx < x1 && my > y0 && my < y1)
                {
                    // Each hit child gets its own copy, shifted into child coordinates. For a
                    // child at left 100, top 50, a touch at (130, 80) becomes (30, 30). The copy
                    // is recycled right after onTouch, so a child must not keep it.
                    MotionEvent copy = MotionEvent.obtain(ev);
                    copy.setLocation(mx - x0, my - y0);

                    rv |= handler.onTouch(copy);
                    copy.recycle();
                    // The child is recorded even if it returned false, so a later MOVE can still
                    // make it the owner.
                    touchedViews.add(child);
                }
            }
        }

        return rv;
    }

    /**
     * Find the touch listener of the affected child
     *
     * @return the first child that handles the event, or null
     */
    private TouchListener findTouchedChild(List<View> viewList, MotionEvent ev)
    {
        TouchListener result = null;

        float mx = ev.getX();
        float my = ev.getY();

        for (View child : viewList)
        {
            // This cast relies on dispatchToChildren adding only TouchListener children.
            TouchListener handler = (TouchListener)child;

            float x0 = child.getLeft();
            float y0 = child.getTop();

            boolean isAffected = false;

            // Candidates are asked in list order, and the first to return true wins. Earlier
            // candidates that returned false have still seen this event.
            MotionEvent copy = MotionEvent.obtain(ev);

            copy.setLocation(mx - x0, my - y0);
            isAffected = handler.onTouch(copy);

            copy.recycle();
            if (isAffected)
            {
                result = handler;
                break;
            }
        }

        return result;
    }

    /**
     * Cancel all given children except the active handler
     */
    private void cancelViews(List<View> viewList)
    {
        for (View view : viewList)
        {
            // Skip active handler
            if (view == activeHandler)
            {
                continue;
            }

            TouchListener handler = (TouchListener)view;
            handler.cancel();
        }
    }

    private boolean dispatchToFallback(MotionEvent ev)
    {
        return fallbackHandler != null ? fallbackHandler.onTouch(ev) : false;
    }

    private void cancelFallback()
    {
        if (fallbackHandler != null)
        {
            fallbackHandler.cancel();
        }
    }

    /**
     * @see com.evririo.lockscreen.ui.touchHandling.TouchListener#onTouch(MotionEvent)
     * @return true if handled
     */
    @Override
    public boolean onTouch(MotionEvent ev)
    {
        boolean rv = false;

        // getAction() is not masked, so ACTION_CANCEL, pointer actions and indexed actions all
        // take the default branch and cancel the gesture.
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // DOWN never sets an owner. The fallback sees DOWN only when no child returned
                // true.
                rv = dispatchToChildren(ev);
                if (!rv)
                {
                    rv = dispatchToFallback(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // If there is a active handler, keep dispatching to this handler
                if (activeHandler != null)
                {
                    if (activeHandler != fallbackHandler)
                    {
                        // A child owner gets a copy shifted into its own coordinates
                        View child = (View)activeHandler;
                        MotionEvent copy = MotionEvent.obtain(ev);
                        copy.setLocation(ev.getX() - child.getLeft(), ev.getY() - child.getTop());
                        rv = activeHandler.onTouch(copy);
                        copy.recycle();
                    }
                    else
                    {
                        rv = activeHandler.onTouch(ev);
                    }
                    if (MotionEvent.ACTION_UP == ev.getAction())
                    {
                        activeHandler = null;
                    }
                }
                // If no handler present, try to determine the handler
                else
                {
                    activeHandler = findTouchedChild(touchedViews, ev);

                    if (activeHandler == null)
                    {
                        // If no child handled the event and the fallback can handle it, allow the fallback to handle it
                        if (dispatchToFallback(ev))
                        {
                            // The fallback takes over only if it accepts this event.
                            activeHandler = fallbackHandler;
                        }
                    }
                    else
                    {
                        // If a handler exists, stop the fallback from doing stuff
                        cancelFallback();
                    }

                    // If a handler exists, stop all other children
                    if (activeHandler != null)
                    {
                        cancelViews(touchedViews);
                    }

                    rv = activeHandler != null;

                    // UP ends the gesture, even when the owner was chosen by this same UP.
                    if (MotionEvent.ACTION_UP == ev.getAction())
                    {
                        activeHandler = null;
                    }

                }
                break;
            default:
                cancel();
                break;
        }
        return rv;
    }

    /**
     * @see com.evririo.lockscreen.ui.touchHandling.TouchListener#cancel()
     */
    @Override
    public void cancel()
    {
        // The owner is cleared first, so cancelViews cancels every touched child, the former owner
        // included.
        activeHandler = null;
        cancelViews(touchedViews);
        cancelFallback();
    }
}
