/*
 * Draws a gift as an icon with a caption below it inside the lock screen's child layout, and turns
 * touches on it into clicks or drags. Picasso delivers the icon through the Target callbacks;
 * setIcon then rescales it and asks the owning TreasureBoxLayer to lay out again, while onMeasure
 * sizes the view from the icon and caption. Drawing and touch handling work only while the gift is
 * INACTIVE or ACTIVE. Drag moves go to the drag listener, and setPosition copies each new position
 * into the gift.
 */
package com.evririo.lockscreen.treasurebox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evririo.lockscreen.ui.ClickListener;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.child.IOnDragListener;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GiftView extends BaseChild implements Target {

    private boolean touchDown;
    private boolean dragging;
    private int mLastTouchX;
    private int mLastTouchY;

    private Drawable icon;
    private ClickListener clickListener;

    private Paint mTextPaint;
    private String text;

    private IOnDragListener dragListener;
    
    private TreasureBoxLayer.GiftEntry item;
    
    private TreasureBoxLayer container;

    /**
     * Constructs new GiftView object
     * 
     * @param context context
     * @param id id of gift
     * @param item gift item object
     */
    public GiftView(Context context, int id, TreasureBoxLayer.GiftEntry item) {
        super(context, id);
        this.item = item;
        text = "";
        mTextPaint = new Paint();
        mTextPaint.setColor(Color.GREEN);
        // The size is 14 scaled pixels, so the caption follows the user's font-size setting.
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onMeasure(int right, int bottom) {
        if (icon != null) {
            mWidth = icon.getIntrinsicWidth();
            mHeight = icon.getIntrinsicHeight();
        } else {
            mWidth = mHeight = 0;
        }

        // Height is the icon height plus one line of text, and width is the wider of icon and
        // caption. For example, a 96-pixel icon with a 120-pixel caption measures 120 pixels wide.
        float ascent = Math.abs(mTextPaint.ascent());
        float descent = mTextPaint.descent();
        float txtWidth = text == null ? 0 : mTextPaint.measureText(text);
        mHeight += ascent + descent;
        if (txtWidth > mWidth) {
            mWidth = (int) txtWidth;
        }
    }

    @Override
    public void onLayout() {
        super.onLayout();
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        Gift.State state = item.gift.getState();
        if (state == Gift.State.INACTIVE || state == Gift.State.ACTIVE) {
            if (icon != null) {
                icon.draw(canvas);
            }
            // With Align.CENTER the caption is centred at half the width, and the baseline sits
            // one descent above the bottom so that descenders stay inside mHeight.
            canvas.drawText(text, mWidth / 2, mHeight  - mTextPaint.descent(), mTextPaint);
        }
        
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);

        if (icon != null) {
            icon.setAlpha(mOpacity);
        }
        mTextPaint.setAlpha(opacity);
    }

    @Override
    public boolean onTouch(MotionEvent ev) {

        Gift.State state = item.gift.getState();

        if (state != Gift.State.INACTIVE && state != Gift.State.ACTIVE) {
            return false;
        }

        boolean isDown;
        boolean isMove;
        boolean isUp;

        final int action = ev.getAction();
        isDown = action == MotionEvent.ACTION_DOWN;
        isMove = action == MotionEvent.ACTION_MOVE;
        isUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;

        // A sequence is accepted only when its DOWN lands inside the view; later events are
        // ignored unless such a DOWN set touchDown. UP and CANCEL both end the sequence.
        if (isDown) {
            final int evX = (int) ev.getX();
            final int evY = (int) ev.getY();
            if (contains(evX, evY)) { // we are interested in this touch
                // new touch sequence -- accept it
                touchDown = true;
            } else { // touch is not on this
                return false;
            }
        } else if (!touchDown) {
            // sequence not in progress and it is not started by DOWN
            // -- just ignore it
            return false;
        }

        // something after DOWN is read - process it

        final int evX = (int) ev.getX();
        final int evY = (int) ev.getY();
        if (isUp || isDown) {
            if (isUp) {
                if (dragging) {
                    dragging = false;
                    if (dragListener != null) {
                        dragListener.onDrag(this, IOnDragListener.DragEvent.EndDrag, evX, evY);
                    }
                } else if (clickListener != null) {
                    clickListener.onClick(this);
                }
                touchDown = false;
            }
        } else if (isMove) {
            int deltaX = evX - mLastTouchX;
            int deltaY = evY - mLastTouchY;
            if (!dragging) {
                // Comparing the squared distance with the squared slop avoids a square root. With
                // a slop of 8, a move of (5,6) gives 61, below 64, and stays a press, while (6,6)
                // gives 72 and starts a drag.
                int distanceSquare = deltaX * deltaX + deltaY * deltaY;
                final int touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
                if (distanceSquare > touchSlop * touchSlop) {
                    dragging = true;
                    if (dragListener != null) {
                        dragListener.onDrag(this, IOnDragListener.DragEvent.BeginDrag, evX, evY);
                    }
                } else {
                    // Returning here skips the update of the last touch point, so until the slop
                    // is crossed the deltas keep measuring from the DOWN point.
                    return true;
                }
            }
            // moved beyond the touch slop, so the gift is dragged
            if (dragging) {
                // The new position is the current position plus the motion since the last event.
                // The listener receives this position; the view does not move itself here.
                int newX = deltaX + getX();
                int newY = deltaY + getY();
                if (dragListener != null) {
                    dragListener.onDrag(this, IOnDragListener.DragEvent.Drag, newX, newY);
                }
            }
        }

        mLastTouchX = evX;
        mLastTouchY = evY;

        return true;
    }

    /**
     * Used to determine if x,y are in the GiftView
     * 
     * @param x x position
     * @param y y position
     * @return true if x,y in GiftView
     */
    private boolean contains(int x, int y) {
        // getX and getY are treated as the centre. For x 100 and width 40, the view covers 80 < x
        // < 120, with the bounds excluded.
        boolean containsX = x > getX() - mWidth / 2 && x < getX() + mWidth / 2;
        boolean containsY = y > getY() - mHeight / 2 && y < getY() + mHeight / 2;
        return containsX && containsY;
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // Mirrors the position into the gift, so the position is kept with the gift data and not
        // only in the view.
        item.gift.setPosition(x, y);
    }

    public TreasureBoxLayer.GiftEntry getItem() {
        return item;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (this.icon != null) {

            ((BitmapDrawable)icon).getBitmap().setDensity(DisplayMetrics.DENSITY_XHIGH);
            ((BitmapDrawable)icon).setTargetDensity(this.mContext.getResources().getDisplayMetrics().densityDpi);
            
            this.icon.setAlpha(mOpacity);
        }
        // Laying out at the origin measures the view again with the new icon size. The container,
        // when set, is then asked to place the view again.
        layout(0, 0);
        if (container != null)
            container.requestLayout();
    }

    @Override
    public void setText(CharSequence text) {
        this.text = text.toString();
    }

    public void setDragListener(IOnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setContainer(TreasureBoxLayer treasureBoxLayer) {
        this.container = treasureBoxLayer;
    }
    
    @Override
    public void onBitmapFailed(Drawable drawable) {
        
    }
    
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The density is set before the bitmap is converted, and setIcon sets it again on the
        // drawable's bitmap.
        bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
        
        this.setIcon(BitmapResolver.getInstance().bitmapToDrawable(bitmap));
    }
    
    @Override
    public void onPrepareLoad(Drawable drawable) {
        
    }
}
