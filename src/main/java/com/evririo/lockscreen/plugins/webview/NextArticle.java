/*
 * Gson-mapped model of one next-article entry, exposed through the BaseNotification getters. Each
 * @SerializedName ties a field to a JSON key such as imgUrl or actionUri, and Gson fills the
 * fields directly without setters.
 */
package com.evririo.lockscreen.plugins.webview;

import com.evririo.lockscreen.notifications.BaseNotification;
import com.evririo.lockscreen.notifications.NotificationDAO;
import com.google.gson.annotations.SerializedName;

public class NextArticle extends BaseNotification {
    @SerializedName("imgUrl")
    private String mIconUrl;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("actionUri")
    private String mActionUri;

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    /**
     * The action URI doubles as the entry's source id.
     */
    @Override
    public String getSourceId() {
        return mActionUri;
    }

    /**
     * Every instance reports the same next-article tracking prefix.
     */
    @Override
    public String getTrackingPrefix() {
        return NotificationDAO.Source.NEXT_ARTICLE.getValue();
    }
}
