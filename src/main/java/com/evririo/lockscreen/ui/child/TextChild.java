/*
 * A non-animated child that draws one line of text with its own Paint, sized from the text's
 * measured bounds plus padding. onMeasure must run after the text, size or typeface change,
 * because onDraw uses the bounds it cached.
 */
package com.evririo.lockscreen.ui.child;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.evririo.lockscreen.Application;

public class TextChild extends BaseChild {

    private final Rect mTextBounds;
    private String mText;
    private final Paint mTextPaint;
    private final Rect padding;

    public TextChild(final Context context, final int textId) {
        super(context, textId);
        mTextBounds = new Rect();
        mText = "";
        mTextPaint = new Paint();

        // 16 scaled by screen density; for example, density 2 gives 32 pixels.
        mTextPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
        mTextPaint.setColor(Application.getInstance().getThemeManager().getCurrentTheme().getTextColor());
        mTextPaint.setAntiAlias(true);

        padding = new Rect();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    public void setPadding(final int left, final int top, final int right, final int bottom) {
        padding.set(left, top, right, bottom);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);

        // Example: text bounds 40 pixels wide with padding 4 on the left and 6 on the right give
        // mWidth 50.
        mWidth = mTextBounds.width() + padding.left + padding.right;
        mHeight = mTextBounds.height() + padding.top + padding.bottom;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // Text bounds are relative to the baseline, so top is negative; with top -12 and
        // padding.top 3 the baseline lands at y 15, putting the glyph box's top-left at the
        // padding corner.
        canvas.drawText(mText, 0, mText.length(), -mTextBounds.left + padding.left, -mTextBounds.top + padding.top, mTextPaint);
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void setOpacity(final int opacity) {
        super.setOpacity(opacity);
        // Paint alpha takes values from 0 to 255.
        mTextPaint.setAlpha(opacity);
    }

    public void setTypeface(final Typeface typeface) {
        mTextPaint.setTypeface(typeface);
    }

    public void setTextSize(final float textSize) {
        mTextPaint.setTextSize(textSize);
    }

    @Override
    public void setText(CharSequence text) {
        // text must not be null; only its string form is kept.
        mText = text.toString();
    }
}
