package com.evririo.lockscreen.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling into one of four directions, from the angle between its start and end points.
 * The ring's fling callbacks carry the same direction as its ordinal.
 */
public abstract class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        up, down, left, right;

        /**
         * @param angle degrees counter-clockwise from the positive x axis, 0 to 360
         */
        public static Direction fromAngle(double angle) {
            if (angle >= 45 && angle < 135) {
                return up;
            } else if (angle >= 135 && angle < 225) {
                return left;
            } else if (angle >= 225 && angle < 315) {
                return down;
            }
            return right;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        return onSwipe(getDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY()));
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }

    /**
     * Direction from (x1, y1) to (x2, y2) in screen coordinates (y grows downwards).
     */
    public Direction getDirection(float x1, float y1, float x2, float y2) {
        double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        if (angle < 0) {
            angle += 360;
        }
        return Direction.fromAngle(angle);
    }
}
