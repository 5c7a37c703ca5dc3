/*
 * Fills the quadrilateral from QuadShape with a solid color and rounds its corners. The vertices
 * are pulled inward by the inset, and the path is then filled and stroked with round joins at
 * twice the inset width, so the stroke brings the edges back out to the view bounds with rounded
 * corners. The inset is read in dp and turned into pixels. The color comes from XML or defaults to
 * opaque black.
 */
package com.evririo.lockscreen.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.evririo.lockscreen.StyleableAttrs;

/**
 * The class that can draw a customizable shape, framed by four vertices
 *
 */
public class RoundedQuad extends QuadShape {
    // round join in pixels
    private int inset = 0;
    private int mColor = 0;
    private float density;
    private Paint fillPaint;

    public RoundedQuad(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        // Without attributes the inset stays 0, which gives a sharp-cornered black shape.
        mColor = 0xff000000;
        initPaint();
    }

    public RoundedQuad(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // QuadShape's constructor already dispatched to this class's init, but the field
        // initializers ran after it and reset inset and mColor. This second call leaves the XML
        // values in place.
        init(context, attrs);
    }

    public RoundedQuad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public RoundedQuad(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context,  attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.StyleAttrs.RoundedQuad);
        // The inset is given in dp; 4 at density 2 gives 8 pixels.
        inset = (int)(styledAttributes.getInt(0, 0) * density);
        mColor = styledAttributes.getInt(1, 0xff000000);
        styledAttributes.recycle();
        initPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        // The view's own drawing comes first, so the shape is painted over the background.
        super.draw(canvas);
        Path mShapePath = buildPath(canvas);
        canvas.drawPath(mShapePath, fillPaint);
    }

    private void initPaint() {
        fillPaint = new Paint();
        fillPaint.setColor(mColor);
        fillPaint.setAntiAlias(true);
        // Half of the stroke reaches outward by the inset, which restores the full extent while
        // the round join gives corners of radius inset.
        fillPaint.setStrokeWidth(2 * inset);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private Path buildPath(Canvas canvas) {
        // The vertices map into a box shrunk by the inset on each side. With a width of 200 and an
        // inset of 8 the box is 184 wide, so topRightX 1 lands at 192, and the stroke reaches 200.
        int height = getHeight() - 2 * inset;
        int width = getWidth() - 2 * inset;

        Path tmpPath = new Path();
        tmpPath.moveTo(inset + topLeftX * width, inset + topLeftY * height);
        tmpPath.lineTo(inset + topRightX * width, inset + topRightY * height);
        tmpPath.lineTo(inset + bottomRightX * width, inset + bottomRightY * height);
        tmpPath.lineTo(inset + bottomLeftX * width, inset + bottomLeftY * height);
        tmpPath.close();

        return tmpPath;
    }

}
