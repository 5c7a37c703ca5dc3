/*
 * Lists the placeholder tokens that URLs may carry and, for each one, how to produce its
 * replacement value. Every constant overrides getUserData to read a device, identifier or app
 * value and getDefaultData to supply a fallback. Several getUserData bodies return that fallback
 * themselves when a permission group is not granted or the value is empty or unknown.
 * getEncodedUserData URL-encodes the user value, and the urlWithParams methods find tokens by
 * plain substring search. ReplaceUrlHelper walks values() in declaration order and picks encoded
 * user data or defaults depending on the stored consent.
 */
package com.evririo.lockscreen.plugins.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.AdIdentifierProvider;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Enum defining all required Url parameters.
 */
public enum UrlPatterns {
    /**
     * Falls back to the MCC_default_value string resource when AppUtils reports an empty code, so
     * this token is never left blank.
     */
    MCC("CT_USERINFO_MCC") {
        @NonNull
        @Override
        public String getUserData() {
            final String mcc = AppUtils.getMcc();
            return mcc.isEmpty() ? getDefaultData() : mcc;
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return Application.getInstance().getResources().getString(R.string.MCC_default_value);
        }
    },

    MNC("CT_USERINFO_MNC") {
        @NonNull
        @Override
        public String getUserData() {
            final String mnc = AppUtils.getMnc();
            return mnc.isEmpty() ? getDefaultData() : mnc;
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return Application.getInstance().getResources().getString(R.string.MNC_default_value);
        }
    },

    /**
     * Returns the default unless the coarse-location permission group is granted, and also when
     * AppUtils yields the string "-1", which this code treats as no cell id.
     */
    CELL_ID("CT_USERINFO_CELL_ID") {
        @NonNull
        @Override
        public String getUserData() {
            if (!PermissionRequester.getInstance()
                    .areGroupGranted(PermissionsGroup.ACCESS_COARSE_LOCATION)) {
                return getDefaultData();
            }
            final String cellId = AppUtils.getCellId();
            return cellId.equals("-1") ? getDefaultData() : cellId;
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return Application.getInstance().getResources().getString(R.string.CELL_ID_default_value);
        }
    },

    /**
     * Uses the platform's http.agent system property; the empty fallback is used where
     * ReplaceUrlHelper withholds user data.
     */
    UA("CT_USERINFO_UA") {
        @NonNull
        @Override
        public String getUserData() {
            return System.getProperty("http.agent");
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    /**
     * The IMEI is read only when the READ_PHONE_STATE group is granted; otherwise the empty
     * default is substituted.
     */
    IMEI("CT_USERINFO_IMEI") {
        @NonNull
        @Override
        public String getUserData() {
            return !PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.READ_PHONE_STATE)
                    ? getDefaultData()
                    : AdIdentifierProvider.getInstance().getImei();
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    SOURCE("CT_USERINFO_SOURCE") {
        @NonNull
        @Override
        public String getUserData() {
            return Application.getInstance().getPackageName();
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    /**
     * An empty advertiser id is replaced by the AID_default_value resource rather than by an empty
     * string.
     */
    ANDROID_ADVERTISER_ID("CT_USERINFO_AID") {
        @NonNull
        @Override
        public String getUserData() {
            final String aid = AdIdentifierProvider.getInstance().getAid();
            return aid.isEmpty() ? getDefaultData() : aid;
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return Application.getInstance().getResources().getString(R.string.AID_default_value);
        }
    },
    EAID("CT_USERINFO_EAID") {
        @NonNull
        @Override
        public String getUserData() {
            return AdIdentifierProvider.getInstance().getEaid();
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    /**
     * Gated on READ_PHONE_STATE like IMEI, unlike EAID above, which is returned without a
     * permission check.
     */
    ECAID("CT_USERINFO_ECAID") {
        @NonNull
        @Override
        public String getUserData() {
            return !PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.READ_PHONE_STATE)
                    ? getDefaultData()
                    : AdIdentifierProvider.getInstance().getEffectiveAid();
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    MAC("CT_USERINFO_MAC") {
        @NonNull
        @Override
        public String getUserData() {
            return AdIdentifierProvider.getInstance().getMac();
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    /**
     * getLimitAdTracking is treated as nullable: a null result gives the empty default, otherwise
     * its toString form.
     */
    OOF("CT_USERINFO_OOF") {
        @NonNull
        @Override
        public String getUserData() {
            return AdIdentifierProvider.getInstance().getLimitAdTracking() != null
                    ? AdIdentifierProvider.getInstance().getLimitAdTracking().toString()
                    : getDefaultData();
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    SUID("CT_USERINFO_SUID") {
        @NonNull
        @Override
        public String getUserData() {
            return AdIdentifierProvider.getInstance().getSuid();
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    /**
     * Expands to every default parameter pair at once. With pairs (a, 1) and (b, x y), getUserData
     * gives "a=1&b=x y&" with a trailing ampersand and raw values. The encoded override below
     * gives "&a=1&b=x+y", with a leading ampersand, names left as they are and values
     * form-encoded.
     */
    STANDART_REQ("CT_USERINFO_STANDARD_REQ") {
        @NonNull
        @Override
        public String getUserData() {
            if (!PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.READ_PHONE_STATE)) {
                return getDefaultData();
            }

            final StringBuilder sb = new StringBuilder();
            for (NameValuePair nvp : AdIdentifierProvider.getInstance().getDefaultParams()) {
                sb.append(nvp.getName()).append("=").append(nvp.getValue()).append("&");
            }
            return sb.toString();
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }

        // Overrides the base encoding because encoding the whole joined string would also escape
        // the = and & separators.
        @NonNull
        @Override
        public String getEncodedUserData() {
            if (!PermissionRequester.getInstance().areGroupGranted(PermissionsGroup.READ_PHONE_STATE)) {
                return getDefaultData();
            }

            final StringBuilder sb = new StringBuilder();
            for (NameValuePair nvp : AdIdentifierProvider.getInstance().getDefaultParams()) {
                try {
                    sb.append("&").append(nvp.getName()).append("=").append(URLEncoder.encode(nvp.getValue(),
                            "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // A failure skips only that pair; Java requires UTF-8 support on every
                    // platform, so this is not expected to run.
                    e.printStackTrace();
                }
            }

            return sb.toString();
        }
    },

    /**
     * Returns a fixed literal rather than reading the installed package's version code.
     */
    VERSION_CODE("CT_USERINFO_VERSIONCODE") {
        @NonNull
        @Override
        public String getUserData() {
            return Integer.toString(296);
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    /**
     * This token is a prefix of CT_USERINFO_VERSIONCODE. Because values() lists VERSION_CODE
     * first, loops over all constants replace the longer token before this one; moving this
     * constant above it would let this replacement eat the start of version-code placeholders.
     */
    VERSION_NAME("CT_USERINFO_VERSION") {
        @NonNull
        @Override
        public String getUserData() {
            return "4.6.11";
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    TYPE("CT_USERINFO_TYPE") {
        @NonNull
        @Override
        public String getUserData() {
            return Application.getInstance().getResources().getString(R.string.product_type);
        }

        @NonNull
        @Override
        public String getDefaultData() {
            return "";
        }
    },

    /**
     * String.valueOf turns the year class from Application into text; the fallback is empty.
     */
    DEVICE_YEARCLASS("CT_DEVICE_YEARCLASS") {
        @Override
        public String getUserData() {
            return String.valueOf(Application.getInstance().getDeviceYearClass());
        }

        @Override
        public String getDefaultData() {
            return "";
        }
    };

    /**
     * The literal token searched for inside URLs and replaced in full by String.replace.
     */
    private String mPattern;

    UrlPatterns(@NonNull final String key) {
        mPattern = key;
    }

    @NonNull
    public String getPattern() {
        return mPattern;
    }

    /** Check is there any placeholder inside the url */
    public static boolean urlWithParams(@NonNull final String url) {
        boolean hasParams = false;
        // Stops at the first token found; a URL with none, including an empty string, yields
        // false.
        for (UrlPatterns pattern : UrlPatterns.values()) {
            if (url.contains(pattern.getPattern())) {
                hasParams = true;
                break;
            }
        }
        return hasParams;
    }

    /** Check is there any placeholder from target list inside the url */
    public static boolean urlWithParams(@NonNull final String url, @NonNull UrlPatterns... patterns) {
        boolean hasParams = false;
        for (UrlPatterns pattern : patterns) {
            if (url.contains(pattern.getPattern())) {
                hasParams = true;
                break;
            }
        }
        return hasParams;
    }

    @NonNull
    public String getEncodedUserData() {
        String userInfo = "";
        try {
            // URLEncoder uses form encoding, so "a/b c" becomes "a%2Fb+c"; if encoding fails the
            // empty string is returned.
            userInfo = URLEncoder.encode(getUserData(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Nullable
    abstract String getUserData();

    /**
     * Fallback for a missing permission or unknown value, and what ReplaceUrlHelper inserts into
     * consent-flagged URLs when the user has not allowed data sharing.
     */
    @NonNull
    public abstract String getDefaultData();
}
