package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs of a sliding tab layout. It draws a bottom border, a thick indicator under the
 * selected tab (moving with the pager's scroll offset) and a divider between tabs.
 */
public class SlidingTabStrip extends LinearLayout {

    private final int bottomBorderThickness;
    private final int indicatorThickness;
    private final float dividerHeight;
    private final Paint bottomBorderPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final SimpleTabColorizer defaultTabColorizer = new SimpleTabColorizer();

    private SlidingTabLayout.TabColorizer customTabColorizer;
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;
        bottomBorderThickness = (int) (2 * density);
        indicatorThickness = (int) (3 * density);
        dividerHeight = 0.5f;
        bottomBorderPaint.setColor(0x26000000);
        dividerPaint.setStrokeWidth((int) density);
        defaultTabColorizer.setIndicatorColors(0xFF33B5E5);
        defaultTabColorizer.setDividerColors(0x20000000);
    }

    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // The default colorizer is used again.
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    public void setDividerColors(int... colors) {
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * @param position the page the pager shows (or leaves)
     * @param positionOffset how far, 0 to 1, the pager has moved towards the next page
     */
    public void setIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer =
                customTabColorizer != null ? customTabColorizer : defaultTabColorizer;

        if (childCount > 0 && selectedPosition < childCount) {
            final View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                final int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
                final View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

        final int separatorTop = (height - dividerHeightPx) / 2;
        for (int i = 0; i < childCount - 1; i++) {
            final View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx,
                    dividerPaint);
        }
    }

    /**
     * Mixes two colours: a ratio of 1 gives color1, 0 gives color2.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverse = 1f - ratio;
        final float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
        final float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
        final float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Cycles through the given colours, one a position.
     */
    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public int getIndicatorColor(int position) {
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
