/*
 * Payload of a server setter whose data type is SUSPEND_MONETIZATION_ASSETS: Gson fills interval
 * (in seconds) and the asset list from the setter's JSON data. The handler calls fromSetter, then
 * calls retrieveSuspendData with an absolute expiry to get the records it writes or deletes.
 */
package com.evririo.lockscreen.utils.suspendMonetization;

import android.support.annotation.NonNull;

import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class SuspendMonetizationSetter implements KeepClass {

    private static final String TAG = SuspendMonetizationSetter.class.getSimpleName();

    private static final String DATA_TYPE = "SUSPEND_MONETIZATION_ASSETS";

    private long interval;

    private List<MonetizationAsset> assetType;

    public long getInterval() {
        return interval;
    }

    public void setInterval(final long interval) {
        this.interval = interval;
    }

    public List<MonetizationAsset> getAssetType() {
        return assetType;
    }

    public void setAssetType(final List<MonetizationAsset> assetType) {
        this.assetType = assetType;
    }

    /**
     * Malformed JSON yields null, which the handler treats as nothing to do.
     */
    public static SuspendMonetizationSetter fromSetter(GeneralSetter rawGeneralSetter) {
        SuspendMonetizationSetter setter;
        final Gson gson = new Gson();
        try {
            setter = gson.fromJson(rawGeneralSetter.getData(), SuspendMonetizationSetter.class);
        } catch (JsonSyntaxException ex) {
            Logger.d(TAG, "handleSuspendMonetizationAssets() Invalid data received! ", ex);
            return null;
        }
        Logger.d(TAG, "handleSuspendMonetizationAssets() - asset = " + setter);
        return setter;
    }

    public static boolean isSuspendMonetizationSetter(@NonNull GeneralSetter rawGeneralSetter) {
        return DATA_TYPE.equals(rawGeneralSetter.getDataType());
    }

    /**
     * Null entries are skipped, and an ALL anywhere in the list discards the records built so far
     * and returns one record for every other asset. Example: [BANNER, ALL] gives the nine non-ALL
     * records, while [BANNER, BANNER] gives two BANNER records, and the second overwrites the
     * first when stored. A null or empty list yields an empty list.
     */
    public List<SuspendMonetizationData> retrieveSuspendData(long expiredTime) {
        List<MonetizationAsset> assetType = getAssetType();
        List<SuspendMonetizationData> dataList = new ArrayList<>();
        if (assetType != null && assetType.size() > 0) {
            for (MonetizationAsset asset : assetType) {
                if (asset == null) {
                    continue;
                }
                if (asset == MonetizationAsset.ALL) {
                    return SuspendMonetizationData.createAllAssetsListData(expiredTime);
                }
                final SuspendMonetizationData data = new SuspendMonetizationData();
                data.setExpiredTime(expiredTime);
                data.setAssetType(asset);
                dataList.add(data);
            }
        }
        return dataList;
    }

}
