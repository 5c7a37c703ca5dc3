/*
 * Holds the display data for a plugin's enriched information: image, text, styling, link and a
 * loading flag. The constructor copies every value once from an EnrichedDrawerData, so later
 * changes to that source are not seen. The getters add two fallbacks. getText chooses between the
 * raw text and a string resource, and getTextSize replaces a zero size with a default.
 */
package com.evririo.lockscreen.plugins;

import android.content.Context;

import com.evririo.start.server.recommender.model.EnrichedDrawerData;

public class EnrichedInformation {
    private String imageUrl;

    private int imageResource;

    private String textStyle;

    private String[] styledWordsInText;

    private String textColor;

    private float textSize;
    private String textLink;

    private boolean loadingIndicatorEnabled;

    /**
     * When true, getText returns the raw text even if a resource id is present.
     */
    private boolean fromServer;

    private String text;

    /**
     * An id of 0 means there is no resource, and getText then falls back to the raw text.
     */
    private int textResId;

    /**
     * With a null source every field keeps its Java default (null, 0, 0f, false). getText and
     * getTextSize handle those defaults.
     */
    public EnrichedInformation(EnrichedDrawerData enrichedDrawerData) {
        if (enrichedDrawerData != null) {
            imageUrl = enrichedDrawerData.getStarterEnrichedUrlImage();
            imageResource = enrichedDrawerData.getStarterEnrichedImageResource();
            textStyle = enrichedDrawerData.getStarterEnrichedTextStyle();
            styledWordsInText = enrichedDrawerData.getStarterEnrichedTextStyledWordInText();
            textColor = enrichedDrawerData.getStarterEnrichedTextColor();
            textSize = enrichedDrawerData.getStarterEnrichedTextSize();
            textLink = enrichedDrawerData.getStarterEnrichedTextLink();
            loadingIndicatorEnabled = enrichedDrawerData.isStarterLoadingIndicatorEnabled();
            fromServer = enrichedDrawerData.isFromServer();
            text = enrichedDrawerData.getStarterEnrichedText();
            textResId = enrichedDrawerData.getStarterEnrichedTextResId();
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResource() {
        return imageResource;
    }

    public String getText(Context context) {
        // Server data returns the raw text, otherwise the text resource is looked up. With a null
        // source, textResId is 0, so the raw text (null) is returned instead of looking up id 0.
        return isFromServer() || textResId == 0 ?
                text :
                context.getResources().getString(textResId);
    }

    private boolean isFromServer() {
        return fromServer;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public String[] getStyledWordsInText() {
        return styledWordsInText;
    }

    public String getTextColor() {
        return textColor;
    }

    /**
     * A size of 0, including the one left by a null source, falls back to 14. For example, 0 gives
     * 14 and 18 gives 18.
     */
    public float getTextSize() {
        return textSize == 0 ? 14 : textSize;
    }

    public String getTextLink() {
        return textLink;
    }

    public boolean isLoadingIndicatorEnabled() {
        return loadingIndicatorEnabled;
    }
}
