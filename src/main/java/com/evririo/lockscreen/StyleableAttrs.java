package com.evririo.lockscreen;

import com.evririo.angrybirdsstart.R;

/** The styleable attribute arrays that the app's custom views read by index. */
public class StyleableAttrs {

    public static final int[] RoundedQuad = R.styleable.RoundedQuad;

    public static class StyleAttrs {
        public static final int[] RoundedQuad = R.styleable.RoundedQuad;
        public static final int[] QuadShape = R.styleable.QuadShape;
    }

    public static class Styleable {
        public static final int[] PageIndicatorView = R.styleable.PageIndicatorView;
        public static final int[] StyledTextView = R.styleable.StyledTextView;
    }
}
