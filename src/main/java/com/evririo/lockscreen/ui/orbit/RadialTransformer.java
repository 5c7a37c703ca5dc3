/*
 * Positions children on a circular arc around a center, moving each between the center and the
 * full radius as progress changes, staggered by index. prepareLayout must run first: it fixes the
 * radius from orientation and size, the angle step and the start angle, which transformChild and
 * getPosition then turn into points. Subclasses reuse the center fields, the countChildren and
 * setRadius hooks and the circle helpers.
 */
package com.evririo.lockscreen.ui.orbit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.animation.Interpolator;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.ElasticInterpolator;
import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * Places children in circle segment centered at the given point<br/>
 * Children are distributed along a circle in equal angle steps:
 * <br/>totalRotation = endValue - startValue
 * <br/>childStep = totalRotation / (count - 1)
 * <br/>childAngle = startAngle + childStep * index
 * <br/>When fewer children than count are present, they are centered within the segment.
 */
public class RadialTransformer extends LayoutTransformer {
    protected int centerX;
    protected int centerY;
    private int radius;
    private float startValue;
    private float endValue;
    private float angleStep;
    private int count;

    private float startAngle;
    // The interpolator to manipulate root container animation
    private StaggerCalculator staggerCalculator = new StaggerCalculator(new ElasticInterpolator(), false);
    private float scale = 1f;
    protected Context mContext = null;


    /**
     * Leaves every field unset; a subclass using it must call initialize before prepareLayout.
     */
    public RadialTransformer() {
        super(null);
    }

    public RadialTransformer(int centerX, int centerY, float startRotation, float endRotation, int count, Context context) {
        super(null);
        initialize(centerX, centerY, startRotation, endRotation, count, context);
    }

    protected void initialize(int centerX, int centerY, float startRotation, float endRotation, int count,
            Context context) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startValue = startRotation;
        this.endValue = endRotation;
        this.count = count;
        this.mContext = context;
    }

    @Override
    public void prepareLayout(ChildContainer root, int width, int height) {
        super.prepareLayout(root, width, height);

        int childCount = countChildren(root);
        // With no children, the radius and angles from any earlier call are kept.
        if (childCount <= 0) return;

        this.childCount = childCount;

        boolean isBigScreen = mContext.getResources().getBoolean(R.bool.is_big_screen);

        if (mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            radius = (int) (height * 0.35f);
        } else {
            radius = (int) (width * 0.35f);
        }

        if(isBigScreen) {
            // The compound assignment truncates back to int: a portrait width of 1080 gives 378,
            // then 264 on a big screen.
            radius *= 0.7;
        }

        if (count > 1) {
            // count is the number of angle slots; 5 slots over 0 to 180 degrees are 45 degrees
            // apart.
            angleStep = (endValue - startValue) / (count - 1);
        } else {
            angleStep = (endValue - startValue);
        }
        if (this.childCount != count) {
            // Fewer children than slots are centered: 3 children in that 5-slot range start at 45
            // and sit at 45, 90 and 135.
            startAngle = startValue + ((endValue - startValue) - (angleStep * (this.childCount - 1))) / 2;
        } else {
            startAngle = startValue;
        }
    }

    protected void setRadius(int radius) {
        this.radius = radius;
    }

    protected int countChildren(ChildContainer root) {
        return root.getChildCount();
    }

    @Override
    public void transformChild(int index, BaseChild child, float progress) {
        float stepProgress = getStaggeredProgress(progress, index);
        if (stepProgress <= 0) {
            child.setOpacity(0);
        }
        float newRadius = scaleRadius(stepProgress);
        Point point = getPointOnCircle(newRadius, index);
        child.setPosition(point.x, point.y);
    }

    @Override
    public Point getPosition(int index, BaseChild child, float progress) {
        float stepProgress = getStaggeredProgress(progress, index);
        float newRadius = scaleRadius(stepProgress);
        Point point = getPointOnCircle(newRadius, index);
        return point;
    }

    protected Point getPointOnCircle(float newRadius, int index) {
        // Angles are in degrees; since screen y grows downward, 90 degrees puts the point directly
        // below the center.
        double i = Math.toRadians(startAngle + angleStep * index);
        int posX = (int) (centerX + newRadius * (float) Math.cos(i));
        int posY = (int) (centerY + newRadius * (float) Math.sin(i));
        Point point = new Point(posX, posY);
        return point;
    }

    protected float scaleRadius(float stepProgress) {
        // Values above 1 return the plain radius without scale; 0 collapses the child onto the
        // center.
        return stepProgress > 1 ?
                radius :
                radius * stepProgress * scale;
    }

    /**
     * Transform current time progress to required local animation progress
     */
    protected float getStaggeredProgress(float progress, int index) {
        // Progress 0 maps to global 1, where every child reaches 1 before interpolation, and
        // progress 1 collapses them. With 3 children and global 0.5, index 0 gets 0.3 and index 2
        // gets 0.7.
        final float v = (1f - progress) / 1f;
        return staggerCalculator.getProgress(index, childCount, v);
    }


    public void setInterpolator(Interpolator interpolator) {
        staggerCalculator.setInterpolator(interpolator);
    }

}
