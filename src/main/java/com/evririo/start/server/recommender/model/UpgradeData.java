package com.evririo.start.server.recommender.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * An application upgrade offered by the server (SILENT_UPGRADE data).
 */
public class UpgradeData {

    private int availableVersion;

    private String url;

    private boolean wifiOnly;

    public static UpgradeData fromJson(Context context, String json) {
        return new Gson().fromJson(json, UpgradeData.class);
    }

    public int getAvailableVersion() {
        return availableVersion;
    }

    public String getUrl() {
        return url;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * A version and a download URL are both needed.
     */
    public boolean isDataOk() {
        return availableVersion > 0 && !TextUtils.isEmpty(url);
    }

    @Override
    public String toString() {
        return "UpgradeData{" +
                "availableVersion=" + availableVersion +
                ", url='" + url + '\'' +
                ", wifiOnly=" + wifiOnly +
                '}';
    }
}
