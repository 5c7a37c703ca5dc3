package com.evririo.lockscreen.notifications.vserv;

import android.view.View;

import com.evririo.lockscreen.notifications.AbstractNotification.NotificationDetails;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;

import java.io.Serializable;

/**
 * A VServ notification as the source URL sends it (read by Gson).
 */
public class VServNotificationEntity implements NotificationDetails, Serializable {
    private String title;
    private String description;
    private String iconUrl;
    private String clickUrl;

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
        return iconUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public View bindAndCreateView(final TemplateBuilder builder) {
        return builder.bindView(this);
    }
}
