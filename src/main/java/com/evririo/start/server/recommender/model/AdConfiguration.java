/*
 * Ad configuration for one target starter, stored with ORMLite and parsed from a GeneralSetter's
 * JSON data. fromSetter reads either the AD_CONFIGURATION_V2 layout or the legacy AD_CONFIGURATION
 * layout, and converts the legacy one through fromLegacy. It then overwrites the enabled flag and
 * id with values from the setter itself. parseAdTypes and isValid build and check the ad type
 * list, and generateId derives an id from starter and types.
 */
package com.evririo.start.server.recommender.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.persistency.AdTypesPersister;
import com.evririo.lockscreen.plugins.rss.AdTypes;
import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Configuration of AD according to targetStarter
 *General Setter DataType: AD_CONFIGURATION_V2
 */

public class AdConfiguration implements KeepClass {

    public static final String COLUMN_TARGET_STARTER = "target_starter";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_AD_TYPES = "ad_types";
    public static final String COLUMN_AD_FREQUENCY = "ad_frequency";
    public static final String COLUMN_IS_ENABLED = "is_enabled";
    public static final String COLUMN_PLACEMENT_ID = "placement_id";

    private static final String TAG = AdConfiguration.class.getSimpleName();
    /**
     * Data type of the current JSON layout; the legacy value is AdConfigurationV1.DATA_TYPE.
     */
    private static final String DATA_TYPE = "AD_CONFIGURATION_V2";

    /**
     * Identifier of the configuration: the setter name, or one built by {@link #generateId()}
     * from {@link #targetStarter} and {@link #adType}.
     */
    @DatabaseField(columnName = COLUMN_ID, id = true)
    private String mId;

    @DatabaseField(columnName = COLUMN_AD_FREQUENCY)
    private int adFrequency;

    @DatabaseField(columnName = COLUMN_TARGET_STARTER)
    private String targetStarter;

    /**
     * The whole list is stored in one column through AdTypesPersister.
     */
    @DatabaseField(columnName = COLUMN_AD_TYPES, persisterClass = AdTypesPersister.class)
    private List<AdTypes> adType;

    @DatabaseField(columnName = COLUMN_IS_ENABLED)
    private boolean enable;

    @DatabaseField(columnName = COLUMN_PLACEMENT_ID)
    private String placementId;

    public AdConfiguration() {
    }

    /**
     * Copies frequency, starter, enabled flag and placement id only; the copy's id and ad type
     * list stay null.
     */
    public AdConfiguration(final AdConfiguration rhs) {
        adFrequency = rhs.getAdFrequency();
        targetStarter = rhs.getTargetStarter();
        enable = rhs.isEnabled();
        placementId = rhs.getPlacementId();
    }

    /**
     * How frequently should the ad be shown
     *
     * @return Ad frequency
     */
    public int getAdFrequency() {
        return adFrequency;
    }

    public void setAdFrequency(int adFrequency) {
        this.adFrequency = adFrequency;
    }

    /**
     * Starter the ad should be shown on.
     *
     * @return Starter name
     */
    public String getTargetStarter() {
        return targetStarter;
    }

    public void setTargetStarter(String targetStarter) {
        this.targetStarter = targetStarter;
    }

    /**
     * Ad types specified on the server side.
     *
     * @return {@link AdTypes}
     */
    public List<AdTypes> getAdType() {
        return adType;
    }

    public void setAdTypes(List<AdTypes> adType) {
        this.adType = adType;
    }

    /**
     * Facebook placement id
     *
     * @return Placement Id
     */
    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * True in case the AD is turned on
     *
     * @return AD on or off
     */
    public boolean isEnabled() {
        return enable;
    }

    public void setEnabled(boolean enabled) {
        this.enable = enabled;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Accepts both the current and the legacy data type, the same two that fromSetter can parse.
     */
    public static boolean isAdConfiguration(@NonNull final GeneralSetter setter) {
        final String dataType = setter.getDataType();
        return DATA_TYPE.equals(dataType) || "AD_CONFIGURATION".equals(dataType);
    }

    /**
     * Returns null when the JSON is malformed (the error is logged) or empty. The setter's data type must
     * be non-null, since equals is called on it.
     */
    public static AdConfiguration fromSetter(@NonNull final Gson gson, @NonNull final GeneralSetter setter) {
        final String json = setter.getData();
        final String dataType = setter.getDataType();
        Logger.debugFormat(TAG, "fromSetter: dataType=%s json=%s", dataType, json);

        AdConfiguration adConfiguration = null;
        try {
            if (dataType.equals(DATA_TYPE)) {
                adConfiguration = gson.fromJson(json, AdConfiguration.class);
                if (adConfiguration == null) {
                    return null;
                }
                // clean up possible null or duplicates from the ad types set
                if (adConfiguration.getAdType() != null) {
                    // LinkedHashSet keeps first-seen order while dropping repeats, and the null
                    // entry is then removed: [A, null, A, B] becomes [A, B].
                    Set<AdTypes> adTypes = new LinkedHashSet<>(adConfiguration.getAdType());
                    adTypes.remove(null);
                    adConfiguration.setAdTypes(new ArrayList<>(adTypes));
                }
            } else if (dataType.equals(AdConfigurationV1.DATA_TYPE)) {
                final AdConfigurationV1 legacy = gson.fromJson(json, AdConfigurationV1.class);
                if (legacy == null) {
                    return null;
                }
                // fromLegacy takes the placement id from app resources, since the legacy layout
                // has no such field.
                adConfiguration = fromLegacy(legacy);
            } else {
                Assertions.assertCondition(false, "unknown data type: " + dataType);
            }

            assert adConfiguration != null;
            // The enabled flag and id come from the setter, replacing whatever value the JSON held
            // for enable.
            adConfiguration.setEnabled(setter.isEnable());
            adConfiguration.setId(setter.getName());
        } catch (JsonSyntaxException e) {
            Logger.error(TAG, "fromSetter", e);
        }
        return adConfiguration;
    }

    @NonNull
    private static AdConfiguration fromLegacy(@NonNull final AdConfigurationV1 source) {
        final AdConfiguration ret = new AdConfiguration();
        ret.setAdFrequency(source.getAdFrequency());
        // Wraps the single legacy type in a fixed-size list of one element; a missing legacy type
        // gives [null], which isValid rejects.
        ret.setAdTypes(Arrays.asList(source.getAdType()));
        ret.setEnabled(source.isEnabled());
        ret.setTargetStarter(source.getTargetStarter());
        //Get placement id from resources
        ret.setPlacementId(Application.getInstance().getResources().getString(R.string.placement_id_facebook));
        return ret;
    }

    /**
     * Splits on commas without trimming and maps each piece with AdTypes.valueOf. For enum
     * constants X and Y, "X,Y,X" yields [X, Y], while " Y" or an unknown name throws
     * IllegalArgumentException. Null or empty input returns an empty list.
     */
    public static List<AdTypes> parseAdTypes(final String val) {
        List<AdTypes> adTypes = new ArrayList<>();
        if (!TextUtils.isEmpty(val)) {
            final String[] types = val.split(",");
            for (final String type : types) {
                AdTypes adType = AdTypes.valueOf(type);
                if (!adTypes.contains(adType)) {
                    adTypes.add(adType);
                }
            }
        }
        return adTypes;
    }

    public static boolean isValid(final AdConfiguration adConfig) {
        // we cannot have any nulls in the list, otherwise the deserialization failed
        // also parseAdTypes() is incapable of returning nulls
        return adConfig != null && adConfig.getAdType() != null && !adConfig.getAdType().isEmpty() && !adConfig.getAdType().contains(null) && !TextUtils.isEmpty(adConfig.getTargetStarter());
    }

    @Override
    public String toString() {
        // The id is left out of this text.
        final StringBuilder ret = new StringBuilder("{");

        ret.append("adFrequency=").append(adFrequency);
        ret.append(", targetStarter='").append(targetStarter).append('\'');
        ret.append(", adType=").append(adType);
        ret.append(", enable=").append(enable);
        ret.append(", placementId='").append(placementId).append('\'');

        ret.append('}');

        return ret.toString();
    }

    public void generateId() {
        // The list's toString forms the suffix, so starter "s" with types [X, Y] gives "s_[X, Y]".
        // A null adType throws NullPointerException.
        setId(targetStarter + "_" + adType.toString());
    }

    @Deprecated
    private static class AdConfigurationV1 implements KeepClass {
        static final String DATA_TYPE = "AD_CONFIGURATION";
        private int adFrequency;
        private AdTypes adType;
        private boolean enable;
        private String targetStarter;

        public int getAdFrequency() {
            return adFrequency;
        }

        public String getTargetStarter() {
            return targetStarter;
        }

        public AdTypes getAdType() {
            return adType;
        }

        public boolean isEnabled() {
            return enable;
        }
    }
}
