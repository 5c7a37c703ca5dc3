package com.evririo.lockscreen.plugins.rss.engine.wibbitz;

import android.content.Context;
import android.view.View;

import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.utils.KeepClass;

import java.io.Serializable;

/**
 * One video of the Wibbitz play list (read by Gson).
 */
public class VideoArticle implements AbstractNotification.NotificationDetails, KeepClass, Serializable {
    public String title;
    public String description;
    public String thumbnail;
    public String videoUrl;

    /**
     * The player page of the video.
     */
    public String getVideoUrl(final Context context) {
        return videoUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIconUrl() {
        return thumbnail;
    }

    @Override
    public View bindAndCreateView(final TemplateBuilder builder) {
        return builder.bindView(this);
    }
}
