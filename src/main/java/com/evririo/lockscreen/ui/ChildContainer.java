/*
 * Holds a list of child elements and passes drawing, ring input and touch input to them, and in
 * several cases also to a parent child. Layout goes through registered Transformer listeners:
 * onMeasure lets each one prepare for the size, and setScroll asks each one to place every child
 * for the current scroll offset. Ring moves track one selected child, toggling its selected state
 * and showing its hint. An edit mode, which needs an EditModeListener, discards ring releases and
 * toggles the sliding menu. Containers compare by scroll offset, so they sort by it.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.controller.AbstractDialogController;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.orbit.Transformer;
import com.evririo.lockscreen.ui.popup.HintPopup;

import java.util.ArrayList;
import java.util.List;

public abstract class ChildContainer extends BaseChild implements RingListener, Comparable {

	/**
	 * Listeners transform each child in the order they were registered, and every listener is
	 * applied to every child.
	 */
	private final ArrayList<Transformer> layoutListeners = new ArrayList<Transformer>();
    private boolean mSelected = false;
    private BaseChild selectedChild = null;
	private ColorRectChild overlay = null;
	/**
	 * Whether the previous draw reported content; used to detect the change to idle.
	 */
	private boolean hadContent = false;

	protected float scrollOffset;

	private boolean editMode;
    /**
     * Set as soon as edit mode is requested, before setEditMode runs on the UI thread, so
     * isInEditMode and onRingUp act on it at once.
     */
    private boolean editModeRequested = false;
    private BaseChild parentChild;
    private EditModeListener editListener;

	public ChildContainer(Context ctx, BaseChild parent, int id) {
		super(ctx, id);
		parentChild = parent;
	}

	public void addLayoutListener(Transformer listener) {
		layoutListeners.add(listener);
	}

    public BaseChild getParentChild() {
        return parentChild;
    }

	protected void setScroll(float offset) {

		this.scrollOffset = offset;

		for (int i = 0; i < mChilds.size(); i++) {
			final BaseChild item = mChilds.get(i);
			if (item == null) {
				continue;
			}
			for (Transformer listener : layoutListeners) {
                float scrollOffsetForListener = scrollOffset;
                // While the offset is between -1 and 0 the selected child is placed as if
                // unscrolled. At -0.4 it stays at offset 0 while the others move; at -1.2 or any
                // positive value it moves with them.
                if (item == selectedChild && (scrollOffset < 0 && scrollOffset >=-1)) {
                    scrollOffsetForListener = 0;
                }
                listener.transformChild(i, item, scrollOffsetForListener);
			}
		}

	}

	@Override
	public void onMeasure(int w, int h) {
		mWidth = w;
		mHeight = h;

		for (Transformer item : layoutListeners) {
			item.prepareLayout(this, w, h);
		}
	}

	@Override
	public void onLayout() {
		super.onLayout();
		setScroll(scrollOffset);
	}

	public BaseChild getChild(int i) {
		return mChilds.get(i);
	}

	@Override
	public int getChildCount() {
		return mChilds.size();
	}

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException when compared with anything that is not a ChildContainer.
        ChildContainer otherContainer = (ChildContainer) another;
        return compareScroll(otherContainer);
    }


	public int compareScroll(ChildContainer another) {
		return Float.compare(scrollOffset, another.scrollOffset);
	}

	@Override
	public synchronized boolean draw(Canvas canvas) {

		boolean hasContent = false;

        if (overlay != null && !mChilds.isEmpty()) {
			// The last child's height is used for both margins. With the first child at y 100, the
			// last at y 400 and a height of 40, the overlay gets top 70 and height 360.
			overlay.setSize(mWidth, (int)
					(mChilds.get(mChilds.size() - 1).getY() - mChilds.get(0).getY() + mChilds.get(mChilds.size() - 1).getHeight() * 1.5f));
			overlay.setPosition(0, (int) (mChilds.get(0).getY() - mChilds.get(mChilds.size() - 1).getHeight() * 0.75f));
			hasContent |= overlay.draw(canvas);
		}

		for (BaseChild item : mChilds) {
			hasContent |= item.draw(canvas);
		}

		// onIdle fires once for each change from drawing something to drawing nothing, not on
		// every empty frame.
		if (hadContent && !hasContent) {
			onIdle();
		}
		hadContent = hasContent;

		return hasContent;
	}

	protected void onIdle() {

	}

	@Override
	public boolean onRingUp(int x, int y) {

		boolean handled = false;

        if (!editMode) { // if we are in edit mode and release a click we must discard it - user just leave edit mode
            boolean childrenHandled = false;
            for (BaseChild item : mChilds) {
                childrenHandled |= item.onRingUp(x, y);
            }
            // Children still receive the release, but while edit mode is pending their results and
            // the parent are ignored, so this returns false.
            if (!editModeRequested) {
                handled = childrenHandled;
                if (parentChild != null) {
                    handled |= parentChild.onRingUp(x, y);
                }
            }
        }

		return handled;
	}

	@Override
	public boolean onRingFling(float downX, float downY, float moveX, float moveY, int direction) {
		// A fling of the ring goes to every child; a swipeable icon acts on one toward it.
		boolean handled = false;
		for (BaseChild item : mChilds) {
			handled |= item.onRingFling(downX, downY, moveX, moveY, direction);
		}
		return handled;
	}

	@Override
	public boolean onRingDown(int x, int y) {

		boolean handled = false;

		for (BaseChild item : mChilds) {
			handled |= item.onRingDown(x, y);
		}
        // The parent gets the press after the children, and its result is combined with theirs.
        if (parentChild != null) {
            handled |= parentChild.onRingDown(x, y);
        }
		return handled;
	}

	@Override
	public boolean onRingMove(int x, int y) {

		boolean selectChild = false;
        BaseChild childAtPoint = null;

		// send movement to parent first, a child at the point still takes precedence
        if (parentChild != null && parentChild.getId() != R.id.lock_child) {
            if (parentChild.onRingMove(x, y)) {
                selectChild = true;
                childAtPoint = parentChild;
            }
        }

		// The first child that reports the point replaces the parent, and the children after it
		// receive no move.
		for (BaseChild item : mChilds) {
			if (!item.onRingMove(x, y)) {
				continue;
			}

			// this item is at the point
			childAtPoint = item;
			selectChild = true;
			break;
		}

		// Called even with null, so a move off every child deselects the old one.
		selectChild(childAtPoint);

		return selectChild;
	}

	   private void selectChild(BaseChild selectedChild) {
	        // Acts only on a change, so repeated moves over the same child show its hint once.
	        if (selectedChild != this.selectedChild) {
	            if (this.selectedChild != null) {
	                this.selectedChild.setSelected(false);
	            }

	            this.selectedChild = selectedChild;

	            if (this.selectedChild != null) {
	                this.selectedChild.setSelected(true);
	                this.selectedChild.showHint();
	            }
	        }
	    }

	@Override
	public void setSelected(boolean selected) {
		if (mSelected != selected) {
			mSelected = selected;

			if (selected) {
				// Selecting the container clears any child selection.
				selectChild(null);
			}
		}
	}

	@Override
	public boolean isSelected() {
		return mSelected;
	}

	@Override
	public void setPopup(HintPopup popup) {
		super.setPopup(popup);

		// The popup goes to the current children only; children added later through addChildren or
		// setChild do not get it here.
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			getChild(i).setPopup(popup);
		}

	}

	public void setOverlay(ColorRectChild overlay) {
		this.overlay = overlay;
	}

	public void showOverlay() {
		if (overlay != null) {
			overlay.show();
		}
	}

	public void hideOverlay() {
		if (overlay != null) {
			overlay.hide();
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean handled = false;

		for (BaseChild item : mChilds) {
			handled |= item.onTouch(event);
		}

		if (parentChild != null) {
			handled |= parentChild.onTouch(event);
		}

		return handled;
	}

    public synchronized void setChild(int index, BaseChild child){
        // An index out of range is ignored rather than thrown.
        if(index < 0 || index >= mChilds.size()){
            return;
        }
        mChilds.set(index, child);
        // Layout is run again with the current size after each change to the list.
        layout(mWidth, mHeight);
    }

    public synchronized void clearChildren(){
        mChilds.clear();
        layout(mWidth, mHeight);
    }
    
    public synchronized void addChildren(List<? extends BaseChild> list){
        mChilds.addAll(list);
        layout(mWidth, mHeight);
    }

	public ArrayList<Transformer> getLayoutListeners() {
		// Returns the live list, so callers can change the listeners.
		return layoutListeners;
	}

	public void setEditMode(boolean editMode) {
		// Without a listener, edit mode is never entered and any pending request is dropped.
		if (editListener == null) {
			// don't activate - no callback
			editModeRequested = false;
			return;
		}
		if (this.editMode != editMode) {
			this.editMode = editMode;
            editModeRequested = this.editMode;

			editListener.onEditModeChanged(this.editMode);
			if (this.editMode){
			    // Entering edit mode disables the sliding menu; leaving it enables the menu again
			    // and redraws the slider panel.
			    LockerActivity.getCurrentSlidingMenu().setSlidingEnabled(false);
			} else {
                LockerActivity.getCurrentSlidingMenu().setSlidingEnabled(true);
			    LockerActivity.getCurrentSliderPanel().updateDrawState(true, true);
			}
		}
	}

    public void requestEditMode(final boolean requsested, BaseChild editableChild) {
        if (editListener == null) {
            // don't activate - no callback
            return;
        }
        // If the mode already matches the request, nothing is posted.
        if (editMode != requsested) {
            editModeRequested = requsested;
            // The child goes to the listener at once; only the mode switch waits for the UI
            // thread.
            if (editListener instanceof AbstractDialogController) {
                ((AbstractDialogController)editListener).onChildSelected(editableChild);
            }
            ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    setEditMode(requsested);
                }
            });
        }
    }

	public boolean isInEditMode() {
		// True while a request is pending as well as in edit mode itself.
		return editMode || editModeRequested;
	}

	public void setEditListener(EditModeListener listener) {
		this.editListener = listener;
	}

	public static interface EditModeListener {
		void onEditModeChanged(boolean editMode);
	}
}
