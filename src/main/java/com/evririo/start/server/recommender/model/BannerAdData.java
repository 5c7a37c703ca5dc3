/*
 * Banner ad data for one target starter, stored through ORMLite and parsed from a GeneralSetter.
 * After parsing, completeDataAfterParsing records the source setter's name, and verify rejects
 * records that lack a target starter or provider.
 */
package com.evririo.start.server.recommender.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.customization.handling.ParsingException;
import com.evririo.lockscreen.customization.handling.VerificationException;
import com.evririo.lockscreen.customization.handling.PostParseCompletable;
import com.evririo.lockscreen.customization.handling.Verifiable;
import com.evririo.lockscreen.utils.KeepClass;
import com.j256.ormlite.field.DatabaseField;

/**
 * Data for banner Ad.
 * <p>Used for ORM meta data and the overall Ad Configuration Server - Client Data Format</p>
 */
public class BannerAdData implements PostParseCompletable, Verifiable, KeepClass {
    /**
     * Of the column names, only the target starter one is public.
     */
    private static final String COLUMN_PROVIDER = "provider";
    private static final String COLUMN_UNIT_ID = "unit_id";
    private static final String COLUMN_SETTER_NAME = "setter_name";
    public static final String COLUMN_TARGET_STARTER = "target_starter";

    /**
     * targetStarter is the id column, so a second record for the same starter addresses the same
     * row.
     */
    @DatabaseField(columnName = COLUMN_TARGET_STARTER, id = true)
    private String targetStarter;

    @DatabaseField(columnName = COLUMN_SETTER_NAME)
    private String setterName;

    @DatabaseField(columnName = COLUMN_PROVIDER)
    private String provider;

    @DatabaseField(columnName = COLUMN_UNIT_ID)
    private String unitId;

    public String getTargetStarter() {
        return targetStarter;
    }

    public void setTargetStarter(final String starter) {
        this.targetStarter = starter;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(final String unitId) {
        this.unitId = unitId;
    }

    public String getSetterName() {
        return setterName;
    }

    public void setSetterName(final String setterName) {
        this.setterName = setterName;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(final String provider) {
        this.provider = provider;
    }

    @Override
    public void verify() throws VerificationException {
        // TextUtils.isEmpty treats null and "" alike, so both fail. The starter is checked before
        // the provider, so a record missing both reports the starter.
        if (TextUtils.isEmpty(targetStarter)) {
            throw new VerificationException("empty target starter");
        }

        // unitId and setterName are not checked here.
        if (TextUtils.isEmpty(provider)) {
            throw new VerificationException("empty provider");
        }
    }

    /**
     * Keeps the name of the {@link GeneralSetter} this data was parsed from.
     */
    @Override
    public void completeDataAfterParsing(@NonNull final GeneralSetter setter) throws ParsingException {
        // Overwrites any setterName that came in with the parsed data.
        setterName = setter.getName();
    }

    /**
     * Lists all four fields with the strings quoted; a null value shows as 'null'.
     */
    @Override
    public String toString() {
        final StringBuilder ret = new StringBuilder();

        ret.append("{");
        ret.append("targetStarter='").append(targetStarter).append('\'');
        ret.append(", setterName='").append(setterName).append('\'');
        ret.append(", provider='").append(provider).append('\'');
        ret.append(", unitId='").append(unitId).append('\'');
        ret.append('}');

        return ret.toString();
    }
}
