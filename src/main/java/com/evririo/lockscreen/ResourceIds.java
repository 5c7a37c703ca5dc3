package com.evririo.lockscreen;

import com.evririo.angrybirdsstart.R;

/** The styleable attribute arrays of the music player's views. */
public class ResourceIds {

    public static class StyleAttrs {
        public static final int[] MultiStateToggleButton = R.styleable.MultiStateToggleButton;
    }
}
