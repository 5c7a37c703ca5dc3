/*
 * Holds one native ad placement rule for a target starter, persisted with ORMLite under the column
 * names declared below. After parsing, completeDataAfterParsing copies the owning GeneralSetter's
 * name and enabled flag into the object. verify then rejects the object unless the target starter,
 * ad type and placement id are present and the ad type matches one of two AdTypes values. Offset,
 * recurring count and retry limit are exposed read-only.
 */
package com.evririo.start.server.recommender.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.customization.handling.ParsingException;
import com.evririo.lockscreen.customization.handling.PostParseCompletable;
import com.evririo.lockscreen.customization.handling.VerificationException;
import com.evririo.lockscreen.customization.handling.Verifiable;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.lockscreen.utils.KeepClass;
import com.j256.ormlite.field.DatabaseField;

public class NativeAdsData implements PostParseCompletable, Verifiable, KeepClass {

    private static final String COLUMN_IS_ENABLED = "is_enabled";
    private static final String COLUMN_AD_TYPES = "ad_types";
    private static final String COLUMN_SETTER_NAME = "setter_name";
    /**
     * The only public column name; it names the id column.
     */
    public static final String COLUMN_TARGET_STARTER = "target_starter";
    private static final String COLUMN_MAX_RETRY = "max_retry";
    private static final String COLUMN_PLACEMENT_ID = "placement_id";
    private static final String COLUMN_PRESENTATION_OFFSET = "presentation_offset";
    private static final String COLUMN_PRESENTATION_RECURRING = "presentation_recurring";

    /**
     * ORMLite id column, so at most one stored row exists per target starter.
     */
    @DatabaseField(columnName = COLUMN_TARGET_STARTER, id = true)
    private String targetStarter;

    /**
     * verify does not check setterName or enable; completeDataAfterParsing fills both from the
     * parent setter.
     */
    @DatabaseField(columnName = COLUMN_SETTER_NAME)
    private String setterName;

    @DatabaseField(columnName = COLUMN_AD_TYPES)
    private String adType;

    @DatabaseField(columnName = COLUMN_IS_ENABLED)
    private boolean enable;

    /**
     * placementId, presentationOffset, presentationRecurring and maxRetry have no setters here.
     * Within this class they are filled only by direct field access, such as ORMLite loading a
     * row, and the ints default to 0.
     */
    @DatabaseField(columnName = COLUMN_PLACEMENT_ID)
    private String placementId;

    @DatabaseField(columnName = COLUMN_PRESENTATION_OFFSET)
    private int presentationOffset;

    @DatabaseField(columnName = COLUMN_PRESENTATION_RECURRING)
    private int presentationRecurring;

    @DatabaseField(columnName = COLUMN_MAX_RETRY)
    private int maxRetry;

    public String getTargetStarter() {
        return targetStarter;
    }

    public void setTargetStarter(String targetStarter) {
        this.targetStarter = targetStarter;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(final String adType) {
        this.adType = adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isEnabled() {
        return enable;
    }

    public void setEnabled(boolean enable) {
        this.enable = enable;
    }

    public String getSetterName() {
        return setterName;
    }

    public void setSetterName(String setterName){
        this.setterName = setterName;
    }

    public int getOffset() {
        return presentationOffset;
    }

    public int getRecurring() {
        return presentationRecurring;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    @Override
    public void verify() throws VerificationException {
        // Checks run in this order and stop at the first failure, so the message names only the
        // first bad field. Null and empty strings both count as empty.
        if (TextUtils.isEmpty(targetStarter)) {
            throw new VerificationException("empty target starter");
        }

        if(TextUtils.isEmpty(adType)) {
            throw new VerificationException("empty adType");
        }

        // Both sides are lowercased, so an adType that differs from either AdTypes value only in
        // letter case passes. Any other value is rejected.
        String lowerAdType = adType.toLowerCase();
        if(!lowerAdType.equals(AdTypes.FACEBOOK.getValue().toLowerCase()) && !lowerAdType.equals(AdTypes.ADMOB.getValue().toLowerCase())) {
            throw new VerificationException("unknown adType: " + adType);
        }

        if (placementId== null || TextUtils.isEmpty(placementId)) {
            throw new VerificationException("bad placement id");
        }
    }

    /**
     * Overwrites setterName and enable with the parent setter's name and enabled flag, so these
     * always come from the parent whatever parsing put there.
     */
    @Override
    public void completeDataAfterParsing(@NonNull GeneralSetter parent) throws ParsingException {
        setterName = parent.getName();
        enable =  parent.isEnable();
    }

    /**
     * Lists every persisted field with strings quoted; a null string appends as 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("targetStarter='").append(targetStarter).append('\'');
        sb.append(", setterName='").append(setterName).append('\'');
        sb.append(", adType='").append(adType).append('\'');
        sb.append(", enable=").append(enable);
        sb.append(", placementId='").append(placementId).append('\'');
        sb.append(", presentationOffset=").append(presentationOffset);
        sb.append(", presentationRecurring=").append(presentationRecurring);
        sb.append(", maxRetry=").append(maxRetry);
        sb.append('}');
        return sb.toString();
    }
}
