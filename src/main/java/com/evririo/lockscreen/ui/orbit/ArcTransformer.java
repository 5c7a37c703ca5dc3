package com.evririo.lockscreen.ui.orbit;

import android.content.Context;
import android.content.res.Configuration;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.ui.ChildContainer;
import com.evririo.lockscreen.ui.ElasticInterpolator;
import com.evririo.lockscreen.ui.child.BaseChild;

/**
 * Arc transformer places children starting from the start angle at each children step which will be
 * totalRotation = endAngle - startAngle
 *
 */
public class ArcTransformer extends LayoutTransformer {

    private int pivotX;
    private int pivotY;
    private float startValue;
    private float endValue;
    private float widthRatio;
    private float heightScale;
    private float heightRatio;
    private int count;

    private int centerX;
    private int centerY;

    private float startAngle;
    private float angleStep;
    private int radius;
    // The interpolator to manipulate root container animation
    private StaggerCalculator staggerCalculator = new StaggerCalculator(new ElasticInterpolator(), false);

    private Context mContext;

    /**
     * @param pivotX X of animation pivot point in px, when child is in initial position
     * @param pivotY Y of animation pivot point in px, when child is in initial position
     * @param startRotation start rotation angle in degrees
     * @param endRotation end rotation angle in degrees
     * @param radiusWidthRatio width ratio of the child
     * @param radiusHeightScale factor applied with radiusHeightStartRatio to the first child's height to offset the arc center
     * @param radiusHeightStartRatio ratio of the first child's height used to offset the arc center
     * @param count number of the elements the angle range is divided for
     */
    public ArcTransformer(int pivotX, int pivotY, float startRotation, float endRotation, float radiusWidthRatio,
            float radiusHeightScale,
            float radiusHeightStartRatio, int count, Context context) {
        super(null);

        this.pivotX = pivotX;
        this.pivotY = pivotY;

        this.startValue = startRotation;
        this.endValue = endRotation;

        this.widthRatio = radiusWidthRatio;

        this.heightScale = radiusHeightScale;
        this.heightRatio = radiusHeightStartRatio;

        this.count = count;

        this.mContext = context;
    }

    @Override
    public void prepareLayout(ChildContainer root, int width, int height) {
        super.prepareLayout(root, width, height);

        childCount = root.getChildCount();
        // An empty root leaves the previous state and never reaches getChild(0).
        if (childCount <= 0) return;


        // Same slot and centering rule as RadialTransformer: count slots, with fewer children
        // centered in the range.
        if (count > 1) {
            angleStep = (endValue - startValue) / (count - 1);
        } else {
            angleStep = (endValue - startValue);
        }
        if (childCount != count) {
            startAngle = startValue + ((endValue - startValue) - (angleStep * (childCount - 1))) / 2;
        } else {
            startAngle = startValue;
        }
        if (mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses 38% of the width. Landscape uses 0.38 × 1.5 = 57% of the height; for
            // example, height 720 gives 410.
            radius = (int) (width * 0.38f);
        } else {
            radius = (int) (height * 0.38f * 1.5);
        }
        BaseChild child = root.getChild(0);
        // The resource must hold an integer string, or parseInt throws NumberFormatException.
        int leftShift = Integer.parseInt(
                mContext.getResources().getString(R.string.contacts_icons_x_coordinate_correction));
        int childHeight = child.getHeight();
        // Offsets the arc center from the parent child's position by childHeight × ratio × scale
        // on both axes, with x moved left by leftShift. Example: height 100, ratio 0.5, scale 2
        // gives 100 on each axis.
        int arcCenterX = (int) (childHeight * heightRatio * heightScale) - leftShift;
        int arcCenterY = (int) (childHeight * heightRatio * heightScale);

        centerX = arcCenterX + root.getParentChild().getX();
        centerY = arcCenterY + root.getParentChild().getY();
    }

    @Override
    public void transformChild(int index, BaseChild child, float progress) {
        float stepProgress;
        // At progress 0 or below, children sit exactly on the arc, without stagger or interpolator
        // overshoot.
        if (progress <= 0) {
            stepProgress = 1;
        }
        else {
            stepProgress = getStaggeredProgress(progress, index);
        }

        double i = Math.toRadians(startAngle + angleStep * index);
        int x = (int) (centerX + radius * (float) Math.cos(i));
        int y = (int) (centerY + radius * (float) Math.sin(i));

        // Moves each child from the pivot (stepProgress 0) to its arc point (1). Child 0's
        // vertical travel is stretched by 1.2, so it lands 20% further along y.
        int shiftedX = (int) (pivotX + (x - pivotX) * stepProgress);
        int shiftedY = (int) (pivotY + (y - pivotY) * stepProgress * ((index == 0) ? 1.2f : 1f));

        child.setPosition(shiftedX, shiftedY);
    }

    /**
     * Transform current time progress to required local animation progress
     */
    private float getStaggeredProgress(float progress, int index) {
        final float v = (1f - progress) / 1f;
        return staggerCalculator.getProgress(index, childCount, v);
    }

}
