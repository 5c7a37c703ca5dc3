/*
 * Applies a typeface from the given Typefaces, resolved with the application context, to the paint
 * for both measuring and drawing, optionally with a fixed text size. Bold or italic that the
 * paint's old typeface had but the new one lacks is emulated with fake bold and skew.
 */
package com.evririo.lockscreen.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import com.evririo.lockscreen.Application;

/**
 * CustomTypefaceSpan allows to set custom font on Typeface in scope of SpannableText.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    /**
     * -1 keeps the paint's size. Only a positive value is applied.
     */
    private float mTextSize = -1;

    private final Typefaces typefaces;

    public CustomTypefaceSpan(final String target, final Typefaces typefaces) {
        super(target);
        this.typefaces = typefaces;
    }

    public CustomTypefaceSpan(final String target, final float testSize, final Typefaces typefaces) {
        this(target, typefaces);
        mTextSize = testSize;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typefaces.getInstance(Application.getInstance()), mTextSize);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typefaces.getInstance(Application.getInstance()), mTextSize);
    }

    private static void applyTypeface(Paint paint, Typeface tf, float textSize) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the style bits the old typeface had that the new one lacks. For example, an
        // old BOLD_ITALIC (3) with a new ITALIC (2) gives 3 & ~2 = 1, so only fake bold is
        // applied.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A skew of -0.25 shears the glyphs to imitate italic.
            paint.setTextSkewX(-0.25f);
        }
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }

        paint.setTypeface(tf);
    }
}
