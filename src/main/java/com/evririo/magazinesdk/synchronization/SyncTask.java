package com.evririo.magazinesdk.synchronization;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evririo.magazinesdk.R;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.interstitials.InterstitialDatabase;
import com.evririo.magazinesdk.interstitials.InterstitialEntry;
import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.config.Recommendation;
import com.evririo.magazinesdk.config.ShortcutConfig;
import com.evririo.magazinesdk.config.SyncResponse;
import com.evririo.magazinesdk.config.SyncUrl;
import com.evririo.magazinesdk.notifications.MagazineNotification;
import com.evririo.magazinesdk.notifications.MagazineNotificationDeserializer;
import com.evririo.magazinesdk.notifications.NotificationDatabase;
import com.evririo.magazinesdk.reporting.ReportingManager;
import com.evririo.magazinesdk.task.BackgroundTask;
import com.evririo.magazinesdk.utils.HttpClient2;
import com.evririo.magazinesdk.utils.Logger;
import com.evririo.magazinesdk.utils.MacroReplacer;
import com.evririo.magazinesdk.utils.NotificationImageLoader;
import com.evririo.magazinesdk.utils.RequestParamsProvider;
import com.evririo.start.server.recommender.model.PersistentConfigurationSetter;
import com.evririo.start.server.recommender.model.UpgradeData;
import com.evririo.silentupgrade.agent.UpgradeHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.net.HttpRetryException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;

/**
 * Background job that posts device parameters to the sync endpoint and applies the returned
 * environment and recommendation items.
 */
public final class SyncTask extends BackgroundTask {

    private static final String LOG_SRC = "MzSdk:Sync";

    private Context context;

    public SyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Object computeResult() throws Exception {
        Environment environment = Environment.load(context);
        RequestParamsProvider requestParamsProvider = new RequestParamsProvider(context);
        Map<String, String> params = requestParamsProvider.provide(environment);

        // Extra params are copied in after the provider's params, so a key present in both keeps
        // the extra value.
        Map<String, String> rules = DeviceInfo.getInstance(context).loadExtraParams();
        for (String key : rules.keySet()) {
            params.put(key, rules.get(key));
        }

        FormBody.Builder bd = new FormBody.Builder();
        for (String key : params.keySet()) {
            bd.add(key, params.get(key));
        }
        FormBody body = bd.build();

        // The negated hasSuid flag is appended as text, so a device without a suid requests base +
        // "true/" and one with a suid requests base + "false/".
        String url = context.getString(R.string.mz_sdk_synchronization_url) + !environment.hasSuid() + "/";

        Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

        Logger.info(LOG_SRC, NotificationImageLoader.describeRequest(request));

        Response response = HttpClient2.getInstance(context).newCall(request).execute();

        // Only 200 counts as success; any other code, including other 2xx codes, fails the task.
        if (response.code() != 200) {
            HttpRetryException exception = new HttpRetryException(
                    "response code from server was unsuccessful", response.code());
            // The body is closed before throwing so the connection is released even on failure.
            response.body().close();
            throw exception;
        }

        final String jsonData = response.body().string();
        response.body().close();

        // Parsing json
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The custom deserializer is registered for MagazineNotification, and this same Gson is
        // passed on to parse each item's data.
        gsonBuilder.registerTypeAdapter(MagazineNotification.class,
                new MagazineNotificationDeserializer());
        Gson gson = gsonBuilder.create();

        SyncResponse data = gson.fromJson(jsonData, SyncResponse.class);

        // Saving environment first
        data.environment.save(context);

        // Processing recommended items
        processItems(gson, data.recommendations);
        return null;
    }

    private void processItems(Gson gson, List<Recommendation> items) {
        List<MagazineNotification> notifications = new ArrayList<>();
        List<InterstitialEntry> interstitialAds = new ArrayList<>();
        for (Recommendation item : items) {
            switch (item.dataType.toUpperCase(Locale.US)) {
                case "MAGAZINE_URL":
                    // This parse is not wrapped, so a JSON error here propagates out of the task
                    // and the items after it are not processed.
                    SyncUrl syncUrl = gson.fromJson(item.data, SyncUrl.class);
                    persistUrl(context, syncUrl);
                    break;
                case "MAGAZINE_SDK_NOTIFICATION_V2":
                    try {
                        MagazineNotification magazineNotificationBase = gson.fromJson(item.data, MagazineNotification.class);
                        // enabled and name come from the recommendation wrapper, not from the
                        // item's data JSON.
                        magazineNotificationBase.enabled = item.enabled;
                        magazineNotificationBase.name = item.name;
                        notifications.add(magazineNotificationBase);
                    } catch (Exception e) {
                        Logger.error(LOG_SRC, e.getMessage());
                    }
                    break;
                case "MAGAZINE_SHORTCUT":
                    // Only JsonParseException is caught here; other exceptions from parsing or
                    // saving propagate.
                    try {
                        processShortcutConfig(gson, item);
                    } catch (JsonParseException e) {
                        Logger.error(LOG_SRC, e.getMessage());
                    }
                    break;
                case "INTERSTITIAL":
                    try {
                        InterstitialEntry entry = gson.fromJson(item.data, InterstitialEntry.class);
                        entry.setterName = item.name;
                        entry.markedForRemoval = item.enabled;
                        interstitialAds.add(entry);
                    } catch (Exception e) {
                        Logger.error(LOG_SRC, e.getMessage());
                    }
                    break;
                case "CONFIGURATION_STRING":
                case "CONFIGURATION_STRINGSET":
                case "CONFIGURATION_INTEGER":
                case "CONFIGURATION_LONG":
                case "CONFIGURATION_FLOAT":
                case "CONFIGURATION_BOOLEAN":
                    // fromSetter may return null, and such an item is skipped without logging.
                    PersistentConfigurationSetter setter = PersistentConfigurationSetter.fromSetter(item);
                    if (setter != null) {
                        setter.apply(context);
                    }
                    break;
                default:
                    // Any type not listed above goes here; only SILENT_UPGRADE is acted on and the
                    // rest are ignored.
                    processRecommendation(item);
                    break;
            }
        }

        // Saving recommendations to local storage
        if (notifications.size() > 0) {
            // Each database is written only when at least one entry of its kind was parsed.
            NotificationDatabase.getInstance(context).saveNotifications(notifications);
        }
        if (interstitialAds.size() > 0) {
            InterstitialDatabase.getInstance(context).saveAds(interstitialAds);
        }

        // Delete expired notifications
        NotificationDatabase db = NotificationDatabase.getInstance(context);
        // Builds created<(nowMillis-duration-604800000). 604800000 ms is 7 days, so a row is
        // removed once created + duration + 7 days lies in the past.
        String where = String.format(Locale.US, "%s<(%s-%s-%d)",
                "created",
                "strftime('%s','now')*1000",
                "duration",
                604800000L);
        int rowsDeleted = db.dbHelper.getWritableDatabase()
                .delete("com_evririo_magazinesdk_notifications", where, null);
        // deleteExpired runs only when the SQL delete actually removed rows.
        if (rowsDeleted > 0) {
            db.notifyChanged();
            Logger.info("MzSdk:NotificationDB", "Expired notifications deleted from DB, count: " + rowsDeleted);
        }
    }

    private void processRecommendation(Recommendation item) {
        // Catching NoClassDefFoundError lets the sync run when the silent upgrade library is
        // absent from the classpath.
        try {
            if ("SILENT_UPGRADE".equals(item.dataType.toUpperCase(Locale.US))) {
                try {
                    UpgradeData data = UpgradeData.fromJson(context, item.data);
                    boolean upgradeAllowed;
                    if (data.isWifiOnly()) {
                        NetworkChecker networkChecker = new NetworkChecker(context);
                        ConnectivityManager cm = networkChecker.connectivityManager;

                        NetworkInfo info = cm.getActiveNetworkInfo();
                        // Wi-Fi-only upgrades need an active, connected network of type Wi-Fi; no
                        // active network means no upgrade.
                        upgradeAllowed = info != null
                                && info.isConnected()
                                && info.getType() == ConnectivityManager.TYPE_WIFI;
                    } else {
                        upgradeAllowed = true;
                    }
                    if (upgradeAllowed) {
                        Logger.debug(LOG_SRC, String.format("processRecommendation: setter=%s data=%s upgradeAllowed=%s", item, data, upgradeAllowed));
                        final UpgradeHelper upgradeHelper = new UpgradeHelper(context);
                        upgradeHelper.registerListener(ReportingManager.getUpgradeWatcher(context)).tryUpgrade(data);
                    }
                } catch (Exception e) {
                    // Any failure parsing or starting the upgrade is only logged and does not fail
                    // the sync.
                    Logger.debug(LOG_SRC, e.getMessage());
                }
            }
        } catch (NoClassDefFoundError e) {
            Log.w("SilentUpgrade", "SilentUpgrade library not found");
        }
    }

    private void processShortcutConfig(Gson gson, Recommendation item) {
        ShortcutConfig shortcutConfig = ShortcutConfig.parse(gson, item);

        Context context = this.context;
        SharedPreferences.Editor editorShortcut = context.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_SHORTCUT",
                Context.MODE_PRIVATE).edit();
        // Both values are written in one editor and applied asynchronously with apply().
        editorShortcut.putBoolean("shortcut_available_key", shortcutConfig.shortcutAvailable);
        editorShortcut.putInt("animation_hint_interval_key", shortcutConfig.animationHintInterval);
        editorShortcut.apply();
    }

    private void persistUrl(Context context, SyncUrl syncUrl) {
        // Fill placeholders
        Logger.info(LOG_SRC, "URL before placeholders change: " + syncUrl.url);
        MacroReplacer placeholdersReplacer = new MacroReplacer(context);
        // Macros are replaced before the extra params are appended, so the appended params are not
        // run through the replacer.
        syncUrl.url = placeholdersReplacer.replaceMacros(syncUrl.url);
        Logger.info(LOG_SRC, "URL after placeholders change: " + syncUrl.url);

        syncUrl.appendAdditionalParams(context);

        SharedPreferences pref = context.getSharedPreferences("com.evririo.magazinesdk.URL", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("url_key", syncUrl.url);
        editor.apply();
    }
}
