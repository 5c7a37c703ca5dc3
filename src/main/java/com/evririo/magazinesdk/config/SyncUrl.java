package com.evririo.magazinesdk.config;

import android.content.Context;
import android.net.Uri;

import com.evririo.magazinesdk.storage.DeviceInfo;
import com.evririo.magazinesdk.utils.Logger;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SyncUrl {
    @SerializedName("url")
    public String url;

    private SyncUrl() {
    }

    /**
     * Merges the DeviceInfo extra params into the query. An empty map leaves the URL untouched.
     */
    public final void appendAdditionalParams(Context context) {
        Logger.info("MzSdk:Sync", "URL before additional params: " + this.url);
        Map<String, String> extraParams = DeviceInfo.getInstance(context).loadExtraParams();
        if (extraParams.size() != 0) {
            Uri uri = Uri.parse(this.url);
            Uri.Builder builder = uri.buildUpon();
            // The query is rebuilt so that an extra param replaces a same-named one instead of
            // duplicating it. For example, "?a=1&b=2" with extra {b=9} becomes "?a=1&b=9". For a
            // repeated name, only its first value is kept.
            builder.clearQuery();
            // Keep existing query parameters unless overridden by an extra parameter
            for (String queryParameter : uri.getQueryParameterNames()) {
                if (extraParams.get(queryParameter) == null) {
                    builder.appendQueryParameter(queryParameter, uri.getQueryParameter(queryParameter));
                }
            }
            for (String key : extraParams.keySet()) {
                builder.appendQueryParameter(key, extraParams.get(key));
            }
            this.url = builder.build().toString();
            Logger.info("MzSdk:Sync", "URL after additional params: " + this.url);
        }
    }

    public static SyncUrl load(Context context) {
        SyncUrl syncUrl = new SyncUrl();
        // null when no URL has been stored yet.
        syncUrl.url = context.getSharedPreferences("com.evririo.magazinesdk.URL", 0).getString("url_key", null);
        return syncUrl;
    }
}
