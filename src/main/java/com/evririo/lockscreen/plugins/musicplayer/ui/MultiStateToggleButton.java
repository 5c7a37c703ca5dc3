/*
 * An image button that shows one drawable per state and cycles through them, with the current
 * state index choosing the image. The images come either from a styled attribute naming a
 * typed-array resource (the two-argument XML constructor) or from an array passed in code. Both
 * paths end in initialize, which records the image count and shows the first image. setState jumps
 * to a given index, and advanceState steps forward, wrapping back to 0 after the last image.
 */
package com.evririo.lockscreen.plugins.musicplayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.evririo.lockscreen.ResourceIds;

/**
 * A custom image button that supports the displaying of multiple states of
 * images.
 */
public class MultiStateToggleButton extends ImageButton {

    /**
     * Number of state images, set in initialize and used as the wrap-around modulus in
     * advanceState.
     */
    private int stateCount;
    private int state = 0;
    private Drawable[] stateImages;

    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadStateImages(context, attrs);
    }

    public MultiStateToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiStateToggleButton(Context context, Drawable[] stateImages) {
        super(context);
        this.stateImages = stateImages;
        initialize();
    }

    private void loadStateImages(Context context, AttributeSet attrs) {

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, ResourceIds.StyleAttrs.MultiStateToggleButton);

        // Index 0 of the styled attributes holds the resource id of a typed array that lists the
        // state drawables; -1 is returned when the attribute is not set.
        int stateImagesId = styledAttrs.getResourceId(0, -1);

        TypedArray stateImagesArr = getResources().obtainTypedArray(stateImagesId);

        int len = stateImagesArr.length();
        stateImages = new Drawable[len];
        for (int i = 0; i < len; i++) {
            // Context.getDrawable exists only from API 21, so older versions go through
            // Resources.getDrawable.
            if (Build.VERSION.SDK_INT >= 21) {
                stateImages[i] = context.getDrawable(stateImagesArr.getResourceId(i, -1));
            } else {
                stateImages[i] = context.getResources().getDrawable(stateImagesArr.getResourceId(i, -1));
            }
        }

        // Hands the typed array back to the framework once every drawable has been resolved.
        stateImagesArr.recycle();

        initialize();
    }

    private void initialize() {
        stateCount = stateImages.length;
        // Requires at least one image; showing index 0 keeps the display in step with the initial
        // state of 0.
        setImageDrawable(stateImages[0]);
    }

    /**
     * No range check is done, so the caller must pass an index from 0 to stateCount - 1.
     */
    public void setState(int state) {
        this.state = state;
        updateImage();
    }

    public void advanceState() {
        state++;
        // Wraps around after the last image; with 3 images the state goes 2, then 3, and the
        // modulus turns it back to 0.
        state %= stateCount;
        updateImage();
    }

    public int getState() {
        return state;
    }

    private void updateImage() {
        setImageDrawable(stateImages[state]);
    }

}
