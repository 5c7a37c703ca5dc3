/*
 * Keeps DrawerSetters in a concurrent in-memory map keyed by the id from the given IdFactory. The
 * map is filled once, in the constructor, from a JSON array stored in the default shared
 * preferences. Reads come only from memory. Each put or remove that changes the map rewrites the
 * whole collection as JSON under the same key.
 */
package com.evririo.lockscreen.plugins.controller;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.utils.AbstractDataAccess;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.DataAccess;
import com.evririo.start.server.recommender.model.DrawerSetter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A convenient in-memory storage of {@link DrawerSetter}s.
 * The setters are also persisted as JSON in the shared preferences under the given key.
 */
class DrawerSetterStore extends AbstractDataAccess<DrawerSetter> {
    /**
     * Gson needs an explicit Type for generic collections, because Collection<DrawerSetter> is
     * erased at runtime.
     */
    private static final Type SETTER_COLLECTION_TYPE = new TypeToken<Collection<DrawerSetter>>() {}.getType();
    private static final Gson GSON = new Gson();
    /**
     * Used for quick access to all the current setters
     */
    private final Map<String, DrawerSetter> cache = new ConcurrentHashMap();
    private final SharedPreferences prefs;
    private final String prefsKey;
    private final IdFactory<DrawerSetter> keyExtractor;

    /**
     * Keys a drawer setter by its name.
     */
    public static final IdFactory<DrawerSetter> KEY_EXTRACTOR = new IdFactory<DrawerSetter>() {
        @Override
        public String getId(final DrawerSetter key) {
            return keyOf(key);
        }

        public String keyOf(final DrawerSetter value){
            return value.getName();
        }
    };

    /**
     * Creates nothing, so getOrCreate with this factory returns null for an unknown id instead of
     * throwing.
     */
    public static final DataAccess.Factory<DrawerSetter, String> DRAWER_CREATOR = new DataAccess.Factory<DrawerSetter, String>() {
        @Override
        public DrawerSetter create(final String key) {
            return null;
        }
    };

    public DrawerSetterStore(final Context context, final IdFactory<DrawerSetter> keyExtractor, final String prefsKey) {
        super(keyExtractor);
        this.prefsKey = checkNotNull(prefsKey);
        this.keyExtractor = checkNotNull(keyExtractor);
        checkNotNull(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Entries are keyed through the extractor, so a later setter with the same id replaces an
        // earlier one.
        final Collection<DrawerSetter> setters = loadFromPrefs();
        for (DrawerSetter s : setters) {
            cache.put(keyExtractor.getId(s), s);
        }
    }

    @Override
    public boolean contains(String key) throws DAOException {
        return cache.containsKey(key);
    }

    @Override
    public DrawerSetter getOrCreate(final String id, final DataAccess.Factory<DrawerSetter, String> creator) throws DAOException {
        // A value made by the creator is returned but never cached or saved; with no creator, an
        // unknown id throws DAOException.
        DrawerSetter setter = cache.get(id);
        if (setter == null) {
            if (creator != null) {
                setter = creator.create(id);
            }
            else {
                throw new DAOException("not found");
            }
        }
        return setter;
    }

    @Override
    public Collection<DrawerSetter> getAll() throws DAOException {
        // Returns a snapshot copy, so callers can iterate while the map changes.
        return new ArrayList(cache.values());
    }

    @Override
    public void remove(final String id) throws DAOException {
        final DrawerSetter val = cache.remove(id);
        // Prefs are rewritten only when something was actually removed.
        if (val != null) {
            saveToPrefs();
        }
    }

    @Override
    public void put(String key, final DrawerSetter item) throws DAOException {
        final DrawerSetter prev = cache.put(key, item);
        // Saving is skipped when the new item equals the previous one; for a new key, prev is
        // null, equals returns false and the data is saved.
        if (!item.equals(prev)) {
            saveToPrefs();
        }
    }

    private Collection<DrawerSetter> loadFromPrefs() {
        // A missing key reads as "[]", which parses to an empty collection.
        final String jsonArray = prefs.getString(this.prefsKey, "[]");
        Collection<DrawerSetter> result;
        try {
            result = GSON.fromJson(jsonArray, SETTER_COLLECTION_TYPE);
        } catch (JsonSyntaxException e) {
            // Malformed JSON is treated as no stored setters rather than failing construction.
            result = Collections.emptyList();
        }
        return result;
    }

    private void saveToPrefs() throws DAOException {
        final List<DrawerSetter> setters = new ArrayList(cache.values());
        final String data = GSON.toJson(setters);
        // apply() writes asynchronously; the array order follows the map's iteration order.
        prefs.edit().putString(prefsKey, data).apply();
    }
}
