package com.evririo.lockscreen.plugins.widgethost;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Widget host that wraps every hosted widget in a LongPressHostView, so hosted widgets report long
 * presses.
 */
public class CustomAppWidgetHost extends AppWidgetHost {

    public CustomAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }
    /*
     * We need to override that method in order to
     * use a customized HostView
     */
    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        return new LongPressHostView(context);
    }
}
