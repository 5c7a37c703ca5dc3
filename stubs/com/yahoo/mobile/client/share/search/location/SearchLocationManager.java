// Stand-in for the Yahoo Search SDK (not served): the location that local results are sought near.
// The stand-in has no local results, so it asks for no updates.
package com.yahoo.mobile.client.share.search.location;

import android.app.Application;

public class SearchLocationManager {
    private final Application application;

    public SearchLocationManager(Application application) {
        this.application = application;
    }

    public void requestLocationUpdates() {
    }
}
