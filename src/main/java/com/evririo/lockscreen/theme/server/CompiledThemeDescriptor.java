/*
 * Holds theme values that are already parsed, so each getter returns a stored field instead of
 * parsing a color string on every call as the base descriptor does. StoredThemeDescriptor.compile
 * builds it and fills empty strings from a fallback style. compile here returns the same object,
 * and isValid always reports true, so the base check for a positive density and font size is not
 * applied to it.
 */
package com.evririo.lockscreen.theme.server;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.theme.ThemeStyle;

/**
 * A static theme descriptor where all values are stored.
 */
public class CompiledThemeDescriptor extends StoredThemeDescriptor {
    private final float fontSize;
    private final int textColor;
    private final int sliderMainColor;
    private final int sliderFontColor;
    private final boolean useBlackIcons;
    /**
     * Source density of the background bitmaps, which ServerTheme passes to loadDensityDrawable
     * when it scales the background.
     */
    private final int originalDensity;
    private final int iconsColor;
    /**
     * Holds -1 when the stored descriptor had no status bar color, because compile substitutes -1
     * there rather than a value from the fallback style.
     */
    private final int statusBarColor;
    private final String widgetsAlignPattern;

    /**
     * Instead of constructor accepts string values is working with numbers and colors, that are already parsed
     */
    public CompiledThemeDescriptor(float fontSize, int textColor, int sliderMainColor, int sliderFontColor,
   boolean useBlackIcons, int originalDensity, int iconsColor, int statusBarColor, String widgetsAlignPattern) {
        this.fontSize = fontSize;
        this.textColor = textColor;
        this.sliderMainColor = sliderMainColor;
        this.sliderFontColor = sliderFontColor;
        this.useBlackIcons = useBlackIcons;
        this.originalDensity = originalDensity;
        this.iconsColor = iconsColor;
        this.statusBarColor = statusBarColor;
        this.widgetsAlignPattern = widgetsAlignPattern;
    }

    @Override
    public float getFontSize() {
        return fontSize;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getSliderMainColor() {
        return sliderMainColor;
    }

    @Override
    public int getSliderFontColor() {
        return sliderFontColor;
    }

    @Override
    public boolean useBlackIcons() {
        return useBlackIcons;
    }

    @Override
    public int getOriginalDensity() {
        return originalDensity;
    }

    @Override
    public boolean isValid() {
        // There is no range check, because the values were parsed when this object was built, so a
        // zero density or font size still reports valid.
        return true;
    }

    @Override
    public StoredThemeDescriptor compile(@NonNull ThemeStyle fallback) {
        // The values are already compiled, so the fallback is ignored and compiling this object
        // again leaves it unchanged.
        return this;
    }

    @Override
    public int getIconsColor() {
        return iconsColor;
    }

    @Override
    public int getStatusBarColor() { return statusBarColor; }

    @Override
    public String getWidgetsAlignPattern() { return widgetsAlignPattern; }

    @Override
    public String toString() {
        return new StringBuilder("[fontSize=").append(fontSize)
                .append(", textColor=").append(textColor)
                .append(", sliderMainColor=").append(sliderMainColor)
                .append(", sliderFontColor=").append(sliderFontColor)
                .append(", useBlackIcons=").append(useBlackIcons)
                .append(", originalDensity=").append(originalDensity)
                .append(", iconsColor=").append(iconsColor)
                .append("]").toString();
    }
}
