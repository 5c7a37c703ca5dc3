/*
 * Base element drawn onto a shared canvas, holding a position, pivot, rotation, scale, visibility
 * and nested children. layout walks the children first, then measures itself and centres its
 * drawing offset. draw applies translate, rotate, scale and offset around onDraw and reports
 * whether the child is still animated. A selection change vibrates and notifies the
 * ActionListener. Ring hover shows a hint popup once per entry, and a drag hint stays shown until
 * hintHideAfterDrag. All ring and touch callbacks return false here, which means not handled.
 */
package com.evririo.lockscreen.ui.child;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.evririo.lockscreen.VibrationManager;
import com.evririo.lockscreen.ui.Fadeable;
import com.evririo.lockscreen.ui.RingListener;
import com.evririo.lockscreen.ui.popup.HintPopup;
import com.evririo.lockscreen.ui.touchHandling.TouchListener;

import java.util.ArrayList;

public abstract class BaseChild implements Fadeable, TouchListener, RingListener {

    static final String TAG = BaseChild.class.getSimpleName();

    public static final int FLAG_DISABLE_REMESURING = 1;

    /**
     * Passed to VibrationManager.vibrate on each change to the selected state.
     */
    public static final long VIBRATION_DURATION = 30;

    protected boolean DEBUG = false;

    /**
     * One paint shared by all instances and used only when DEBUG is true; its colour is set again
     * before each debug shape.
     */
    static final Paint mDebugPaint;
    static {
        mDebugPaint = new Paint();
        mDebugPaint.setColor(Color.RED);
        mDebugPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    protected final Context mContext;

    // Main properties
    private int mID = 0;
    protected boolean mVisible = true;
    /**
     * Set on ring entry and cleared on exit, so showHint fires only when the ring first enters.
     */
    protected boolean mUnderRing = false;
    /**
     * mPoint is where the canvas origin is moved before drawing; mPivotPoint is the rotate and
     * scale pivot, relative to mPoint.
     */
    private Point mPoint = new Point();
    private Point mPivotPoint = new Point();
    private CharSequence mDragText;
    //hint
    private CharSequence mHintText;
    private Drawable mHintDrawable;
    /** Is hint view currently shown */
    private boolean mIsHintShow;

    private HintPopup mPopup;

    /**
     * Offset applied after rotation and scale. onLayout sets it to minus half the measured size,
     * so a 100x40 child gets (-50,-20) and is drawn centred on mPoint.
     */
    protected float transX = 0;
    protected float transY = 0;


    // Measured sizes
    protected int mWidth;
    protected int mHeight;

    // Animation override parameters
    private float mRotationAngle = 0;
    protected float mScaleX = 1.0f;
    protected float mScaleY = 1.0f;
    protected int mOpacity = 255;


    private boolean mSelected;
    protected ActionListener mActionListener;
    protected UniqueSelectorObserver mUniqueSelectorObserver = null;

    /**
     * Nested children, visited by layout, findChildById and getChildCount.
     */
    protected ArrayList<BaseChild> mChilds = new ArrayList<BaseChild>(5);

    private Object mTag;

    /**
     * Bit set changed only through setFlags (OR) and clearFlags (AND NOT). For example,
     * setFlags(1) on 0 gives 1, and clearFlags(1) then gives 0. Both return the new value.
     */
    protected int mFlags = 0;

    public int setFlags(int flags) {
        mFlags |= flags;
        return mFlags;
    }

    public int clearFlags(int flags) {
        mFlags &= ~flags;
        return mFlags;
    }

    public static interface ActionListener {
        public void onChildSelected(BaseChild child);
        public void onChildActivated(BaseChild child);
        public void onChildDeselected(BaseChild child);
    }

    public BaseChild(Context context, int id) {
        mContext = context;
        mID = id;
    }

    public abstract void onDraw(Canvas canvas);

    public abstract void onMeasure(int width, int height);

    public abstract boolean isAnimated();

    public void cancel() {
    }

    @SuppressLint("WrongCall")
    public void layout(int width, int height) {
        for (BaseChild child : mChilds) {
            child.layout(width, height);
        }

        onMeasure(width, height);

        onLayout();

    }

    /**
     * Uses integer division, so an odd width of 101 gives an offset of -50.
     */
    public void onLayout() {
        setOffset(-mWidth / 2, -mHeight / 2);
    }

    public final boolean isVisible() {
        return mVisible;
    }

    protected void setOffset(float x, float y) {
        transX = x;
        transY = y;
    }

    public void setOnActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void setUniqueSelectorObserver(UniqueSelectorObserver observer) {
        mUniqueSelectorObserver = observer;
    }

    public void setPosition(int x, int y) {
        mPoint.set(x, y);
    }

    public void setRotation(float angle) {
        mRotationAngle = angle;
    }

    public void setScale(float xScale, float yScale) {
        mScaleX = xScale;
        mScaleY = yScale;
    }

    @Override
    public void setOpacity(int opacity) {
        mOpacity = opacity;
    }

    public int getX() {
        return mPoint.x;
    };

    public int getY() {
        return mPoint.y;
    };

    public int getWidth() {
        return mWidth;
    };

    public int getHeight() {
        return mHeight;
    };

    @SuppressLint("WrongCall")
    public synchronized boolean draw(Canvas canvas) {
        boolean animated = false;

        if (mVisible) {
            canvas.save();

            canvas.translate(mPoint.x, mPoint.y);

            // Rotation and scaling are skipped at their identity values.
            if (mRotationAngle != 0) {
                canvas.rotate(mRotationAngle, mPivotPoint.x, mPivotPoint.y);
            }

            if (mScaleX != 1.0f || mScaleY != 1.0f) {
                canvas.scale(mScaleX, mScaleY, mPivotPoint.x, mPivotPoint.y);
            }

            canvas.translate(transX, transY);

            onDraw(canvas);

            canvas.restore();

            // Debug overlay: a red dot at mPoint and a translucent blue box over the measured
            // bounds.
            if (DEBUG) {
                canvas.save();
                canvas.rotate(mRotationAngle, mPoint.x, mPoint.y);
                canvas.scale(mScaleX, mScaleX, mPoint.x, mPoint.y);

                mDebugPaint.setColor(Color.RED);
                canvas.drawCircle(mPoint.x, mPoint.y, 3, mDebugPaint);

                int left = (int)((float)mPoint.x + transX);
                int top = (int)((float)mPoint.y + transY);

                mDebugPaint.setColor(Color.argb(70, 0, 0, 255));
                canvas.drawRect(left, top, left + mWidth, top + mHeight, mDebugPaint);

                canvas.restore();
            }

            animated = isAnimated();
        }

        return animated;
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Shows the hint only on the change from not-under-ring to under-ring.
     */
    protected void onRingSelected() {
        if (!mUnderRing) {
            showHint();

            mUnderRing = true;

        }
    }

    /**
     * Does nothing when the state is unchanged, so the vibration and the callbacks fire once per
     * change. Only the selecting direction vibrates, and the listener may be null.
     */
    public void setSelected(boolean selected) {

        if (selected != mSelected) {
            mSelected = selected;

            if (mSelected) {
                VibrationManager.getInstance().vibrate(VIBRATION_DURATION);

                if (mActionListener != null) {
                    mActionListener.onChildSelected(this);
                }
            } else {
                if (mActionListener != null) {
                    mActionListener.onChildDeselected(this);
                }
            }
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    @Override
    public boolean onTouch(MotionEvent event) {

        return false;
    }

    /**
     * Draws the same way as draw by default.
     */
    public synchronized void drawDragged(Canvas canvas) {
        draw(canvas);
    }

    public int getId() {
        return mID;
    }

    /**
     * @param id
     * @return child with specified id or null if it wasn't found
     */
    public BaseChild findChildById(int id) {
        if (getId() == id) {
            return this;
        }

        BaseChild result;
        for (BaseChild child : mChilds) {
            result = child.findChildById(id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public void finishAnimation() {
    }

    public Drawable getHintDrawable() {
        return mHintDrawable;
    }

    public void setPopup(HintPopup popup) {
        mPopup = popup;
    }

    /**
     * Needs both a popup and hint text; the drawable may be null. The popup receives 4000 through
     * showFor.
     */
    public void showHint() {
        if (mPopup != null && mHintText != null) {
            mPopup.setInfo(mHintDrawable, mHintText);
            mPopup.showFor(4000);
        }
    }

    /**
     * Only clears the flag, so the next ring entry shows the hint again.
     */
    protected void onRingDeselected() {
        if (mUnderRing) {
            mUnderRing = false;
        }
    }

    public void setHintTextOnDrag(CharSequence text) {
        mDragText = text;
    }

    public void setHint(Drawable drawable, CharSequence text) {
        mHintText = text;
        mHintDrawable = drawable;
    }

    public String getHint() {
        return mHintText == null ? null : mHintText.toString();
    }

    /**
     * mIsHintShow stops repeated drag calls from showing the popup again; hintHideAfterDrag clears
     * it.
     */
    public void showHintOnDrag() {
        if (!mIsHintShow && mPopup != null && mDragText != null) {
            mPopup.setInfo(null, mDragText);
            mIsHintShow = true;
            mPopup.show();
        }
    }

    /**
     * Requires setPopup to have been called first; the popup receives 500 through showFor.
     */
    public void setText(CharSequence text) {
        mPopup.setInfo(null, text);
        mPopup.showFor(500);

    }

    public void hintHideAfterDrag() {
        if (mIsHintShow) {
            mIsHintShow = false;
            mPopup.hide();
        }
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    @Override
    public boolean onRingUp(int x, int y) {
        return false;
    }

    @Override
    public boolean onRingDown(int x, int y) {
        return false;
    }

    @Override
    public boolean onRingMove(int x, int y) {
        return false;
    }

    @Override
    public boolean onRingScroll(float x, float y, float tx, float ty) {
        return false;
    }

    @Override
    public boolean onRingFling(float x, float y, float vx, float vy, int dir) {
        return false;
    }

    /**
     * These coordinates are relative to mPoint, because draw translates to mPoint before rotating
     * or scaling.
     */
    public void setPivot(int x, int y) {
        mPivotPoint.x = x;
        mPivotPoint.y = y;
    }

    public void setId(int id) {
        mID = id;
    }

    /**
     * @return the number of inner children
     */
    public int getChildCount() {
        return mChilds.size();
    }
}
