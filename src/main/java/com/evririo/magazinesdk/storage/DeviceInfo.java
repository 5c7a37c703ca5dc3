/*
 * Gathers device identifiers, carrier and cell data, the advertising id, and publisher values plus
 * a generated UUID kept in SharedPreferences. getInstance builds a single instance from the first
 * Context it receives, and that instance caches stored values in fields on first read. The
 * advertising-id methods block, belong on a worker thread, and fall back to the persisted UUID
 * when the id cannot be fetched. Extra parameters live in a separate preferences file that each
 * save replaces as a whole.
 */
package com.evririo.magazinesdk.storage;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.WorkerThread;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evririo.magazinesdk.utils.Logger;
import com.evririo.magazinesdk.utils.NotificationImageLoader;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo {

    public enum CellInfoKey {
        HOME_MCC, HOME_MNC, SERVING_MCC, SERVING_MNC, LOC_LAC, CELL_ID
    }

    private static final String TAG = DeviceInfo.class.getCanonicalName();

    /**
     * Arrays.asList accepts the null element, so contains(null) returns true. The list is also
     * fixed in size: add or remove throws UnsupportedOperationException.
     */
    public static final List<String> INVALID_IDS = Arrays.asList("", "0000000000000000", null);
    private static DeviceInfo instance;
    private        Context    appContext;
    public String             publisherId;
    public String             activationKey;
    public String             subPublisherId;
    private String            uuid;

    private DeviceInfo(Context context) {
        appContext = context;
    }

    /**
     * The Context from the first call is kept for good, and later calls ignore their argument. The
     * synchronized keyword stops two racing first calls from building two instances.
     */
    public synchronized static DeviceInfo getInstance(final Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public final String getDeviceId() {
        if (NotificationImageLoader.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // Returns "" rather than null when the permission is missing, no service exists,
                // or the platform reports no id.
                return manager.getDeviceId() == null ? "" : manager.getDeviceId();
            }
        }
        return "";
    }

    public final String getWifiMacAddress() {
        // Read only below API 23. Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff,
        // and a null address gives "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiMan = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                return (wifiMan.getConnectionInfo().getMacAddress() == null ? "" : wifiMan.getConnectionInfo().getMacAddress()).replace(":", "");
            }
        }
        return "";
    }

    public final Map<DeviceInfo.CellInfoKey, String> getCarrierInfo() {
        Map<CellInfoKey, String> cellInfo = new HashMap<>();
        TelephonyManager telMan = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telMan.getSimOperator();
        cellInfo.put(CellInfoKey.HOME_MCC, extractMcc(simOperator));
        cellInfo.put(CellInfoKey.HOME_MNC, extractMnc(simOperator));

        String operator = telMan.getNetworkOperator();
        cellInfo.put(CellInfoKey.SERVING_MCC, extractMcc(operator));
        cellInfo.put(CellInfoKey.SERVING_MNC, extractMnc(operator));

        if (NotificationImageLoader.hasPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            final CellLocation cellLocation = telMan.getCellLocation();
            // A value of -1 marks an unknown area or cell and becomes "" below; a non-GSM
            // CellLocation leaves both values at -1.
            int lac = -1;
            int cellId = -1;
            if (cellLocation instanceof GsmCellLocation) {
                final GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                lac = gsmCellLocation.getLac();

                if (gsmCellLocation.getCid() != -1) {
                    // For example, a cid of 0x1A2B3C becomes 0x2B3C, which is 11068. The result
                    // lies in 0..65535, so it never equals the -1 sentinel.
                    cellId = 0xffff & gsmCellLocation.getCid();// keep only the lower 16 bits of the cell id
                }
            }
            cellInfo.put(CellInfoKey.LOC_LAC, lac != -1 ? String.valueOf(lac) : "");
            cellInfo.put(CellInfoKey.CELL_ID, cellId != -1 ? String.valueOf(cellId) : "");
        } else {
            cellInfo.put(CellInfoKey.LOC_LAC, "");
            cellInfo.put(CellInfoKey.CELL_ID, "");
        }
        return cellInfo;
    }

    private static String extractMcc(String simOperator) {
        // Needs at least five characters and returns the first three, so "310260" gives "310".
        return simOperator != null && simOperator.length() > 4 ? simOperator.substring(0, 3) : "";
    }

    private static String extractMnc(String simOperator) {
        // With six or more characters this takes characters 3 to 5 with commas removed, so
        // "310260" gives "260". With exactly five it takes the rest, so "31026" gives "26".
        // Shorter or null input gives "".
        return simOperator != null && simOperator.length() > 4 ? (simOperator.length() > 5 ? simOperator.substring(3, 6).replace(",", "") : simOperator.substring(3)) : "";
    }


    @WorkerThread
    public final String getAdvertisingId() {
        AdvertisingIdClient.Info info = fetchAdvertisingIdInfo();
        // A failed fetch falls back to the persisted UUID, so callers still get an id without the
        // advertising service.
        return info != null ? info.getId() : getUuid();
    }

    @WorkerThread
    public final Boolean getAdTrackingLimited() {
        AdvertisingIdClient.Info info = fetchAdvertisingIdInfo();
        // The Boolean is boxed so that null can mean the advertising info was unavailable, which
        // is distinct from false.
        return info != null ? info.isLimitAdTrackingEnabled() : null;
    }

    /**
     * @return the advertising id; "OPT_OUT" if ad tracking is limited, or the stored UUID if the advertising id info is unavailable.
     */
    @WorkerThread
    public final String getAdvertisingIdOrOptOut() {
        AdvertisingIdClient.Info info = fetchAdvertisingIdInfo();
        // A single fetch supplies both the opt-out flag and the id, so the two come from the same
        // answer.
        return info != null ? (info.isLimitAdTrackingEnabled() ? "OPT_OUT" : info.getId()) : getUuid();
    }

    public final synchronized String getPublisherId() {
        // Cached after the first read. Because the default is "", the field stays non-null from
        // then on, and later preference writes are not seen unless the public field is set back to
        // null.
        if (publisherId == null) {
            publisherId = getAccessPrefs().getString("publisher_id", "");
        }

        Logger.info("MzSdk:Sync", "getPublisherId " + publisherId);
        return publisherId;
    }

    public final synchronized String getActivationKey() {
        if (activationKey == null) {
            activationKey = getAccessPrefs().getString("activation_key", "");
        }

        Logger.info("MzSdk:Sync", "getActivationKey");
        return activationKey;
    }

    public final synchronized String getSubPublisherId() {
        if (subPublisherId == null) {
            subPublisherId = getAccessPrefs().getString("sub_publisher_id", "");
        }

        Logger.info("MzSdk:Sync", "getSubPublisherId " + subPublisherId);
        return subPublisherId;
    }

    public final synchronized String getUuid() {
        // Generated once and saved with apply, which writes asynchronously; the cached field keeps
        // later calls consistent even before the write lands.
        if (uuid == null) {
            final SharedPreferences prefs = getAccessPrefs();
            uuid = prefs.getString("uuid_key", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString("uuid_key", uuid).apply();
            }
        }

        Logger.info("MzSdk:Sync", "getUuid " + uuid);
        return uuid;
    }

    public final void saveExtraParams(Map<String, String> fields) {
        final SharedPreferences prefs = appContext.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_EXTRA_PARAMS_MAP_ACCESS_INFO", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // clear runs before the puts in the same editor, so the file ends up holding exactly the
        // given map, and an empty map erases all extras. A null value acts as a remove.
        editor.clear();
        for (final String key : fields.keySet()) {
            editor.putString(key, fields.get(key));
        }
        editor.apply();
    }

    public final Map<String, String> loadExtraParams() {
        final SharedPreferences prefs = appContext.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_EXTRA_PARAMS_MAP_ACCESS_INFO", Context.MODE_PRIVATE);
        final Map<String, ?> prefItems = prefs.getAll();
        final Map<String, String> extraParams = new HashMap<>();
        for (String key : prefItems.keySet()) {
            // Values are converted with toString, so any non-string entries in the file come back
            // as text.
            extraParams.put(key, prefItems.get(key).toString());
        }
        return extraParams;
    }

    @WorkerThread
    public final AdvertisingIdClient.Info fetchAdvertisingIdInfo() {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
        } catch (Throwable t) {
            // Any Throwable is logged and turns into a null result, including the
            // IllegalStateException thrown when this is called on the main thread.
            Logger.info(TAG, t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage());
        }
        return info;
    }

    public final SharedPreferences getAccessPrefs() {
        return appContext.getSharedPreferences("com.evririo.magazinesdk.MAGAZINE_ACCESS_INFO", Context.MODE_PRIVATE);
    }
}
