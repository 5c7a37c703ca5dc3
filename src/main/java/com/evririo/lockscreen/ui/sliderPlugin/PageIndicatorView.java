/*
 * Draws a horizontal row of flat bars, one per page, with the selected page's bar in its own
 * color. Bar size, spacing and both colors come from XML attributes. onMeasure sizes the view for
 * three bars when the parent leaves the size open, and onLayout stores the padded bounds and calls
 * updateDotRect, which narrows the bars if they would not fit. setPageCount and setSelectedPage
 * only change state that onDraw reads.
 */
package com.evririo.lockscreen.ui.sliderPlugin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evririo.lockscreen.StyleableAttrs;

public class PageIndicatorView extends View {

    /**
     * Color of unselected bars; stays 0, which is transparent, unless an attribute supplies one.
     */
    private int mColor;
    private Paint mPaint = new Paint();
    private Rect mBounds = new Rect();
    private int selectedPage;
    private int pageCount;
    private int selectedColor;
    private int dotWidth;
    private int dotHeight;
    private int dotSpacing;
    private Rect dotRect = new Rect();

    public PageIndicatorView(final Context context) {
        super(context);
        init();
    }

    public PageIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
        readAttributes(attrs);
    }

    public PageIndicatorView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        readAttributes(attrs);
    }

    /**
     * Defaults are 18 by 3 density-independent pixels, so at density 3 they are 54 by 9 px. Only
     * width and height have fallbacks; spacing and colors default to 0. The Context-only
     * constructor skips this method, which leaves every size at 0.
     */
    private void readAttributes(final AttributeSet attrs) {
        final float densityDpi = getResources().getDisplayMetrics().density;
        float dotWidth = 18* densityDpi;
        float dotHeight = 3 * densityDpi;
        if (attrs != null) {
            final Resources.Theme theme = getContext().getTheme();
            TypedArray attributes = theme.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.PageIndicatorView, 0, 0);
            try {
                this.dotWidth = (int) attributes.getDimension(0, dotWidth);
                this.dotHeight = (int) attributes.getDimension(1, dotHeight);
                mColor = attributes.getColor(3, 0);
                selectedColor = attributes.getColor(4, 0);
                dotSpacing = (int) attributes.getDimension(2, 0);
            } finally {
                attributes.recycle();
            }
        } else {
            this.dotWidth = (int) dotWidth;
            this.dotHeight = (int) dotHeight;
        }
    }

    private void init() {

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredWidthSpec = widthMeasureSpec;
        int measuredHeightSpec = heightMeasureSpec;

        // Only an unspecified mode is replaced, and the natural width always assumes three bars,
        // whatever pageCount is. For 54 px bars and 6 px spacing that is 174 px plus horizontal
        // padding.
        if (wMode == MeasureSpec.UNSPECIFIED) {
            int width = dotWidth * 3 + (dotSpacing*2) + getPaddingLeft() + getPaddingRight();
            measuredWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        if (hMode == MeasureSpec.UNSPECIFIED) {
            int height = dotHeight + getPaddingTop() + getPaddingBottom();
            measuredHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(measuredWidthSpec, measuredHeightSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        int w = right - left;
        int h = bottom - top;

        if (w > 0 && h > 0) {
            // Bounds and bar size are recomputed only when the layout has changed and has a
            // nonzero area.
            if (changed) {
                mBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                updateDotRect();
            }
        }
    }

    public void updateDotRect() {
        int width = dotWidth;
        int totalIndicatorsWidth = pageCount *(dotWidth) + (((pageCount -1) * dotSpacing));
        // When full-width bars would overflow, each shrinks to share the space left after the
        // gaps. For 4 pages, 54 px bars, 6 px spacing and 200 px of bounds, 234 exceeds 200, so
        // the width becomes (200 - 18) / 4 = 45.
        if (totalIndicatorsWidth > mBounds.width()) {
            width = (mBounds.width() - ((pageCount -1) * dotSpacing)) / pageCount;
        }
        dotRect.set(0, 0, width, dotHeight);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        int leftX = getPaddingLeft();
        for (int i= 0; i < pageCount; i++) {
            canvas.save();
            // dotRect stays anchored at 0,0, so translating the canvas positions each bar; save
            // and restore undo the shift before the next bar.
            canvas.translate(leftX, 0.f);
            if (i == selectedPage) {
                mPaint.setColor(selectedColor);
            } else {
                mPaint.setColor(mColor);
            }
            canvas.drawRect(dotRect, mPaint);
            canvas.restore();
            leftX += dotRect.width() + dotSpacing;
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(final int pageCount) {
        // Bar width is recomputed only when the count changes.
        boolean updateDots = pageCount != this.pageCount;
        this.pageCount = pageCount;
        if (updateDots) {
            updateDotRect();
        }
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(final int selectedPage) {
        // Read on the next onDraw to choose which bar gets selectedColor.
        this.selectedPage = selectedPage;
    }
}
