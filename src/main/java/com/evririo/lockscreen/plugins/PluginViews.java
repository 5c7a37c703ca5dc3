package com.evririo.lockscreen.plugins;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImagePlugin;
import com.evririo.lockscreen.ui.sliderPlugin.AnimatedImageView;

/**
 * Utility to create standard views that all plugins need in easy way
 *
 */
public class PluginViews {
    /**
     * Create an image view
     *
     * @param context
     *            - to that the view should belong to
     * @return a view
     */
    public static View createImageView(Context context, int height) {
        AnimatedImageView imageView = new AnimatedImageView(context);
        // A height of 0 means use the slider panel's active child height. With no panel, no
        // minimum height is set.
        if (0 != height) {
            imageView.setMinimumHeight(height);
        } else if (null != LockerActivity.getCurrentSliderPanel()) {
            imageView.setMinimumHeight(LockerActivity.getCurrentSliderPanel().getActiveChildHeight());
        }

        return imageView;
    }

    /**
     * Create a slider child with plugin custom ui
     *
     * @param context
     *            - to that the view should belong to
     * @return a view
     */
    public static AnimatedImagePlugin createSliderChild(final Context context) {
        return new AnimatedImagePlugin(context, true);
    }

    public static View createNoConnectionView(final Context context) {
        // Inflated with no parent, so the caller must add it to a layout.
        View view = LinearLayout.inflate(context, R.layout.loading_data, null);
        TextView connectionView = (TextView) view.findViewById(R.id.default_screen_text);
        connectionView.setText(context.getString(R.string.plugin_no_connection));
        return view;
    }

    public static String getLastUpdateText(Context context, Long lastUpdate) {
        String result;
        // A null or non-positive timestamp counts as no update yet. The text then depends on
        // network permission: a loading message if allowed, a no-connection message if not.
        if (lastUpdate != null && lastUpdate > 0) {
            result = context.getString(R.string.rss_last_update) + " ";
            // Updates from today show only the time. Older ones use flags 0, the default format,
            // which shows the date.
            if(DateUtils.isToday(lastUpdate)) {
                result += DateUtils.formatDateTime(context, lastUpdate,
                        DateUtils.FORMAT_SHOW_TIME);
            }else{
                result += DateUtils.formatDateTime(context, lastUpdate,
                        0);
            }
        } else if(ConnectionStateListener.getInstance().isNetworkAllowed()){
            result = context.getString(R.string.plugin_loading);
        } else{
            result = context.getString(R.string.plugin_no_connection);
        }
        return result;
    }
}
