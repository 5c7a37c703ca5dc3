/*
 * Keeps ExternalPluginSetter records in an in-memory map mirrored as one JSON string under
 * "ExternalPluginSetters" in the default SharedPreferences. The constructor loads every record
 * once, and from then on reads come only from the map. Each put, and each remove that finds an
 * entry, rewrites the whole JSON with Gson through apply. The DataAccess methods delegate to the
 * public setter methods of the same store.
 */
package com.evririo.lockscreen.plugins.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.DataAccess;
import com.evririo.start.server.recommender.model.ExternalPluginSetter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ExternalPluginSetterStore implements DataAccess<ExternalPluginSetter, String> {

    private final SharedPreferences preferences;
    /**
     * Entries loaded at construction are keyed by getName(), while saveSetter keys by whatever
     * string the caller passes (ExternalPluginManager passes the package name).
     */
    private final Map<String, ExternalPluginSetter> setters = new HashMap<>();

    @Override
    public ExternalPluginSetter getOrCreate(String s, Factory<ExternalPluginSetter, String> factory) throws DAOException {
        return getSetter(s, factory);
    }

    @Override
    public void put(String s, ExternalPluginSetter externalPluginSetter) throws DAOException {
        saveSetter(s, externalPluginSetter);
    }

    @Override
    public boolean contains(String s) throws DAOException {
        return containsSetter(s);
    }


    /**
     * A null context fails the Guava precondition with a NullPointerException before any
     * preference is read.
     */
    public ExternalPluginSetterStore(Context context) {
        Preconditions.checkNotNull(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        for (ExternalPluginSetter setter : loadSetters()) {
            setters.put(setter.getName(), setter);
        }
    }

    /**
     * A missing preference parses as "{}", and malformed JSON yields an empty list instead of an
     * error.
     */
    private Collection<ExternalPluginSetter> loadSetters() {
        final String json = preferences.getString("ExternalPluginSetters", "{}");
        List<ExternalPluginSetter> members;
        try {
            members = new Gson().fromJson(json, ExternalPluginSetters.class).getMembers();
        } catch (JsonSyntaxException ignored) {
            members = Collections.emptyList();
        }
        return members;
    }

    /**
     * Replaces any earlier setter under the same key, then persists the full map, not just this
     * entry.
     */
    public void saveSetter(String s, ExternalPluginSetter setter) throws DAOException {
        setters.put(s, setter);
        persistSetters();
    }

    /**
     * Returns the stored setter when present. A miss with a null factory throws DAOException "not
     * found", and otherwise the factory's result is returned without being stored.
     */
    public ExternalPluginSetter getSetter(String name, DataAccess.Factory<ExternalPluginSetter, String> factory) throws DAOException {
        ExternalPluginSetter setter = setters.get(name);
        if (setter != null) {
            return setter;
        } else {
            if (factory == null) {
                throw new DAOException("not found");
            }
            return factory.create(name);
        }
    }

    @Override
    public Collection<ExternalPluginSetter> getAll() throws DAOException {
        // Returns a new set, so later store changes do not show in it; setters equal by equals
        // collapse into one.
        return new HashSet<>(setters.values());
    }

    /**
     * Serializes every value in the map; apply commits asynchronously, so a crash right after may
     * lose the write.
     */
    private void persistSetters() throws DAOException {
        ExternalPluginSetters externalPluginSetters = new ExternalPluginSetters();
        externalPluginSetters.setMembers(Lists.newArrayList(setters.values()));
        String json = new Gson().toJson(externalPluginSetters);
        preferences.edit().putString("ExternalPluginSetters", json).apply();
    }

    public boolean containsSetter(String packageName) throws DAOException {
        return setters.containsKey(packageName);
    }

    @Override
    public void remove(String name) throws DAOException {
        // Persists only when a setter was actually removed, so unknown names cause no preference
        // write.
        ExternalPluginSetter remove = setters.remove(name);
        if (remove != null) {
            persistSetters();
        }
    }
}
