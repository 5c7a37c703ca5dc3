/*
 * Enum of font assets, each holding an asset path and a lazily created Typeface. The constant
 * initializers call Application.getInstance(), so the application object must exist before this
 * enum is first used. getInstance creates and caches the Typeface on first use. update swaps the
 * path and drops the cache only when the path differs, so the next getInstance reloads it.
 * newInstance replaces the path and loads at once. updateAll rereads every path from the given
 * context's resources.
 */
package com.evririo.lockscreen.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;

public enum Typefaces {
    WhitneyBold(Application.getInstance().getString(R.string.WhitneyBold)),
    WhitneyBook(Application.getInstance().getString(R.string.WhitneyBook)),
    WhitneyBookItalic(Application.getInstance().getString(R.string.WhitneyBookIt)),
    WhitneyLight(Application.getInstance().getString(R.string.WhitneyLight)),
    WhitneyLightItalic(Application.getInstance().getString(R.string.WhitneyLightIt)),
    WhitneyMedium(Application.getInstance().getString(R.string.WhitneyMedium)),
    WhitneySemibold(Application.getInstance().getString(R.string.WhitneySemibold)),
    ProximaRegular(Application.getInstance().getString(R.string.proxima_regular)),
    helveticaNeueCyrLight(Application.getInstance().getString(R.string.helvetica_neue_cyr_light));

    private String mFontPath;
    /**
     * Null until first requested or after a path change.
     */
    private Typeface typeface = null;

    Typefaces(String fontPath) {
        mFontPath = fontPath;
    }

    /**
     * Get current Typeface instance if created (or create it first)
     * 
     * @param context
     * @return
     */
    public Typeface getInstance(Context context) {
        if (typeface == null) {
            // Loaded once per constant; later calls return the cached object until update or
            // newInstance changes it.
            typeface = Typeface.createFromAsset(context.getAssets(), mFontPath);
        }

        return typeface;
    }

    /**
     * Recreate Typeface instance from a new font path, overriding the old instance
     * 
     * @param context
     * @param themePath the font asset path
     */
    public void newInstance(Context context, String themePath) {
        if (typeface != null) {
            typeface = null;
        }
        mFontPath = themePath;
        // Loads immediately, unlike update, which defers loading to the next getInstance.
        typeface = Typeface.createFromAsset(context.getAssets(), themePath);
    }

    /*Update the font path, dropping the cached typeface if it changed*/
    public void update(String themePath) {
        // Example: with path "a", update("a") keeps the cached Typeface, while update("b") clears
        // it.
        if (!mFontPath.equals(themePath)) {
            mFontPath = themePath;
            typeface = null;
        }
    }

    /**
     * Covers all nine constants, each read from the same resource as its initializer.
     */
    public static void updateAll(Context context){
        WhitneyBold.update(context.getString(R.string.WhitneyBold));
        WhitneySemibold.update(context.getString(R.string.WhitneySemibold));
        WhitneyLightItalic.update(context.getString(R.string.WhitneyLightIt));
        WhitneyLight.update(context.getString(R.string.WhitneyLight));
        WhitneyBook.update(context.getString(R.string.WhitneyBook));
        WhitneyBookItalic.update(context.getString(R.string.WhitneyBookIt));
        WhitneyMedium.update(context.getString(R.string.WhitneyMedium));
        ProximaRegular.update(context.getString(R.string.proxima_regular));
        helveticaNeueCyrLight.update(context.getString(R.string.helvetica_neue_cyr_light));
    }

}
