// Stand-in for the Yahoo Search SDK (not served): where the SDK reports its events.
package com.yahoo.mobile.client.share.search.interfaces;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface IInstrument {
    void logEvent(String event, long spaceId, boolean isUserEvent, Map<String, Object> params);

    void logDurationEvent(String event, long duration, Map<String, String> params);

    String getApplicationSpaceId();

    void activityOnResume(Context context);

    void activityOnPause(Context context);

    void activityOnStart(Activity activity);

    void activityOnStop(Activity activity);
}
