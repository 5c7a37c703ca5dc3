// Stand-in for the Yahoo Search SDK (not served): holds the settings and the app's external plugin
// (the implementations.Factory that the app ships, found by its name as the SDK finds it).
package com.yahoo.mobile.client.share.search.settings;

import android.content.Context;

import com.yahoo.mobile.client.share.search.interfaces.IFactory;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoader;

public final class SearchSettingsManager {
    private static final String FACTORY_CLASS =
            "com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.Factory";
    private static final SearchSettingsManager INSTANCE = new SearchSettingsManager();

    SearchSDKSettings settings;
    private IFactory factory;

    public static SearchSettingsManager getInstance() {
        return INSTANCE;
    }

    /** The app's plugin, or null when the app ships none. */
    public synchronized IFactory getFactory() {
        if (factory == null) {
            try {
                factory = (IFactory) Class.forName(FACTORY_CLASS).newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
        }
        return factory;
    }

    public IImageLoader getImageLoader(Context context) {
        IFactory plugin = getFactory();
        return plugin == null ? null : plugin.getImageLoader(context.getApplicationContext());
    }

    public void requestLocationUpdates() {
        if (settings != null && settings.locationManager != null) {
            settings.locationManager.requestLocationUpdates();
        }
    }
}
