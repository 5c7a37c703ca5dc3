/*
 * Sends impression events for recommendation widgets to the viewability logger URL held by
 * SdkConfig. handleRecommendations saves the enabled flag and threshold from each response in
 * shared preferences, keeps an initial event per widget and URL, sends it, and wakes any
 * registered text view. When a ViewabilityTextView has been visible long enough, reportRecsShown
 * looks up the same key, turns the stored event into a reported one and sends it once per request
 * id. The two maps and the reported-id list live on the single instance and grow for its lifetime.
 */
package com.fentario.OBSDK.viewability;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.Entities.OBResponseRequest;
import com.fentario.OBSDK.HttpClient.HttpClientHolder;
import com.fentario.OBSDK.config.SdkConfig;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewabilityService {

    private static ViewabilityService instance = null;

    /**
     * Widget id and URL fill the two placeholders, so the same widget on different pages gets its
     * own data and view entry.
     */
    private final String widgetKeyFormat = "VIEWABLITY_KEY_WIDGET_ID_%s_AND_URL_%s";
    private final String prefsName = "VIEWABLITY_SHARED_PREFS";
    private final String enabledPrefKey = "VIEWABLITY_ENABLED_PREFS_KEY";
    private final String thresholdPrefKey = "VIEWABLITY_THRESHOLD_PREFS_KEY";
    /**
     * Event type sent when recommendations arrive; the reported type below replaces it once the
     * view has been visible long enough.
     */
    private final String initialEventType = "0";
    private final String reportedEventType = "3";
    /**
     * Weak references let a detached view be garbage collected, even though this singleton keeps
     * the map entry.
     */
    private final HashMap<String, WeakReference<ViewabilityTextView>> viewsByKey = new HashMap<>();
    private final HashMap<String, ViewabilityData> dataByKey = new HashMap<>();
    /**
     * Request ids already reported; checked before every reported event so each request is
     * reported at most once.
     */
    private final ArrayList<String> reportedRequestIds = new ArrayList<>();

    private ViewabilityService() {}

    public static ViewabilityService getInstance() {
        if(instance == null) {
            instance = new ViewabilityService();
        }
        return instance;
    }

    /**
     * stores the viewability settings of the response and, if viewability is enabled,
     * sends the initial viewability data for the response's widget
     *
     */
    public void handleRecommendations(OBRecommendationsResponse obRecommendationsResponse, long createdAtMs, Context context) {

        // Settings are saved before the enabled check, so the current response's flag decides
        // whether its data is kept and sent.
        saveSettings(obRecommendationsResponse, context);
        if (isViewabilityEnabled(context)) {
            String widgetId = obRecommendationsResponse.getObRequest().getWidgetId();
            String url = obRecommendationsResponse.getObRequest().getUrl();
            ViewabilityData viewabilityData = createViewabilityData(obRecommendationsResponse.getRequest(), createdAtMs);
            String widgetKey = String.format(widgetKeyFormat, widgetId, url);
            // A later response for the same widget and URL replaces the earlier data, so a report
            // always uses the newest request.
            dataByKey.put(widgetKey, viewabilityData);
            sendViewabilityData(viewabilityData, context);
            // The view may have registered before this data existed; restarting its timer lets it
            // report now that data is available.
            if (viewsByKey.get(widgetKey) != null && viewsByKey.get(widgetKey).get() != null) {
                viewsByKey.get(widgetKey).get().ensureTimerRunning();
            }
        }
    }


    /**
     * Synchronized because it is called from each view's timer thread, and the duplicate check and
     * the add to reportedRequestIds must not interleave.
     */
    public synchronized void reportRecsShown(ViewabilityTextView viewabilityTextView, Context context) {
        if (!isViewabilityEnabled(context)) {
            Log.i("OBSDK", "ViewabilityService - reportRecsShownForOBTextView is called while Viewability is disabled");
            return;
        }

        if (viewabilityTextView.getWidgetId() == null) {
            Log.e("OBSDK", "ViewabilityService - reportRecsShownForOBTextView with (widgetId == null) - make sure to register OBTextView with ExampleRecs");
            return;
        }

        String widgetKey = String.format(widgetKeyFormat, viewabilityTextView.getWidgetId(), viewabilityTextView.getUrl());
        // The view is registered even when no data exists yet, so handleRecommendations can
        // restart its timer later.
        viewsByKey.put(widgetKey, new WeakReference<>(viewabilityTextView));

        ViewabilityData viewabilityData = dataByKey.get(widgetKey);
        if (viewabilityData != null) {
            if (reportedRequestIds.contains(viewabilityData.requestId)) {
                Log.e("OBSDK", "reportRecsShownForOBTextView() - trying to report again for the same reqId: " + viewabilityData.requestId);
                return;
            }

            // Whole seconds by integer division: elapsedMs 1,800,999 gives 1800, which is not over
            // 1800 (30 × 60), so it is still sent; 1,801,000 gives 1801 and is dropped.
            long elapsedMs = System.currentTimeMillis() - viewabilityData.createdAtMs;
            long elapsedSeconds = elapsedMs / 1000;
            long thirtyMin = 60 * 30;
            if (elapsedSeconds > thirtyMin) {
                Log.e("OBSDK", "reportRecsShownForOBTextView with data older than 30 minutes. " + elapsedSeconds);
                return;
            }

            // The stored object is changed in place, so its elapsed time and event type now
            // reflect the report.
            viewabilityData.elapsedMs = Long.toString(elapsedMs);
            viewabilityData.eventType = reportedEventType;
            // The id is recorded before the request is sent, so a failed send is not retried.
            reportedRequestIds.add(viewabilityData.requestId);
            sendViewabilityData(viewabilityData, context);
        } else {
            Log.e("OBSDK", "reportRecsShownForOBTextView - No ViewabilityData for key: " + widgetKey);
        }
    }

    public boolean isViewabilityEnabled(Context context) {
        // Defaults to true while no response has saved a flag.
        return context.getApplicationContext().getSharedPreferences(this.prefsName, 0).getBoolean(this.enabledPrefKey, true);
    }

    public int getViewabilityThreshold(Context context) {
        // Defaults to 1000 ms until a response saves a threshold.
        return context.getApplicationContext().getSharedPreferences(this.prefsName, 0).getInt(this.thresholdPrefKey, 1000);
    }

    /**
     * Fire and forget: the GET is queued on the shared client and a failure or non-success code is
     * only logged.
     */
    private void sendViewabilityData(ViewabilityData viewabilityData, Context context) {
        HttpClientHolder clientHolder = HttpClientHolder.getInstance(context);

        String urlToSend = buildViewabilityUrl(viewabilityData);
        Request getRequest = new Request.Builder()
                .url(urlToSend)
                .build();
        Call call = clientHolder.newCall(getRequest);
        Callback responseCallback = new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Log.e("OBSDK", "Erorr in sendViewabilityDataToServer: " + e.getLocalizedMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("OBSDK", "Erorr in sendViewabilityDataToServer Unexpexted response code: " + response.code());
                }
            }
        };
        call.enqueue(responseCallback);
    }

    private String buildViewabilityUrl(ViewabilityData viewabilityData) {
        String urlParams = "";
        // HashMap order is not defined, so parameter order in the query can vary; keys and values
        // are joined as they are, and a null value is written as the text "null".
        for (Map.Entry<String, String> entry : viewabilityData.toMap().entrySet()) {
            urlParams = urlParams + entry.getKey() + "=" + entry.getValue() + "&";
        }
        // toMap always yields entries, so urlParams ends with "&" and the substring drops only
        // that last character.
        String urlToSend = SdkConfig.getInstance().getViewabilityUrl() + "?" + urlParams.substring(0, urlParams.length() - 1);
        return urlToSend;
    }

    private void saveSettings(OBRecommendationsResponse recommendationsResponse, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean(this.enabledPrefKey, recommendationsResponse.getSettings().isViewabilityEnabled());
        editor.putInt(this.thresholdPrefKey, recommendationsResponse.getSettings().viewabilityThreshold());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isViewabilityEnabled right after sees the new value.
        editor.apply();
    }

    private ViewabilityData createViewabilityData(OBResponseRequest responseRequest, long createdAtMs) {
            ViewabilityData viewabilityData = new ViewabilityData();
        String obsdkVersion = SdkConfig.getVersion();

        // "major.minor.patch" becomes a six digit widget version
        String[] splittedSdkVersion = obsdkVersion.split("[.]");
        String widgetVersion = "";
        // A version with other than three parts leaves the widget version empty.
        if (splittedSdkVersion.length == 3) {
            // For example, "2.1.1" becomes "020101".
            widgetVersion = String.format("%1$02d%2$02d%3$02d", Integer.parseInt(splittedSdkVersion[0]), Integer.parseInt(splittedSdkVersion[1]), Integer.parseInt(splittedSdkVersion[2]));
        }

        viewabilityData.publisherId = responseRequest.getPublisherId();
        viewabilityData.sourceId = responseRequest.getSourceId();
        viewabilityData.widgetId = responseRequest.getWidgetId();
        viewabilityData.widgetVersion = widgetVersion;
        viewabilityData.requestId = responseRequest.getReqId();
        viewabilityData.eventType = initialEventType;
        viewabilityData.idx = responseRequest.getIdx();
        viewabilityData.pageviewId = responseRequest.getPageviewId();
        viewabilityData.organicRecs = responseRequest.getOrganicRec();
        viewabilityData.paidRecs = responseRequest.getPaidRec();
        // Time from createdAtMs to now when the initial event is built, cast to int before
        // formatting.
        viewabilityData.elapsedMs = Integer.toString((int) (System.currentTimeMillis() - createdAtMs));
        // Kept so reportRecsShown can measure the age of the data against its 30-minute limit.
        viewabilityData.createdAtMs = createdAtMs;
        return viewabilityData;
    }

    private class ViewabilityData {
        String publisherId;
        String sourceId;
        String widgetId;
        String widgetVersion;
        String requestId;
        String eventType;
        String pageviewId;
        String organicRecs;
        String paidRecs;
        String elapsedMs;
        long createdAtMs;
        String idx;

        public ViewabilityData() {
        }

        /**
         * Short query parameter names for each field, as sent to the viewability logger.
         */
        private Map<String, String> toMap() {
            Map<String, String> params = new HashMap<>();

            params.put("pid", publisherId);
            params.put("sid", sourceId);
            params.put("wId", widgetId);
            params.put("wRV", widgetVersion);
            params.put("rId",  requestId);
            params.put("eT", eventType);
            params.put("idx", idx);
            params.put("pvId", pageviewId);
            params.put("org", organicRecs);
            params.put("pad", paidRecs);
            params.put("tm", elapsedMs);

            return params;
        }
    }

}
