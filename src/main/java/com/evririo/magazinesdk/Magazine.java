package com.evririo.magazinesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.config.ShortcutConfig;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.storage.ShortcutPrefs;
import com.evririo.magazinesdk.notifications.NotificationsService;
import com.evririo.magazinesdk.synchronization.SyncService;
import com.evririo.magazinesdk.utils.KeepClass;
import com.evririo.magazinesdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the main API class for initializing the Magazine SDK and showing the magazine to the
 * user.
 */
public final class Magazine implements Handler.Callback {
    private static final int REQUEST_URL = 1;
    private static final int REQUEST_WEBVIEW = 2;
    private static final int REQUEST_INTENT = 3;

    private static final String MAGAZINE_COMMON_DATA_STORAGE =
            "com.evririo.magazinesdk.MAGAZINE_COMMON_DATA_STORAGE";
    private static final String START_HOST_ENABLED_STATE_REPORTING_KEY =
            "start_host_enabled_state_reporting_key";

    /**
     * Carries a caller's callback and open method from the API call to handleMessage on the main
     * looper.
     */
    private static final class PendingRequest {
        Callback callback;
        OpenMethod openMethod;

        public PendingRequest(final Callback callback, final OpenMethod openMethod) {
            this.callback = callback;
            this.openMethod = openMethod;
        }
    }

    /**
     * Identifies how the magazine was opened.
     */
    public enum OpenMethod implements KeepClass {
        SWIPE("Swipe"),
        CLICK("Click");

        String mOpenMethod;

        OpenMethod(final String openMethod) {
            mOpenMethod = openMethod;
        }

        public final String getOpenMethod() {
            return mOpenMethod;
        }
    }

    /**
     * Bound to the main looper, so every request is handled on the main thread whatever thread the
     * caller used.
     */
    private Handler handler;
    private Context appContext;

    /**
     * Callback interface for results
     *
     * @param <T> Type to be returned by the Callback object when success
     */
    public interface Callback<T> extends KeepClass {
        void success(T result);

        void error(Exception e);
    }

    /**
     * May be called repeatedly. The singleton is built once, and stored access data is rewritten
     * only when publisherId, activationKey, subPublisherId or extraParams differ from what
     * DeviceInfo holds.
     */
    public static synchronized void initialize(
            final Context context,
            final String publisherId,
            final String activationKey,
            final String subPublisherId,
            final Map<String, String> extraParams
    ) {
        // Both IDs are required. A null or empty value throws before any state changes.
        if (TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(activationKey)) {
            throw new IllegalArgumentException("PartnerId and ActivationKey should not be empty");
        }

        // Only the first call's context builds the instance, and later calls reuse it.
        if (sInstance == null) {
            sInstance = new Magazine(context);
        }

        // Copied into a fresh map so that null becomes an empty map and is compared by content
        // with the stored params.
        Map<String, String> newExtraParams = new HashMap<>();

        if (extraParams != null) {
            newExtraParams.putAll(extraParams);
        }

        // A null sub-publisher is stored and compared as an empty string.
        final String newSubPublisherId = subPublisherId == null ? "" : subPublisherId;

        boolean newAccessParams =
                !publisherId.equals(DeviceInfo.getInstance(context).getPublisherId())
                        || !activationKey.equals(DeviceInfo.getInstance(context).getActivationKey())
                        || !newExtraParams.equals(DeviceInfo.getInstance(context).loadExtraParams())
                        || !DeviceInfo.getInstance(context).getSubPublisherId().equals(newSubPublisherId);

        if (newAccessParams) {
            final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            deviceInfo.publisherId = publisherId;
            deviceInfo.activationKey = activationKey;
            deviceInfo.subPublisherId = newSubPublisherId;
            Logger.info("MzSdk:Sync", "saveAccessInfo " + deviceInfo.publisherId + ":"
                    + deviceInfo.subPublisherId);
            // The in-memory fields are set first and then persisted with apply(), which writes
            // asynchronously.
            deviceInfo.getAccessPrefs().edit()
                    .putString("publisher_id", deviceInfo.publisherId)
                    .putString("activation_key", deviceInfo.activationKey)
                    .putString("sub_publisher_id", deviceInfo.subPublisherId)
                    .apply();
            DeviceInfo.getInstance(context).saveExtraParams(newExtraParams);
        }

        // Runs even when nothing changed. newAccessParams tells the sync service whether the
        // credentials changed.
        SyncService.syncIfStale(context, publisherId, activationKey, newAccessParams);
    }

    /**
     * Requests a {@link MagazineActivity.IntentBuilder} for the magazine through {@link Callback}.
     * {@link #initialize(Context, String, String, String, Map)} should be called first to register
     * the publisher ID and activation key of the Host application, otherwise this method will fail
     *
     * @param callback   listener to receive MagazineActivity#IntentBuilder
     * @param openMethod how the magazine is opened
     */
    public static void openMagazine(
            @NonNull final Callback<MagazineActivity.IntentBuilder> callback,
            final OpenMethod openMethod
    ) {
        // Throws RuntimeException if initialize was never called. The request is queued on the
        // main looper, so when called on the main thread the callback never runs before this
        // method returns.
        checkInitialized();
        final PendingRequest pendingRequest = new PendingRequest(callback, openMethod);
        sInstance.handler.obtainMessage(REQUEST_INTENT, pendingRequest).sendToTarget();
    }

    /**
     * Check if SDK Synchronization has been completed
     *
     * @param context Context
     * @return True if Synchronization has been completed, False otherwise
     */
    public static synchronized boolean isSyncCompleted(final Context context) {
        // Reports whether the stored shortcut configuration marks the shortcut as available.
        return ShortcutConfig.load(context).shortcutAvailable;
    }

    /**
     * Check if the full version of the magazine is active: the SDK holds an activation (publisher
     * id and activation key) that the sync server accepted, by giving this user an id, and for
     * which it made the magazine available.
     *
     * @param context Context
     * @return True if the full version is active, False otherwise
     */
    public static synchronized boolean isFullVersionActive(final Context context) {
        return isActivationAccepted(context) && ShortcutConfig.load(context).shortcutAvailable;
    }

    /**
     * Check if the trial version of the magazine is active: the sync server accepted the SDK's
     * activation but has not made the magazine available yet.
     *
     * @param context Context
     * @return True if the trial version is active, False otherwise
     */
    public static synchronized boolean isTrialVersionActive(final Context context) {
        return isActivationAccepted(context) && !ShortcutConfig.load(context).shortcutAvailable;
    }

    /**
     * True when a publisher id and an activation key are stored and a sync with them has given
     * this user an id.
     */
    private static boolean isActivationAccepted(final Context context) {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        return !TextUtils.isEmpty(deviceInfo.getPublisherId())
                && !TextUtils.isEmpty(deviceInfo.getActivationKey())
                && Environment.load(context).hasSuid();
    }

    /**
     * Find out if server synchronization is enabled according to the SDK settings
     *
     * @param context Context
     * @return True if enabled, False otherwise
     */
    public static synchronized boolean isServerSyncEnabled(final Context context) {
        return SyncService.isServerSyncEnabled(context);
    }

    /**
     * Enables or disables notifications on demand.
     *
     * @param context Context
     * @param enabled true to enable, false to disable
     */
    public static synchronized void setNotificationsEnabled(
            final Context context,
            final boolean enabled
    ) {
        NotificationsService.setShortcutEnabled(context, enabled);
    }

    /**
     * Synchronization with server is enabled or disabled on demand.
     *
     * @param context Context
     * @param enabled true to enable, false to disable
     */
    public static synchronized void setSyncEnabled(final Context context, final boolean enabled) {
        SyncService.setServerSyncEnabled(context, enabled);
    }

    /**
     * Enable logging system on demand
     *
     * @param enabled true to enable, false to disable
     */
    public static synchronized void setLoggingEnabled(final boolean enabled) {
        Logger.setEnabled(enabled);
    }

    /**
     * Stores the value used for start host enabled state reporting.
     */
    public static synchronized void saveStartHostEnabledState(final Context context, String token) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(
                MAGAZINE_COMMON_DATA_STORAGE, Context.MODE_PRIVATE).edit();
        editor.putString(START_HOST_ENABLED_STATE_REPORTING_KEY, token);
        editor.apply();
    }

    private static Magazine sInstance;

    /**
     * Keeps the application context rather than the caller's, and starts the notifications service
     * once, when the singleton is first built.
     */
    private Magazine(final Context context) {
        handler = new Handler(context.getMainLooper(), this);
        appContext = context.getApplicationContext();
        NotificationsService.startService(appContext);
    }

    /**
     * Uses the same class lock as initialize, so it sees the instance that initialize published.
     */
    private static synchronized void checkInitialized() {
        if (sInstance == null) {
            throw new RuntimeException("Magazine.initialize not called");
        }
    }

    /**
     * Each request kind follows the same order. Cached data answers at once; a running main sync
     * gets the opener queued instead of a second sync; otherwise a new sync starts if enabled; and
     * the opener fails when sync is disabled.
     */
    @Override public final boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case REQUEST_URL: {
                final PendingRequest pendingRequest = (PendingRequest) msg.obj;
                final Callback callback = pendingRequest.callback;

                final UrlOpener opener =
                        new UrlOpener(callback, appContext, pendingRequest.openMethod);
                if (SyncService.hasSyncedBefore(appContext)) {
                    Logger.debug("MzSdk:Sync", "Ged data from cache for: REQUEST_URL");
                    opener.onSuccess();
                } else if (SyncService.isMainSyncBusy()) {
                    Logger.debug("MzSdk:Sync", "Service is busy, register a callback: REQUEST_URL");
                    SyncService.addSyncCallback(opener);
                } else if (SyncService.isSyncEnabled(appContext)) {
                    Logger.debug("MzSdk:Sync", "Run synchronization for: REQUEST_URL");
                    SyncService.syncWithCallback(appContext, opener);
                } else {
                    opener.notifyFailure(new Exception(
                            "SDK sync problem, make sure that server sync is enabled - Magazine.requestSynchronizationEnabled()"
                    ));
                }

                return true;
            }
            case REQUEST_WEBVIEW: {
                final PendingRequest pendingRequest = (PendingRequest) msg.obj;
                final Callback callback = pendingRequest.callback;

                final WebviewOpener opener = new WebviewOpener(callback, appContext,
                        pendingRequest.openMethod);
                if (SyncService.hasSyncedBefore(appContext)) {
                    Logger.debug("MzSdk:Sync", "Ged data from cache for: REQUEST_WEBVIEW");
                    opener.onSuccess();
                } else if (SyncService.isMainSyncBusy()) {
                    Logger.debug("MzSdk:Sync", "Service is busy, register a callback for: REQUEST_WEBVIEW");
                    SyncService.addSyncCallback(opener);
                } else if (SyncService.isSyncEnabled(appContext)) {
                    Logger.debug("MzSdk:Sync", "Run synchronization for: REQUEST_WEBVIEW");
                    SyncService.syncWithCallback(appContext, opener);
                } else {
                    opener.notifyFailure(new Exception(
                            "SDK sync problem, make sure that server sync is enabled - Magazine.requestSynchronizationEnabled()"
                    ));
                }
                return true;
            }
            case REQUEST_INTENT: {
                final PendingRequest pendingRequest = (PendingRequest) msg.obj;
                final Callback callback = pendingRequest.callback;

                final ActivityOpener opener = new ActivityOpener(callback, appContext,
                        pendingRequest.openMethod);
                if (SyncService.hasSyncedBefore(appContext)) {
                    Logger.debug("MzSdk:Sync", "Ged data from cache for: REQUEST_INTENT");
                    opener.onSuccess();
                } else if (SyncService.isMainSyncBusy()) {
                    Logger.debug("MzSdk:Sync", "Service is busy, register a callback for: REQUEST_INTENT");
                    SyncService.addSyncCallback(opener);
                } else if (SyncService.isSyncEnabled(appContext)) {
                    Logger.debug("MzSdk:Sync", "Run synchronization for: REQUEST_INTENT");
                    SyncService.syncWithCallback(appContext, opener);
                } else {
                    opener.notifyFailure(new Exception(
                            "SDK sync problem, make sure that server sync is enabled - Magazine.requestSynchronizationEnabled()"
                    ));
                }
                return true;
            }
            // Returning false leaves unknown message codes to the Handler's own handleMessage.
            default:
                return false;
        }
    }

    /**
     * Return the current SDK version
     *
     * @return The current SDK version string
     */
    public static String getVersion() {
        return "38.1.13";
    }
}
