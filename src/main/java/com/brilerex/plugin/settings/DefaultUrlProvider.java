package com.brilerex.plugin.settings;

import android.net.Uri;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;

/**
 * The page the in-app browser opens when it is given none: the in_app_browser_default_url setting,
 * told which app version asks for it.
 */
public final class DefaultUrlProvider {

    private DefaultUrlProvider() {
    }

    public static String getDefaultUrl(String source) {
        return Uri.parse(Application.getInstance().getString(R.string.in_app_browser_default_url)).buildUpon()
                .appendQueryParameter("source", source).build().toString();
    }
}
