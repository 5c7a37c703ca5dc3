/*
 * Holds the four corners of a quadrilateral as fractions of the view's width and height, for
 * subclasses to draw. The defaults form the full unit square. Constructors that get XML attributes
 * call init to read percentages, while the context-only constructor keeps the defaults. Subclasses
 * override init to read their own attributes after calling the base version.
 */
package com.evririo.lockscreen.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.evririo.lockscreen.StyleableAttrs;

/**
 * The base class that can be used to create a shape framed by four vertices
 *
 */
public class QuadShape extends View {
    // coordinates of the vertices; init() stores them as fractions of the view size
    protected float topLeftX = 0f,
                    topLeftY = 0f,
                    topRightX = 1f,
                    topRightY = 0f,
                    bottomRightX = 1f,
                    bottomRightY = 1f,
                    bottomLeftX = 0f,
                    bottomLeftY = 1f;

    /**
     * No attributes are available, so init is skipped and the unit-square defaults stay.
     */
    public QuadShape(Context context) {
        super(context);
    }

    public QuadShape(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public QuadShape(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(21)
    public QuadShape(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    /**
     * Method that obtains attributes, defined in xml. Can be overridden to parse further attributes in derived classes
     * @param context
     * @param attrs
     */
    protected void init(Context context, AttributeSet attrs) {
        // Indices 0 to 7 are the x and y of top-left, top-right, bottom-right and bottom-left.
        // Values are percentages, so 50 becomes 0.5. The defaults of 0 and 100 reproduce the full
        // rectangle.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.StyleAttrs.QuadShape);
        topLeftX = styledAttributes.getFloat(0, 0) * 0.01f;
        topLeftY = styledAttributes.getFloat(1, 0) * 0.01f;
        topRightX = styledAttributes.getFloat(2, 100) * 0.01f;
        topRightY = styledAttributes.getFloat(3, 0) * 0.01f;
        bottomRightX = styledAttributes.getFloat(4, 100) * 0.01f;
        bottomRightY = styledAttributes.getFloat(5, 100) * 0.01f;
        bottomLeftX = styledAttributes.getFloat(6, 0) * 0.01f;
        bottomLeftY = styledAttributes.getFloat(7, 100) * 0.01f;
        // The TypedArray is recycled once all eight values have been read.
        styledAttributes.recycle();
    }

    public float getTopLeftX() {
        return topLeftX;
    }

    public float getTopLeftY() {
        return topLeftY;
    }

    public float getTopRighX() {
        return topRightX;
    }

    public float getTopRighY() {
        return topRightY;
    }

    public float getBottomRightX() {
        return bottomRightX;
    }

    public float getBottomRightY() {
        return bottomRightY;
    }

    public float getBottomLeftX() {
        return bottomLeftX;
    }

    public float getBottomLeftY() {
        return bottomLeftY;
    }
}
