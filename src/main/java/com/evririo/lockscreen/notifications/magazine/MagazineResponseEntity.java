/*
 * Holds one magazine notification entry (image URL, action URI, title, description) that
 * MagazineTask fills with Gson from JSON keys matching the field names. It exposes the entry as
 * NotificationDetails so a TemplateBuilder can render it, with the image URL doubling as the icon
 * URL.
 */
package com.evririo.lockscreen.notifications.magazine;

import android.os.Parcel;
import android.view.View;

import com.evririo.lockscreen.notifications.AbstractNotification.NotificationDetails;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;

import java.io.Serializable;

public class MagazineResponseEntity implements NotificationDetails, Serializable {

    private String imgUrl;
    private String actionUri;
    private String title;
    private String description;

    /**
     * Reads the four strings in field order, so whatever writes the parcel must write them in that
     * same order.
     */
    private MagazineResponseEntity(Parcel source) {
        imgUrl = source.readString();
        actionUri = source.readString();
        title = source.readString();
        description = source.readString();
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public String getActionUri() {
        return actionUri;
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
        return getImageUrl();
    }

    @Override
    public View bindAndCreateView(TemplateBuilder builder) {
        // Double dispatch: the builder's bindView(NotificationDetails) overload renders this entry
        // and keeps the view.
        return builder.bindView(this);
    }

}
