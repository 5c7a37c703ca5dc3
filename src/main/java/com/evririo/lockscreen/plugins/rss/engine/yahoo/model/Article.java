/*
 * Holds one article's data as plain public fields and exposes the title, summary and icon URL
 * through the notification-details interface. It is serializable, so it can be stored or passed
 * along as a whole.
 */
package com.evririo.lockscreen.plugins.rss.engine.yahoo.model;

import android.view.View;

import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.utils.KeepClass;

import java.io.Serializable;

/**
 * Represents a single yahoo rss article
 */
public class Article implements AbstractNotification.NotificationDetails, KeepClass, Serializable {
    public String link;
    public String publisher;
    public Long published_at;
    public String title;
    public String summary;
    public String uuid;
    public String iconUrl;
    public Image main_image;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return summary;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Hands itself to the builder, so the builder's overload for this type creates and fills the
     * view.
     */
    @Override
    public View bindAndCreateView(TemplateBuilder builder) {
        return builder.bindView(this);
    }
}
