/*
 * Checked text view that reads an integer attribute from the StyledTextView styleable and sets one
 * of seven Whitney typefaces, loaded through Typefaces.getInstance.
 */
package com.evririo.lockscreen.settings.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.evririo.lockscreen.StyleableAttrs;
import com.evririo.lockscreen.utils.Typefaces;

public class StyledTextView extends CheckedTextView {

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typefaces fontType;

        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs,
                StyleableAttrs.Styleable.StyledTextView, 0, 0);
        final int typefaceType;
        try {
            // Reads index 0 of the styleable, defaulting to 0 (Medium) when the attribute is
            // missing. The finally block recycles the TypedArray even if the read throws.
            typefaceType  = styledAttributes.getInteger(0, 0);
        } finally {
            styledAttributes.recycle();
        }
        // The typeface is set only outside edit mode, so the layout editor preview keeps the
        // default font.
        if (!isInEditMode()) {
            switch (typefaceType) {
                case 0:
                    fontType = Typefaces.WhitneyMedium;
                    break;
                case 1:
                    fontType = Typefaces.WhitneyBook;
                    break;
                case 2:
                    fontType = Typefaces.WhitneyLight;
                    break;
                case 3:
                    fontType = Typefaces.WhitneyBold;
                    break;
                case 4:
                    fontType = Typefaces.WhitneySemibold;
                    break;
                case 5:
                    fontType = Typefaces.WhitneyBookItalic;
                    break;
                case 6:
                    fontType = Typefaces.WhitneyLightItalic;
                    break;
                // Values outside 0–6 get Medium, the same as 0.
                default:
                    fontType = Typefaces.WhitneyMedium;
            }
            Typeface typeface = fontType.getInstance(context);
            setTypeface(typeface);
        }
    }
}
