package com.evririo.magazinesdk.reporting;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evririo.magazinesdk.Magazine;
import com.evririo.magazinesdk.MagazineResources;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.storage.LocationReporting;
import com.evririo.magazinesdk.storage.ShortcutPrefs;
import com.evririo.magazinesdk.utils.Logger;
import com.evririo.magazinesdk.utils.NotificationImageLoader;
import com.evririo.silentupgrade.agent.IUpgradeWatcher;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide singleton owning the reporting cache. Events are JSON objects queued in memory,
 * then flushed to SQLite.
 */
public final class ReportingManager {
    private static ReportingManager instance;
    /**
     * Pattern gives ISO-8601 with a numeric zone offset such as +0000; the US locale keeps the
     * digits ASCII.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private Context appContext;
    private ReportingCache cache;
    private IUpgradeWatcher upgradeWatcher;

    /**
     * Every event carries its name, creation time, SDK version and sub-publisher id. put() adds a
     * string property or replaces an existing one.
     */
    public static final class EventBuilder {
        private Context context;
        private JsonObject payload;

        private EventBuilder(Context context, String eventName) {
            this.context = context;
            this.payload = new JsonObject();
            this.payload.addProperty("event", eventName);
            this.payload.addProperty("event_time", ReportingManager.formatTimestamp(System.currentTimeMillis()));
            this.payload.addProperty("client_version", Magazine.getVersion());
            this.payload.addProperty("sub_publisher_id", DeviceInfo.getInstance(context).getSubPublisherId());
        }

        public final EventBuilder put(String key, String value) {
            this.payload.addProperty(key, value);
            return this;
        }

        /**
         * Callable from any thread; the event reaches the database only when the delayed flush
         * runs.
         */
        public final void send() {
            String event = this.payload.toString();
            ReportingCache reportingCache = ReportingManager.getInstance(this.context).cache;
            synchronized (reportingCache.pendingEvents) {
                reportingCache.pendingEvents.add(event);
            }
            // Debounce flushing of pending events to the database
            reportingCache.handler.removeMessages(1);
            // Each new event restarts the 5000 ms timer, so events arriving less than 5 s apart
            // keep postponing the flush.
            reportingCache.handler.sendEmptyMessageDelayed(1, 5000);
            Logger.info("MzSdk:Reporting", "New event was processed: " + event);
        }

        @Override
        public final int hashCode() {
            return this.payload.hashCode();
        }

        @Override
        public final String toString() {
            return this.payload.toString();
        }
    }

    private ReportingManager(Context context) {
        // The application context is kept because this singleton outlives any activity.
        this.appContext = context.getApplicationContext();
        this.cache = ReportingCache.getInstance(this.appContext);
        // The watcher is optional. Without the SilentUpgrade library on the classpath the field
        // stays null, and getUpgradeWatcher() returns null.
        try {
            this.upgradeWatcher = new SilentUpgradeWatcher(this.appContext);
        } catch (NoClassDefFoundError e) {
            Log.w("SilentUpgrade", "SilentUpgrade library not found");
        }
    }

    private static synchronized ReportingManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportingManager(context);
        }
        return instance;
    }

    /**
     * null input and encoding failures both yield "", so callers can concatenate without checks.
     */
    private static String urlEncode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error("MzSdk:Reporting", "Problem encoding uri: " + str + " " + e.getMessage());
            return "";
        }
    }

    /**
     * Keeps at most the first 100 characters of toString() and then URL-encodes them. A
     * 250-character description becomes 100 characters before percent-escaping, which can make it
     * longer again.
     */
    public static String formatException(Exception exception) {
        String description = exception.toString();
        return " _ " + urlEncode(description.substring(0, Math.min(100, description.length())));
    }

    public static String formatTimestamp(long millis) {
        return timestampFormat.format(new Date(millis));
    }

    public static EventBuilder startEvent(Context context, String eventName) {
        return new EventBuilder(context, eventName);
    }

    /**
     * Builds the userData event that snapshot() appends to every report; it returns the JSON
     * instead of queueing it.
     */
    static String buildUserData(Context context) {
        EventBuilder startEvent = startEvent(context, "userData");
        startEvent.put("device_name", Build.MANUFACTURER);
        startEvent.put("device_model", Build.MODEL);
        startEvent.put("locale", Resources.getSystem().getConfiguration().locale.toString());
        startEvent.put("device_os", Build.VERSION.RELEASE);
        AdvertisingIdClient.Info advertisingIdInfo = DeviceInfo.getInstance(context).fetchAdvertisingIdInfo();
        // An empty ad id is omitted entirely rather than sent as an empty string.
        String id = advertisingIdInfo != null ? advertisingIdInfo.getId() : "";
        if (!TextUtils.isEmpty(id)) {
            startEvent.put("aid", id);
        }
        // null means the ad-tracking state is unknown, so "oof" is left out.
        Boolean adTrackingLimited = DeviceInfo.getInstance(context).getAdTrackingLimited();
        if (adTrackingLimited != null) {
            startEvent.put("oof", adTrackingLimited.toString());
        }
        // Cell and location fields are added only when both the host and the SDK allow location
        // reporting, and each empty value is skipped.
        if (ShortcutPrefs.isLocParamsReportingAllowedByHost(context) && LocationReporting.isLocationReportingAllowed(context)) {
            Map<DeviceInfo.CellInfoKey, String> carrierInfo = DeviceInfo.getInstance(context).getCarrierInfo();
            String str = carrierInfo.get(DeviceInfo.CellInfoKey.HOME_MCC);
            if (!TextUtils.isEmpty(str)) {
                startEvent.put("home_mcc", str);
            }
            str = carrierInfo.get(DeviceInfo.CellInfoKey.HOME_MNC);
            if (!TextUtils.isEmpty(str)) {
                startEvent.put("home_mnc", str);
            }
            str = carrierInfo.get(DeviceInfo.CellInfoKey.SERVING_MCC);
            if (!TextUtils.isEmpty(str)) {
                startEvent.put("serve_mcc", str);
            }
            str = carrierInfo.get(DeviceInfo.CellInfoKey.SERVING_MNC);
            if (!TextUtils.isEmpty(str)) {
                startEvent.put("serve_mnc", str);
            }
            str = carrierInfo.get(DeviceInfo.CellInfoKey.CELL_ID);
            if (!TextUtils.isEmpty(str)) {
                startEvent.put("loc_ci", str);
            }
            str = carrierInfo.get(DeviceInfo.CellInfoKey.LOC_LAC);
            if (!TextUtils.isEmpty(str)) {
                startEvent.put("loc_lac", str);
            }
            Location bestLastLocation = NotificationImageLoader.getBestLastLocation(context);
            if (bestLastLocation != null) {
                double latitude = bestLastLocation.getLatitude();
                double longitude = bestLastLocation.getLongitude();
                startEvent.put("loc_lat", String.valueOf(latitude));
                startEvent.put("loc_lng", String.valueOf(longitude));
            }
        }
        // The consent flags themselves are always reported, whatever their values. Every value is
        // sent as a string.
        startEvent.put("notifications_enabled", String.valueOf(ShortcutPrefs.areNotificationsEnabled(context)));
        startEvent.put("loc_params_allowed_by_host", String.valueOf(ShortcutPrefs.isLocParamsReportingAllowedByHost(context)));
        startEvent.put("loc_params_allowed_by_sdk", String.valueOf(LocationReporting.isLocationReportingAllowed(context)));
        String startHostState = ShortcutPrefs.getStartHostState(context);
        // The activation mode is added only when a host state is stored and the resource flag is
        // on.
        if (!(TextUtils.isEmpty(startHostState) || !context.getResources().getBoolean(MagazineResources.BoolRes.mz_sdk_start_god_mode_enabled))) {
            startEvent.put("start_activation_mode", startHostState);
        }
        // Sent as the string "true" or "false".
        startEvent.put("perm_dialog_os_changes_available",
                String.valueOf(NotificationImageLoader.hasPermission(context, "android.packageinstaller.permission.TRACK_PERMISSION_DIALOG_VISIBILITY")));
        String userData = startEvent.toString();
        Logger.info("MzSdk:Reporting", "User data event processed: " + userData);
        return userData;
    }

    public static IUpgradeWatcher getUpgradeWatcher(Context context) {
        return getInstance(context).upgradeWatcher;
    }
}
