/*
 * Kinds of ad and promotion that can be suspended; ALL expands to every other value.
 */
package com.evririo.lockscreen.utils.suspendMonetization;

public enum MonetizationAsset {
    ALL,
    NOTIFICATION,
    BANNER,
    INTERSTITIAL,
    NATIVE_AD,
    APP_OF_THE_DAY,
    SLIDING_MENU_PROMOTION,
    GIFT,
    AOL_AD,
    INLINE_NATIVE_AD
    ;

    private static final String TAG = MonetizationAsset.class.getSimpleName();

    public static MonetizationAsset from(final String value) {
        // Matches the exact constant name; an unknown name throws IllegalArgumentException.
        return valueOf(value);
    }
}
