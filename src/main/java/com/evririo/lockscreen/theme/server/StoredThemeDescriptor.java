package com.evririo.lockscreen.theme.server;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;

import java.util.Arrays;

/**
 * Raw theme values as stored. Colors stay strings and are parsed by each getter; compile turns
 * them into a CompiledThemeDescriptor with fallbacks.
 */
public class StoredThemeDescriptor implements KeepClass {
    /** An invalid/incompatible theme instance */
    protected static final StoredThemeDescriptor INVALID = new StoredThemeDescriptor() {
        // compile returns this shared instance when a color string fails to parse.
        @Override
        public boolean isValid() {
            return false;
        }
    };

    private float clockFontSize;
    private String textColor;
    private String sliderMainColor;
    private String sliderTextColor;
    private boolean useBlackSliderIcons;
    private int originalDpi;
    private String iconsColor;
    private String statusBarColor;
    private String widgetAlignPattern;

    /**
     * Returns a floating point value with clock's font size
     */
    public float getFontSize() {
        return clockFontSize;
    }

    /**
     * Returns text color that can be used on the background
     */
    public int getTextColor() {
        // Color.parseColor throws IllegalArgumentException on an unknown color string. Use compile
        // to get style fallbacks for missing colors.
        return Color.parseColor(textColor);
    }

    /**
     * Returns color of the slider
     */
    public int getSliderMainColor() {
        return Color.parseColor(sliderMainColor);
    }

    /**
     * Returns color of the text on the slider where Black is 0xff000000
     */
    public int getSliderFontColor() {
        return Color.parseColor(sliderTextColor);
    }

    /**
     * True if black slider icons should be used (of instead white ones)
     */
    public boolean useBlackIcons() {
        return useBlackSliderIcons;
    }

    @Override
    public String toString() {
        return new StringBuilder("[originalDpi=").append(originalDpi)
                .append(", clockFontSize=").append(clockFontSize)
                .append(", textColor=").append(textColor)
                .append(", sliderMainColor=").append(sliderMainColor)
                .append(", sliderTextColor=").append(sliderTextColor)
                .append(", useBlackSliderIcons=").append(useBlackSliderIcons)
                .append(", iconsColor=").append(iconsColor)
                .append("]").toString();
    }

    /**
     * Returns a density value that this theme expects as a source
     */
    public int getOriginalDensity() {
        return originalDpi;
    }

    /**
     * Tells if the descriptor is valid
     */
    public boolean isValid() {
        // Boxing both into Number lets one loop check the int and the float. intValue truncates,
        // so originalDpi=320 with clockFontSize=0.9 is invalid.
        for (Number value : Arrays.asList(originalDpi, clockFontSize)) {
            if (value.intValue() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compiles a static descriptor used for actual theme representation
     * @param style a theme style to be used as a fallback if default value is not
     *              present
     */
    public StoredThemeDescriptor compile(@NonNull ThemeStyle style) {
        try {
            // A null or empty string takes the style's value. A non-empty malformed string throws,
            // and the whole descriptor becomes INVALID.
            int compiledTextColor = TextUtils.isEmpty(textColor)? style.getTextColor() : Color.parseColor(textColor);
            int compiledFontColor = TextUtils.isEmpty(sliderTextColor)? style.getSliderFontColor() : Color.parseColor(sliderTextColor);
            int compiledSliderColor = TextUtils.isEmpty(sliderMainColor)? style.getSliderMainColor(): Color.parseColor(sliderMainColor);
            int compiledIconsColor = TextUtils.isEmpty(iconsColor)? style.getIconsColor() : Color.parseColor(iconsColor);
            // There is no style fallback here. An empty value gives -1, the same int as opaque
            // white 0xFFFFFFFF.
            int compiledStatusBarColor = TextUtils.isEmpty(statusBarColor)? -1 : Color.parseColor(statusBarColor);
            // A missing pattern falls back to the style's preview text, not to null.
            String compiledWidgetAlignPattern = TextUtils.isEmpty(widgetAlignPattern)? style.getWidgetPattern() : widgetAlignPattern;
            return new CompiledThemeDescriptor(clockFontSize, compiledTextColor, compiledSliderColor, compiledFontColor, useBlackSliderIcons, originalDpi, compiledIconsColor, compiledStatusBarColor, compiledWidgetAlignPattern);
        } catch (IllegalArgumentException e) {
            Logger.w(StoredThemeDescriptor.class.getSimpleName(), "invalid color: descriptor=" + this, e);
            return INVALID;
        }
    }

    /**
     * Return color used to tint system icons
     */
    public int getIconsColor() {
        return Color.parseColor(iconsColor);
    }

    /**
     * Returns the color for the status bar; -1 by default
     */
    public int getStatusBarColor() {
        // Always -1, whatever statusBarColor holds. Only the compiled descriptor returns the
        // parsed value.
        return -1;
    }

    /**
     * Returns the widgets alignment pattern
     */
    public String getWidgetsAlignPattern() {
        return widgetAlignPattern;
    }
}
