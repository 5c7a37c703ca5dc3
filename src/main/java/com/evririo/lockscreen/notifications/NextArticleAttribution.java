/*
 * Supplies an article attribution's logo, by URL or resource id, and its click action.
 */
package com.evririo.lockscreen.notifications;

import android.view.View;

public interface NextArticleAttribution {

    String getLogoUrl();

    int getLogoResId();

    View.OnClickListener getClickListener();

}
