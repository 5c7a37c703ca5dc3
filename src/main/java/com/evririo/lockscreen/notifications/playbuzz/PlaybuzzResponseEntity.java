/*
 * Represents one Playbuzz item parsed by Gson, whose snake_case field names must match the JSON
 * keys, and adapts it to NotificationDetails for the template builders. The image and click URLs
 * are normalised from protocol-relative form. The click URL also carries the extra parameters that
 * PlaybuzzTask attaches to every entity of a response.
 */
package com.evririo.lockscreen.notifications.playbuzz;

import android.net.Uri;
import android.view.View;

import com.evririo.lockscreen.notifications.AbstractNotification.NotificationDetails;
import com.evririo.lockscreen.notifications.ui.TemplateBuilder;
import com.evririo.lockscreen.utils.KeepClass;

import java.io.Serializable;
import java.util.Map;

public class PlaybuzzResponseEntity implements NotificationDetails, KeepClass, Serializable {
    private String img_medium;
    private String title;
    private String description;
    private String playbuzz_url;
    private Map<String, String> mExtraParams;

    /**
     * Url of the image of medium size.
     */
    public String getImgThumbnailUrl() {
        return fixUrl(img_medium);
    }

    private static String fixUrl(String urlFromServer) {
        return urlFromServer.startsWith("//") ? "http:" + urlFromServer : urlFromServer;
    }

    /**
     * Click url with the extra parameters appended as query parameters
     */
    public String getClickUrl() {
        String rc = fixUrl(playbuzz_url);
        if (mExtraParams != null && mExtraParams.size() > 0) {
            Uri.Builder uriBuilder = Uri.parse(rc).buildUpon();
            // Keys are appended in the map's iteration order, which is insertion order for the
            // LinkedHashMap PlaybuzzLoader builds, and values are encoded; e.g. {a=1, b=""} adds
            // the query "a=1&b=".
            for (String key : mExtraParams.keySet()) {
                uriBuilder.appendQueryParameter(key, mExtraParams.get(key));
            }
            rc = uriBuilder.build().toString();
        }
        return rc;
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
        return getImgThumbnailUrl();
    }

    @Override
    public View bindAndCreateView(TemplateBuilder builder) {
        return builder.bindView(this);
    }

    public Map<String, String> getExtraParams() {
        return mExtraParams;
    }

    public void setExtraParams(Map<String, String> extraParams) {
        mExtraParams = extraParams;
    }
}
