/*
 * Persists one suspension record per asset type through ORMLite, with assetType as the row id, so
 * each asset holds at most one row and a newer write replaces the older one. expiredTime is an
 * epoch-millisecond instant; the handler treats a record as active until that instant passes.
 */
package com.evririo.lockscreen.utils.suspendMonetization;

import com.evririo.lockscreen.utils.KeepClass;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SuspendMonetizationData implements KeepClass {

    @DatabaseField(columnName = "assetType", id = true)
    private MonetizationAsset assetType;

    @DatabaseField(columnName = "expiredTime")
    private long expiredTime;

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(final long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public MonetizationAsset getAssetType() {
        return assetType;
    }

    public void setAssetType(final MonetizationAsset assetType) {
        this.assetType = assetType;
    }

    @Override
    public String toString() {
        return "SuspendMonetizationData{" +
                "expiredTime=" + new Date(expiredTime) +
                ", assetType=" + assetType +
                '}';
    }

    /**
     * Builds one record per constant except ALL, all sharing the given expiry, so with the current
     * ten constants the list has nine entries.
     */
    public static List<SuspendMonetizationData> createAllAssetsListData(final long time) {
        final List<SuspendMonetizationData> result = new ArrayList<>();
        for (MonetizationAsset asset : MonetizationAsset.values()) {
            if (asset == MonetizationAsset.ALL) {
                continue;
            }
            final SuspendMonetizationData uitItem = new SuspendMonetizationData();
            uitItem.setExpiredTime(time);
            uitItem.setAssetType(asset);
            result.add(uitItem);
        }
        return result;
    }
}
