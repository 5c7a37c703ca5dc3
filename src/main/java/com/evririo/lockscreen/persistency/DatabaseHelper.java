package com.evririo.lockscreen.persistency;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.partner.lifecycle.LifecycleCallback;
import com.evririo.lockscreen.plugins.interstitials.PersistentState;
import com.evririo.lockscreen.plugins.startergallery.model.GalleryItem;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.suspendMonetization.SuspendMonetizationData;
import com.evririo.start.server.recommender.model.AbstractSetter;
import com.evririo.start.server.recommender.model.AbstractSetterDeserializer;
import com.evririo.start.server.recommender.model.AdConfiguration;
import com.evririo.start.server.recommender.model.BannerAdData;
import com.evririo.start.server.recommender.model.EnrichedDrawerData;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.evririo.start.server.recommender.model.InterstitialData;
import com.evririo.start.server.recommender.model.NativeAdsData;
import com.evririo.start.server.recommender.model.RedDotData;
import com.evririo.start.server.recommender.model.StarterUIConfiguration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's ORMLite database: one table for each persisted model, handed out as DAOs. Also holds the Gson that reads
 * the server's setters.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper implements LifecycleCallback {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "lockscreen_orm.db";
    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {AdConfiguration.class, EnrichedDrawerData.class, GeneralSetter.class,
            GalleryItem.class, NativeAdsData.class, RedDotData.class, StarterUIConfiguration.class,
            SuspendMonetizationData.class, BannerAdData.class, InterstitialData.class, PersistentState.class};

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(AbstractSetter.class, new AbstractSetterDeserializer())
            .create();

    public DatabaseHelper(@NonNull Application application) {
        super(application, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The Gson that the persisted JSON columns and the server's responses are read with.
     */
    @NonNull
    public static Gson getGson() {
        return GSON;
    }

    @NonNull
    public static Gson getHelper() {
        return GSON;
    }

    @NonNull
    public static Gson getInstance() {
        return GSON;
    }

    /**
     * The DAO of a persisted model; a model that is not one fails unchecked.
     */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "onCreate", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * The tables hold what the server sent, so an upgrade starts them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "onUpgrade", e);
        }
        onCreate(database, connectionSource);
    }
}
