/*
 * Radial layout that can take child 0 off the circle and place it on the vertical line through the
 * center, spreading the rest on the arc. When centerFirst is set, the parent gets one fewer angle
 * slot, countChildren reports one fewer child, and positions shift the index down by offset so the
 * circle children start at the first angle.
 */
package com.evririo.lockscreen.ui.orbit;

import android.content.Context;
import android.graphics.Point;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.child.BaseChild;

public class CenteredRadialTransformer extends RadialTransformer {

    private boolean centerFirst;
    private int offset;

    public CenteredRadialTransformer(int x, int y, float startRotation, float endRotation, int count,
                                     Context context, boolean centerFirst) {
        super(x, y, startRotation, endRotation, centerFirst ? count - 1 : count, context);
        this.centerFirst = centerFirst;
        this.offset = centerFirst ? 1 : 0;
    }

    @Override
    protected int countChildren(ChildContainer root) {
        return super.countChildren(root) - offset;
    }

    @Override
    public void transformChild(int index, BaseChild child, float progress) {
        // Stagger uses the unshifted index, so child 0 still takes the first stagger slot.
        float stepProgress = getStaggeredProgress(progress, index);
        if (stepProgress <= 0) {
            child.setOpacity(0);
        }
        // The first child is placed below the center instead of on the circle
        if (index == 0 && centerFirst) {
            int posX = centerX;
            int posY = getFirstChildY(stepProgress);
            child.setPosition(posX, posY);
            return;
        }
        index = index - offset;
        float newRadius = scaleRadius(stepProgress);
        Point point = getPointOnCircle(newRadius, index);

        child.setPosition(point.x, point.y);
    }

    private int getFirstChildY(float stepProgress) {
        float ratio = 0.6f;
        // Big screens push the first child further out, to 0.7 of the scaled radius instead of
        // 0.6; with a radius of 300 at full progress that is 210 px against 180 px.
        if (mContext.getResources().getBoolean(R.bool.is_big_screen)) {
            ratio = 0.7f;
        }
        return (int) (centerY + scaleRadius(stepProgress) * ratio);
    }

    @Override
    public Point getPosition(int index, BaseChild child, float progress) {
        float stepProgress = getStaggeredProgress(progress, index);
        if (index == 0 && centerFirst) {
            return new Point(centerX, getFirstChildY(stepProgress));
        }
        index = index - offset;
        // The parent recomputes both stagger and angle from this shifted index.
        return super.getPosition(index, child, progress);
    }
}
