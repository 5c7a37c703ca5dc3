/*
 * Shows a header screen for a plugin slider. In carousel view it puts the plugin title on a
 * coloured band; in any other view type it hides the text. It changes nothing if the parent's
 * contentView has no header text view.
 */
package com.evririo.lockscreen.plugins.rss;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.sliderPlugin.SliderPluginChild;

/**
 * A header screen showing the plugin title in carousel view.
 */
public class RssHeaderPlugin extends SliderPluginChild {

    public RssHeaderPlugin(Context context, String pluginTitle,
            LockerActivity.PluginViewType viewType) {
        // contentView is read right after the parent constructor returns.
        super(context, true);
        configureHeader(context, pluginTitle, viewType);
    }

    private void configureHeader(Context context, String title, LockerActivity.PluginViewType viewType) {
        TextView textView = (TextView) contentView.findViewById(R.id.default_screen_header_text);
        if (textView != null) {
            if (LockerActivity.PluginViewType.Carousel == viewType) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(title);
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.rss_appetizer_bkg));
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }
}
