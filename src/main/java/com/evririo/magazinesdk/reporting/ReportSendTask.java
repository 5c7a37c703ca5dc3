package com.evririo.magazinesdk.reporting;

import android.content.Context;
import android.text.TextUtils;

import com.evririo.magazinesdk.MagazineResources;
import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.task.BackgroundTask;
import com.evririo.magazinesdk.utils.HttpClient2;
import com.evririo.magazinesdk.utils.Logger;
import com.evririo.magazinesdk.utils.NotificationImageLoader;

import java.net.HttpRetryException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts all stored events plus user data to the reporting server, then deletes the sent rows on
 * HTTP 200.
 */
public final class ReportSendTask extends BackgroundTask<Boolean> {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
    private Context context;

    public ReportSendTask(Context context) {
        this.context = context;
    }

    @Override
    public final Boolean computeResult() throws Exception {
        // Without an SUID from a prior sync, the task fails with the exception thrown at the end.
        Environment environment = Environment.load(this.context);
        if (environment.hasSuid()) {
            ReportingCache reportingCache = ReportingCache.getInstance(this.context);
            ReportingCache.CachedEvents cachedEvents = reportingCache.snapshot();
            if (TextUtils.isEmpty(cachedEvents.json)) {
                return Boolean.valueOf(true);
            }
            RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, cachedEvents.json);
            Context context = this.context;
            // A reporting URL stored in the customization prefs overrides the bundled resource
            // default.
            String string = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_CUSTOMIZATION_CONFIG_DATA_STORAGE", 0).getString("sdk_reporting_server_url_key", context.getString(MagazineResources.StringRes.mz_sdk_reporting_url));
            Request request = new Request.Builder().url(string).post(requestBody).addHeader("userId", environment.suid).addHeader("publisherId", DeviceInfo.getInstance(this.context).getPublisherId()).addHeader("publisherKey", DeviceInfo.getInstance(this.context).getActivationKey()).addHeader("subPartnerId", DeviceInfo.getInstance(this.context).getSubPublisherId()).build();
            Logger.info("MzSdk:Reporting", "Sending report - " + Arrays.toString(cachedEvents.eventIds));
            Logger.info("MzSdk:Reporting", NotificationImageLoader.describeRequest(request));
            Logger.info("MzSdk:Sync", NotificationImageLoader.describeRequest(request));
            Response response = HttpClient2.getInstance(this.context).newCall(request).execute();
            // Any code other than exactly 200, including other 2xx codes, fails the task; the rows
            // stay for the next attempt.
            if (response.code() != 200) {
                Logger.error("MzSdk:Reporting", "Events wasnt sent, server returned code " + response.code());
                HttpRetryException httpRetryException = new HttpRetryException("Response code from server was unsuccessful", response.code());
                response.body().close();
                throw httpRetryException;
            }
            response.body().close();
            Logger.info("MzSdk:Reporting", "Events sent succesfully, delete them from persistance");
            // firstId stays -1 when the table was empty, so there is nothing to delete.
            boolean noEvents = cachedEvents.firstId < 0;
            if (!noEvents) {
                Logger.info("MzSdk:Reporting", "Delete events in DB from " + cachedEvents.firstId + " to " + cachedEvents.lastId);
                // Deletes only the id range captured by the snapshot. Rows inserted afterwards get
                // higher autoincrement ids and survive.
                Logger.info("MzSdk:Reporting", "Deleted " + reportingCache.dbHelper.getWritableDatabase().delete("events", String.format("%s BETWEEN %s AND %s", new Object[]{"_id", Long.valueOf(cachedEvents.firstId), Long.valueOf(cachedEvents.lastId)}), null) + " rows");
            }
            return Boolean.valueOf(true);
        }
        throw new IllegalStateException("Missing SUID, initial sync haven't done yet");
    }
}
