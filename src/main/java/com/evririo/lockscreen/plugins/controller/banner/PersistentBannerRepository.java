/*
 * Keeps BannerSetter objects in a concurrent in-memory map keyed by ids from the supplied
 * IdFactory, mirrored as one JSON list under a single default SharedPreferences key. The
 * constructor loads that list once. After that, contains, getOrCreate and getAll read only the
 * map, while remove and put rewrite the whole list only when the map actually changed.
 */
package com.evririo.lockscreen.plugins.controller.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.utils.AbstractDataAccess;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.DataAccess;
import com.evririo.start.server.recommender.model.BannerSetter;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PersistentBannerRepository extends AbstractDataAccess<BannerSetter> {
	/**
	 * Gson needs this captured generic type to turn the stored JSON array back into a collection
	 * of BannerSetter.
	 */
	private static final Type bannerListType = new TypeToken<Collection<BannerSetter>>() {}.getType();
	private static final Gson GSON = new Gson();

	/**
	 * Public and mutable, so writes made directly to it are not persisted until saveToPrefs is
	 * called.
	 */
	public final Map<String, BannerSetter> banners;

	private final SharedPreferences preferences;
	private final String prefsKey;

	public PersistentBannerRepository(Context ctx,
			AbstractDataAccess.IdFactory<BannerSetter> idFactory, String prefsKey) {
		super(idFactory);
		this.banners = new ConcurrentHashMap<>();
		this.prefsKey = Preconditions.checkNotNull(prefsKey);

		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

		for (final BannerSetter setter : loadFromPrefs()) {
			// If two stored setters map to the same id, the later one in the list replaces the
			// earlier.
			banners.put(idFactory.getId(setter), setter);
		}
	}

	@Override
	public boolean contains(String id) throws DAOException {
		return banners.containsKey(id);
	}

	@Override
	public void remove(String id) throws DAOException {
		// Removing an id that is not present writes nothing.
		if (banners.remove(id) != null) {
			saveToPrefs();
		}
	}

	@Override
	public BannerSetter getOrCreate(String id, DataAccess.Factory<BannerSetter, String> factory) throws DAOException {
		BannerSetter setter = null;
		for (final BannerSetter s : banners.values()) {
			// The requested id is used as a regular expression against each stored id, so the
			// first match in the map's unordered iteration wins.
			if (id.matches(getIdFactory().getId(s))) {
				setter = s;
				break;
			}
		}
		// With no match, a null factory raises DAOException; a factory-created setter is returned
		// without being added to the map or saved.
		if (setter == null) {
			if (factory == null) {
				throw new DAOException("no item with id " + id + " was found");
			}
			setter = factory.create(id);
		}
		return setter;
	}

	@Override
	public Collection<BannerSetter> getAll() throws DAOException {
		return new ArrayList<>(banners.values());
	}

	@Override
	public void put(final String id, BannerSetter setter) throws DAOException {
		// put returns the previous value, and equals against null is false, so a new id always
		// saves; replacing a setter with an equal one skips the write.
		if (!setter.equals(banners.put(id, setter))) {
			saveToPrefs();
		}
	}

	private Collection<BannerSetter> loadFromPrefs() {
		// A missing key defaults to an empty JSON array, giving an empty collection.
		final String str = preferences.getString(prefsKey, "[]");
		Collection<BannerSetter> col;
		try {
			col = GSON.fromJson(str, bannerListType);
		} catch (JsonSyntaxException e) {
			col = Collections.emptyList();
		}
		return col;
	}

	public void saveToPrefs() throws DAOException {
		final String jsonSetters = GSON.toJson(new ArrayList<>(banners.values()));
		// apply commits to memory at once and writes to disk asynchronously.
		preferences.edit().putString(prefsKey, jsonSetters).apply();
	}
}
