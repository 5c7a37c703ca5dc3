package com.evririo.lockscreen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Extend the TextView to handle dynamic ellipsizing: the text is ellipsized to the width of the
 * view each time it is drawn.
 */
public class EllipsizedTextView extends TextView {

    /**
     * Only the three-argument constructor is declared, and XML inflation calls the two-argument
     * one, so this view must be created in code.
     */
    public EllipsizedTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // MARQUEE scrolls the text instead of truncating it, so it is skipped along with the
        // no-ellipsize case.
        final TextUtils.TruncateAt ellipsize = this.getEllipsize();

        // Check if this is a truncated view and if so, adjust the text accordingly
        if (ellipsize != null && ellipsize != TextUtils.TruncateAt.MARQUEE) {
            final CharSequence text = this.getText();

            // Ellipsize after the getting the width of the view (when it has been calculated) and
            // after the text is finally known (when it has been set).
            final CharSequence ellipsized = TextUtils.ellipsize(text, this.getPaint(), this.getWidth(), ellipsize);
            // Only update if different or else this will trigger an infinite chain:
            // calculate size -> onDraw -> ellipsize -> setText -> invalidate -> calculate size ...
            if (!text.equals(ellipsized)) {
                // This replaces the view's text, so if the view later grows wider, the characters
                // already cut off are not restored.
                setText(ellipsized);
            }
        }

        // Draw the Text View using the just set text.
        super.onDraw(canvas);
    }

}
