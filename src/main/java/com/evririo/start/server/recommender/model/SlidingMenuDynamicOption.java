/*
 * One dynamic sliding-menu entry with an icon URL, a title and an action URL. The action is parsed
 * into a Uri once and cached. isValid accepts an entry only when all three strings are non-empty
 * and the action's scheme is not start-iron-source.
 */
package com.evririo.start.server.recommender.model;

import android.net.Uri;
import android.text.TextUtils;

import com.evririo.lockscreen.utils.KeepClass;

public class SlidingMenuDynamicOption implements KeepClass {

    private String urlIcon;

    private String title;

    private String urlAction;

    public static final String URI_IRON_SOURCE_SCHEMA="start-iron-source";

    /**
     * Transient, so Gson skips it. urlAction has no setter, so the cached Uri cannot go stale.
     */
    private transient Uri urlActionUri;

    public SlidingMenuDynamicOption(String urlIcon, String title, String urlAction) {
        this.urlIcon = urlIcon;
        this.title = title;
        this.urlAction = urlAction;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getUrlAction() {
        if (urlActionUri == null) {
            urlActionUri = Uri.parse(urlAction);
        }
        return urlActionUri;
    }

    public boolean isValid() {
        // The emptiness checks run first, so getUrlAction never parses a null or empty action
        // here.
        boolean result = !TextUtils.isEmpty(title) && !TextUtils.isEmpty(urlAction) && !TextUtils.isEmpty(urlIcon);
        if (result) {
            result = !isTodaysApp();
        }
        return result;
    }

    public boolean isTodaysApp() {
        return SlidingMenuDynamicOption.isTodaysApp(getUrlAction());
    }

    public static boolean isTodaysApp(final Uri uri) {
        // A Uri without a scheme gives null, which never equals the constant.
        return URI_IRON_SOURCE_SCHEMA.equals(uri.getScheme());
    }
}
