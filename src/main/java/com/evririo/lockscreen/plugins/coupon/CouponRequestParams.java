/*
 * Static helpers that append device, SIM, cell, location and locale values to a request parameter
 * list that DealsLoader turns into query parameters. Each helper adds its names in a fixed order
 * and falls back to a default value rather than leaving a name out, so the request always carries
 * every parameter. Nothing here keeps state; the caller owns the list and decides the order in
 * which the helpers run.
 */
package com.evririo.lockscreen.plugins.coupon;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.brilerex.plugin.utils.DisplayUtils;

import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class CouponRequestParams {

    public static void addLocationParams(List<NameValuePair> requestParams,
            Context context) {
        // Getting the location data
        final LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the search to enabled providers, so a disabled provider's stale fix
        // is never used.
        final List<String> providers = locationManager.getProviders(true);
        Location location = null;

        for (final String provider : providers) {
            final Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // Keeps the newest fix across providers by timestamp; e.g. a network fix from 10 s ago
            // wins over a GPS fix from an hour ago.
            if (location == null || l.getTime() > location.getTime()) {
                location = l;
            }
        }

        // With no provider or no last-known fix, both coordinates are sent as 0.0.
        double longitude = 0;
        double latitude = 0;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }
        requestParams.add(new BasicNameValuePair("longitude", String
                .valueOf(longitude)));
        requestParams.add(new BasicNameValuePair("latitude", String
                .valueOf(latitude)));
    }

    public static void addSimParams(final TelephonyManager telephonyManager,
            List<NameValuePair> requestParams) {
        String mcc;
        String mnc;

        String operator = telephonyManager.getSimOperator();
        // A code longer than four characters is split after the third; e.g. "310260" gives "310"
        // and "260". Null or shorter codes send both values as empty strings.
        if (operator != null && operator.length() > 4) {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
        } else {
            mcc = "";
            mnc = "";
        }
        requestParams.add(new BasicNameValuePair("mcc", mcc));
        requestParams.add(new BasicNameValuePair("mnc", mnc));
    }

    public static void addCellParams(final TelephonyManager telephonyManager,
            List<NameValuePair> requestParams) {
        // Get cell info
        int cid = -1;
        int lac = -1;
        // Without this permission the cell lookup is skipped and both values stay -1.
        if (PermissionRequester.getInstance().isPermissionGranted("android.permission.ACCESS_COARSE_LOCATION")) {
            CellLocation location = telephonyManager.getCellLocation();
            if (location != null && location instanceof GsmCellLocation) {
                try {
                    GsmCellLocation loc = (GsmCellLocation) location;
                    // Keeps only the low 16 bits; e.g. 0x12345 becomes 0x2345 (9029), and a cid of
                    // -1 becomes 65535.
                    cid = (loc.getCid() & 0xffff);
                    lac = loc.getLac();
                } catch (Exception e) {
                    // keep the default lac
                }
            }
        }

        requestParams.add(new BasicNameValuePair("ci", String.valueOf(cid)));
        requestParams.add(new BasicNameValuePair("lac", String.valueOf(lac)));
    }

    public static void addLocaleParams(List<NameValuePair> requestParams) {
        // Get device Locale setting, combination of Language_Country
        final String locale = Locale.getDefault().toString();
        requestParams.add(new BasicNameValuePair("hs_lang", locale));
    }

    public static void addDeviceParams(List<NameValuePair> requestParams,final Context context) {
        final String model = Build.MODEL;
        requestParams.add(new BasicNameValuePair("hs_model", model));
        // Height and width are sent in pixels as reported by the display metrics.
        requestParams.add(new BasicNameValuePair("device_screen_height", String.valueOf(DisplayUtils.getDisplayMetrics(context).heightPixels)));
        requestParams.add(new BasicNameValuePair("device_screen_width", String.valueOf(DisplayUtils.getDisplayMetrics(context).widthPixels)));
    }
}
