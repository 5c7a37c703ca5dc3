package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.orbit.TimedValueAnimator;

/**
 * The lock ring at the bottom of the lock screen. Pressing it opens the shortcut icons around it;
 * its position (x and y are its centre) anchors the icons, the slider's trash can and the overlay
 * images.
 */
public class LockerRing extends BaseChild {

    public static final int DEFAULT_MODE = 0;

    /**
     * How the ring is held: not touched, pressed, or dragged away from its place.
     */
    public enum LockerState {
        DEFAULT, TOUCHED, MOVED
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TimedValueAnimator moveAnimator = new TimedValueAnimator(300);
    private boolean ringEnabled = true;
    private int refreshMode = -1;
    private int targetX;
    private int targetY;

    public LockerRing(Context context) {
        super(context, R.id.widget_unlock_ring);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        applyThemeColor();
    }

    private void applyThemeColor() {
        final int color = Application.getInstance().getThemeManager().getCurrentTheme().getIconsColor();
        ringPaint.setColor(color);
        knobPaint.setColor(color);
    }

    /**
     * The ring is a third of the screen's shorter side across, its centre one diameter above the
     * bottom edge (one diameter left of the right edge in landscape).
     */
    @Override
    public void onMeasure(int width, int height) {
        final int size = Math.min(width, height) / 3;
        mWidth = size;
        mHeight = size;
        if (width <= height) {
            setPosition(width / 2, height - size);
        } else {
            setPosition(width - size, height / 2);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (refreshMode != -1) {
            refreshMode = -1;
            applyThemeColor();
        }
        if (!ringEnabled) {
            return;
        }
        final float radius = mWidth / 2f - ringPaint.getStrokeWidth();
        canvas.drawCircle(mWidth / 2f, mHeight / 2f, radius, ringPaint);
        if (moveAnimator.isRunning()) {
            // A knob runs from the centre to the point the ring is sent to.
            final float progress = moveAnimator.getCurrentValue();
            final float x = mWidth / 2f + (targetX - getX()) * progress;
            final float y = mHeight / 2f + (targetY - getY()) * progress;
            canvas.drawCircle(x, y, mWidth / 10f, knobPaint);
        }
    }

    @Override
    public boolean isAnimated() {
        return moveAnimator.isRunning();
    }

    /**
     * @return whether the point lies on the ring (within its circle)
     */
    public boolean contains(float x, float y) {
        final float dx = x - getX();
        final float dy = y - getY();
        return ringEnabled && mVisible && dx * dx + dy * dy <= (mWidth / 2f) * (mWidth / 2f);
    }

    public int getRingX() {
        return getX() - mWidth / 2;
    }

    public int getRingY() {
        return getY() - mHeight / 2;
    }

    public int getRingTop() {
        return getRingY();
    }

    /**
     * While disabled (the slider's trash can stands on it) the ring is neither drawn nor pressed.
     */
    public void setRingEnabled(boolean enabled) {
        ringEnabled = enabled;
    }

    /**
     * Sends the ring's knob to the point, e.g. to the icon that a swipe chose.
     */
    public void animateTo(int x, int y) {
        targetX = x;
        targetY = y;
        moveAnimator.stop();
        moveAnimator.setRange(0f, 1f);
        moveAnimator.start();
    }

    /**
     * The ring takes up the theme again on its next frame.
     */
    public void scheduleRefresh(int mode) {
        refreshMode = mode;
    }
}
