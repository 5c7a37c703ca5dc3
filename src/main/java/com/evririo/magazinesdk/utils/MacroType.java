/*
 * Defines the placeholder tokens that can appear in request strings and how each becomes a value
 * from the device, the environment or the SDK. Each constant carries its literal token in mPattern
 * and implements resolve. resolveEncoded URL-encodes that result and is the form MacroReplacer
 * substitutes. STANDART_REQ overrides resolveEncoded to encode each field separately while keeping
 * its own "=" and "&" separators. The carrier-based constants return an empty string unless both
 * the host setting and the location-reporting setting allow it.
 */
package com.evririo.magazinesdk.utils;

import android.content.Context;

import com.evririo.magazinesdk.Magazine;
import com.evririo.magazinesdk.config.Environment;
import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.storage.LocationReporting;
import com.evririo.magazinesdk.storage.ShortcutPrefs;
import com.facebook.device.yearclass.YearClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The enum reflects macro type and allows to resolve it.
 */
public enum MacroType {
    MCC("CT_USERINFO_MCC") {
        @Override
        public final String resolve(Context context) {
            // Both the host app's setting and the location-reporting setting must allow it;
            // otherwise the token is replaced by an empty string.
            boolean reportingEnabled = ShortcutPrefs.isLocParamsReportingAllowedByHost(context)
                    && LocationReporting.isLocationReportingAllowed(context);
            if (reportingEnabled) {
                DeviceInfo info = DeviceInfo.getInstance(context);
                return info.getCarrierInfo().get(DeviceInfo.CellInfoKey.SERVING_MCC);
            } else {
                return "";
            }

        }
    },

    MNC("CT_USERINFO_MNC") {
        @Override
        public final String resolve(Context context) {
            boolean reportingEnabled = ShortcutPrefs.isLocParamsReportingAllowedByHost(context)
                    && LocationReporting.isLocationReportingAllowed(context);
            if (reportingEnabled) {
                DeviceInfo info = DeviceInfo.getInstance(context);
                // Uses the same two-flag gate as MCC; the value comes from the carrier info map
                // under SERVING_MNC.
                return info.getCarrierInfo().get(DeviceInfo.CellInfoKey.SERVING_MNC);
            } else {
                return "";
            }

        }
    },

    CELL_ID("CT_USERINFO_CELL_ID") {
        @Override
        public final String resolve(Context context) {
            boolean reportingEnabled = ShortcutPrefs.isLocParamsReportingAllowedByHost(context)
                    && LocationReporting.isLocationReportingAllowed(context);
            if (reportingEnabled) {
                DeviceInfo info = DeviceInfo.getInstance(context);
                // Uses the same gate as MCC and MNC and looks up the cell identifier in the
                // carrier info map.
                return info.getCarrierInfo().get(DeviceInfo.CellInfoKey.CELL_ID);
            } else {
                return "";
            }

        }
    },

    UA("CT_USERINFO_UA") {
        @Override
        public final String resolve(Context context) {
            // Reads the JVM http.agent system property; resolveEncoded turns, for example,
            // "Dalvik/2.1.0 (Linux)" into "Dalvik%2F2.1.0+%28Linux%29".
            return System.getProperty("http.agent");
        }
    },

    IMEI("CT_USERINFO_IMEI") {
        @Override
        public final String resolve(Context context) {
            DeviceInfo info = DeviceInfo.getInstance(context);
            return info.getDeviceId();
        }
    },

    /**
     * Resolves to the package name of the given context.
     */
    SOURCE("CT_USERINFO_SOURCE") {
        @Override
        public final String resolve(Context context) {
            return context.getPackageName();
        }
    },

    /**
     * Returns the advertising ID for this device.
     */
    ANDROID_ADVERTISER_ID("CT_USERINFO_AID") {
        @Override
        public final String resolve(Context context) {
            DeviceInfo info = DeviceInfo.getInstance(context);
            return info.getAdvertisingId();
        }
    },

    EAID("CT_USERINFO_EAID") {
        @Override
        public final String resolve(Context context) {
            DeviceInfo info = DeviceInfo.getInstance(context);
            // Uses getAdvertisingIdOrOptOut rather than getAdvertisingId; ECAID starts from this
            // same value.
            return info.getAdvertisingIdOrOptOut();
        }
    },

    /**
     * Same as EAID, except if EAID is not available, map to IMEI.
     * If unavailable, map to wifi mac.
     */
    ECAID("CT_USERINFO_ECAID") {
        @Override
        public final String resolve(Context context) {
            DeviceInfo info = DeviceInfo.getInstance(context);
            String advertisingId = info.getAdvertisingIdOrOptOut();
            // Falls back only when the advertising value equals the DeviceInfo uuid. The device id
            // is then tried, and if it is in INVALID_IDS the Wi-Fi MAC is used instead.
            if (advertisingId.equals(info.getUuid())) {
                String imei = info.getDeviceId();
                if (DeviceInfo.INVALID_IDS.contains(imei)) {
                    imei = info.getWifiMacAddress();
                }
                // An empty fallback keeps the advertising value, so the order of preference is
                // device id, then MAC, then the original value.
                return !imei.equals("") ? imei : advertisingId;
            } else {
                return advertisingId;
            }
        }
    },

    /**
     * Returns the Mac-Address of the Wifi interface for this device.
     */
    MAC("CT_USERINFO_MAC") {
        @Override
        public final String resolve(Context context) {
            DeviceInfo info = DeviceInfo.getInstance(context);
            return info.getWifiMacAddress();
        }
    },

    /**
     * Returns the opt_out status of ad-tracking.
     * values: false if tracking is allowed
     *         true for opt-out
     *         empty if unknown
     */
    OOF("CT_USERINFO_OOF") {
        @Override
        public final String resolve(Context context) {
            DeviceInfo info = DeviceInfo.getInstance(context);
            Boolean adTrackingLimited = info.getAdTrackingLimited();
            // The result has three states: "true", "false", or "" when the flag is null.
            return adTrackingLimited != null ? adTrackingLimited.toString() : "";
        }
    },

    /**
     * Resolves to the suid of the environment.
     */
    SUID("CT_USERINFO_SUID") {
        @Override
        public final String resolve(Context context) {
            // Loads the environment each time the token is resolved and takes its suid field.
            return Environment.load(context).suid;
        }
    },

    /**
     * Resolves to a concatenation of standard user-info parameters (from above),
     * in the format suid=x&aid=y&oof=z&imei=u&mac=v
     */
    STANDART_REQ("CT_USERINFO_STANDARD_REQ") {
        @Override
        public final String resolve(Context context) {
            return buildStandardRequest(context, false);
        }

        @Override
        public final String resolveEncoded(Context context) {
            return buildStandardRequest(context, true);
        }

        // Appends five fields in a fixed order, with "&" between them and none trailing. For
        // example, suid "a b", aid "x", oof null, imei "1" and mac "m" give
        // "suid=a+b&aid=x&oof=&imei=1&mac=m" when encoded.
        private static String buildStandardRequest(Context context, final boolean encoded) {
            StringBuilder stringBuilder = new StringBuilder();

            String sectionData;
            Environment environment = Environment.load(context);
            sectionData = environment.suid;
            stringBuilder.append("suid=").append(encodeIfNeeded(sectionData, encoded)).append("&");

            // aid here uses getAdvertisingId, not the opt-out variant that EAID uses.
            sectionData = DeviceInfo.getInstance(context).getAdvertisingId();
            stringBuilder.append("aid=").append(encodeIfNeeded(sectionData, encoded)).append("&");

            Boolean adTrackingLimited = DeviceInfo.getInstance(context).getAdTrackingLimited();
            sectionData = adTrackingLimited != null ? adTrackingLimited.toString() : "";
            stringBuilder.append("oof=").append(encodeIfNeeded(sectionData, encoded)).append("&");

            sectionData = DeviceInfo.getInstance(context).getDeviceId();
            stringBuilder.append("imei=").append(encodeIfNeeded(sectionData, encoded)).append("&");

            sectionData = DeviceInfo.getInstance(context).getWifiMacAddress();
            stringBuilder.append("mac=").append(encodeIfNeeded(sectionData, encoded));

            return stringBuilder.toString();
        }

        private static String encodeIfNeeded(final String text, final boolean encoded) {
            String value = text;
            if (encoded) {
                try {
                    value = URLEncoder.encode(text, "UTF-8");
                } catch (UnsupportedEncodingException ignore) {
                    // keep the unencoded value
                }
            }
            return value;
        }
    },

    /**
     * Resolves to the SDK version
     */
    VERSION("CT_USERINFO_VERSION") {
        @Override
        public final String resolve(Context context) {
            return Magazine.getVersion();
        }
    },

    /**
     * Resolves to this string value: "magazine_sdk"
     */
    TYPE("CT_USERINFO_TYPE") {
        @Override
        public final String resolve(Context context) {
            return "magazine_sdk";
        }
    },

    /**
     * Resolves to int value that represents year.
     */
    DEVICE_YEARCLASS("CT_DEVICE_YEARCLASS") {
        @Override
        public final String resolve(Context context) {
            // Converts the int from YearClass.get to its decimal string, so 2014 becomes "2014".
            return String.valueOf(YearClass.get(context));
        }
    };

    /**
     * The literal token that MacroReplacer finds and replaces by plain substring match, not as a
     * regular expression.
     */
    String mPattern;

    MacroType(String pattern) {
        mPattern = pattern;
    }

    public String resolveEncoded(Context context) {
        String value = "";
        try {
            // URLEncoder uses form encoding, so spaces become "+" rather than "%20"; if encoding
            // fails, the empty string is returned.
            value = URLEncoder.encode(resolve(context), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Package-private; each constant supplies it, and callers outside the package go through
     * resolveEncoded.
     */
    abstract String resolve(Context context);
}
