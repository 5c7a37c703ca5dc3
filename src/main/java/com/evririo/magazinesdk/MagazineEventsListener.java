package com.evririo.magazinesdk;

import com.evririo.magazinesdk.utils.KeepClass;

/**
 * Events of the magazine page, handed to the host.
 */
public interface MagazineEventsListener extends KeepClass {
    /**
     * @return true when the host consumed the click
     */
    boolean onArticleClicked(String url);

    void onContentDisplayed();

    void onInitFeedsLoaded();
}
