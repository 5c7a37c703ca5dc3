/*
 * Takes its size from the drawable's intrinsic size, or from a fixed default scaled up on big
 * screens, and sets a ring radius from that size. Touch handling tracks a press inside the icon's
 * bounds, which follow setPosition. Ring flings are accepted only when swipes are enabled, the
 * fling comes from the direction of the icon's offset point and its horizontal velocity agrees
 * with that direction.
 */
package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.child.ShortcutChild;
import com.evririo.lockscreen.utils.Logger;

/**
 * Icon child that turns left or right swipes and ring flings into onChildSelected then onChildActivated on
 * mActionListener, and taps into onClick on the click listener.
 */
public class SwipeableIcon extends ShortcutChild {

    /**
     * Shared by all instances and read in onMeasure, so a change reaches every icon on its next
     * measure.
     */
    static public int defaultSize = 48;

    protected Drawable mIcon;
    protected Rect mBounds = new Rect();
    /**
     * Handed to the swipe listener as the icon's position when classifying ring flings; setOffset2
     * swaps in the caller's own Point.
     */
    protected Point offset = new Point(0, 0);
    /**
     * True from a down inside the bounds until the next up, cancel, or event outside them.
     */
    boolean pressed = false;
    private boolean intrinsicSize;

    private ClickListener clickListener;

    public SwipeableIcon(Context ctx, Drawable drawable, boolean intrinsicSize, int id) {
        super(ctx, id);

        mIcon = drawable;

        final SwipeableIcon swipeable = this;

        swipeListener = new OnSwipeListener() {

            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }


            @Override
            public boolean onSwipe(Direction direction) {
                Logger.debug(getClass().getSimpleName(), "direction:" + direction.name());

                boolean isSwipeSuceeded = false;
                // Left and right act the same; any other direction returns false, so the swipe is
                // not consumed.
                if (direction.ordinal() == Direction.left.ordinal() && mActionListener != null) {
                    mActionListener.onChildSelected(swipeable);
                    mActionListener.onChildActivated(swipeable);
                    isSwipeSuceeded = true;

                } else if (direction.ordinal() == Direction.right.ordinal() && mActionListener != null) {
                    mActionListener.onChildSelected(swipeable);
                    mActionListener.onChildActivated(swipeable);
                    isSwipeSuceeded = true;
                }
                return isSwipeSuceeded;
            }
        };

        this.intrinsicSize = intrinsicSize;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mIcon.setAlpha(mOpacity);
        mIcon.draw(canvas);
    }

    @Override
    public void onMeasure(int w, int h) {
        if (!intrinsicSize) {
            // Icons not using intrinsic size get defaultSize. On big screens 48 by 48 is scaled by
            // 1.4 and truncated to 67 by 67.
            mHeight = defaultSize;
            mWidth = defaultSize;
        } else {
            mHeight = mIcon.getIntrinsicHeight();
            mWidth = mIcon.getIntrinsicWidth();
        }

        if (mContext.getResources().getBoolean(R.bool.is_big_screen) && !intrinsicSize) {
            mWidth *= 1.4;
            mHeight *= 1.4;
        }

        mIcon.setBounds(0, 0, mWidth, mHeight);
        // The radius is 2.2 times the smaller side: 67 by 67 gives 147.
        int size = (mHeight > mWidth ? mWidth : mHeight);
        setRadius((int) (size * 2.2));
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);

        mBounds.offsetTo(x, y);
        // The swipe origin and the ring's target follow the icon.
        offset.set(x, y);
    }

    @Override
    public void onLayout() {
        
        super.onLayout();
        // Copying resets mBounds to the drawable bounds at the origin, so the touch area is in
        // place only once setPosition runs after this.
        mIcon.copyBounds(mBounds);
        
    }

    private boolean swipeEnabled = false;
    @Override
    public boolean onTouch(MotionEvent event) {
        // Event coordinates are shifted by transX and transY into the same space as mBounds.
        int x = (int) (event.getX() - transX);
        int y = (int) (event.getY() - transY);

        boolean captured = false;

        // Events other than down are tracked only during a press; leaving the bounds ends the
        // press without a click.
        if (pressed || event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mBounds.contains(x, y)) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    // A cancel inside the bounds also counts as a click.
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        onClick();
                        break;

                    default:
                        break;
                }
                captured = true;
            } else {
                pressed = false;
            }
        }

        return captured;
    }

    private void onClick() {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    OnSwipeListener swipeListener;

    // rejects flings whose velocity runs against the detected swipe direction
    private boolean isSwipeAllowed(float startX, float velocityX, int direction){
        // A fling with startX 550, negative velocityX and direction right is rejected; the same
        // fling with positive velocityX passes.
        boolean edgeGuard=startX<600 && startX>500 && velocityX<0 && direction==OnSwipeListener.Direction.right.ordinal();

        edgeGuard=edgeGuard || (startX<600 && startX>500 && velocityX>0 && direction==OnSwipeListener.Direction.left.ordinal());

        return !(velocityX<0 && direction==OnSwipeListener.Direction.right.ordinal())
        && !(velocityX >0 && direction==OnSwipeListener.Direction.left.ordinal())
        && !edgeGuard;

    }

    @Override
    public boolean onRingFling(final float startX, final float startY, float velocityX, float velocityY, int direction) {
        if (isSwipeEnabled()) {
            // The direction is worked out from the fling start relative to offset, and it must
            // match the direction the ring reported.
            final OnSwipeListener.Direction fromDirection = this.swipeListener.getDirection(startX, startY, offset.x, offset.y);
            if (fromDirection.ordinal()==direction && isSwipeAllowed(startX, velocityX, fromDirection.ordinal())) {
                // Without an action listener the fling is not consumed.
                if (mActionListener != null) {
                    mActionListener.onChildSelected(this);
                    mActionListener.onChildActivated(this);
                    return true;
                }
            }
        }
            return false;
    }

    public Point getOffset() {
        return offset;
    }

    public void setOffset2(Point offset) {
        this.offset = offset;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnable) {
        this.swipeEnabled = swipeEnable;
    }
}
