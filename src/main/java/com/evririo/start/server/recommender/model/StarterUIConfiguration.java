package com.evririo.start.server.recommender.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;

/**
 * Where a starter's banner or next-article view is placed. One row per starter and view type,
 * looked up by those two columns.
 */
public class StarterUIConfiguration {
    private static final String TAG = StarterUIConfiguration.class.getSimpleName();
    private static final String DATA_TYPE = "STARTER_UI_CONFIGURATION";
    public static final String COLUMN_TARGET_STARTER = "target_starter";
    public static final String COLUMN_VIEW_TYPE = "view_type";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = COLUMN_TARGET_STARTER)
    @SerializedName("targetStarter")
    private String targetStarter;

    @DatabaseField(columnName = COLUMN_VIEW_TYPE)
    @SerializedName("viewType")
    private ViewType viewType;

    @DatabaseField
    @SerializedName("position")
    private Position position;

    /**
     * Not stored: it decides in persist whether the row is saved or deleted.
     */
    private transient boolean enabled;

    public StarterUIConfiguration() {
    }

    public static boolean isUIConfiguration(@NonNull GeneralSetter setter) {
        return DATA_TYPE.equals(setter.getDataType());
    }

    public static StarterUIConfiguration fromSetter(@NonNull GeneralSetter setter, @NonNull Gson gson) {
        StarterUIConfiguration result = gson.fromJson(setter.getData(), StarterUIConfiguration.class);
        if (result != null) {
            result.enabled = setter.isEnable();
        }
        return result;
    }

    public static boolean isValid(StarterUIConfiguration configuration) {
        return configuration != null && !TextUtils.isEmpty(configuration.targetStarter)
                && configuration.viewType != null && configuration.position != null;
    }

    /**
     * Replaces the row of the same starter and view type; a disabled configuration only deletes it.
     */
    public static void persist(final StarterUIConfiguration configuration) {
        try {
            final Dao<StarterUIConfiguration, Integer> dao =
                    Application.getInstance().getPersistencyManager().getDao(StarterUIConfiguration.class);
            dao.delete(dao.queryBuilder().where().eq(COLUMN_TARGET_STARTER, configuration.targetStarter)
                    .and().eq(COLUMN_VIEW_TYPE, configuration.viewType).query());
            if (configuration.enabled) {
                dao.create(configuration);
            }
        } catch (SQLException e) {
            Logger.error(TAG, "persist", e);
        }
    }

    public String getTargetStarter() {
        return targetStarter;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public Position getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "StarterUIConfiguration{" +
                "targetStarter='" + targetStarter + '\'' +
                ", viewType=" + viewType +
                ", position=" + position +
                ", enabled=" + enabled +
                '}';
    }
}
