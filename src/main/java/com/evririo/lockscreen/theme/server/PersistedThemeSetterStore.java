/*
 * Keeps an in-memory map of theme setters with their install times, keyed by setter name, and
 * mirrors it to the default SharedPreferences as Gson JSON. The constructor loads both the current
 * JSON key and a legacy key, converts the legacy entries, and then rewrites everything under the
 * current key, so legacy data is migrated the first time the store is built. Each mutation (put,
 * or remove of a present key) updates the map first and then queues an asynchronous write of the
 * whole map. Reads are answered from the map alone and never touch storage.
 */
package com.evririo.lockscreen.theme.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.DataAccess;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.ThemeSetter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;

public class PersistedThemeSetterStore implements DataAccess<ThemeSetterWithTime, String> {
	
	private static final String TAG = PersistedThemeSetterStore.class.getSimpleName();

	/**
	 * Source of truth for all reads. Storage is written from it but never re-read after
	 * construction.
	 */
	private final Map<String, ThemeSetterWithTime> themeSetters;
	private final SharedPreferences prefs;

	public PersistedThemeSetterStore(final Context context) {
		this.themeSetters = new HashMap<String, ThemeSetterWithTime>();
		Preconditions.checkNotNull(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		final Collection<ThemeSetterWithTime> storedSetters = loadPersisted();
		for (final ThemeSetterWithTime setter : storedSetters) {
			// Keys come from setter names, so if the current and legacy stores both hold a name,
			// whichever entry the set yields last wins.
			themeSetters.put(setter.setter.getName(), setter);
		}
		try {
			// to migrate from old storage
			persist();
		} catch (DAOException e) {
			Logger.fatal(TAG, "Problem saving to persistant storage in const.", e);
		}
	}

	private Collection<ThemeSetterWithTime> loadPersisted() {
		final Set<ThemeSetterWithTime> ret = new HashSet<ThemeSetterWithTime>();

		// Check storage with ThemeSetterWithTime
		final String cfg = prefs.getString("StoredThemesWithTime", "{}");
		final Gson gson = new Gson();
		try {
			// With the default "{}" this yields an empty wrapper, so a first run with nothing
			// stored takes this path without a warning.
			ServerThemeSettersWithTime setters = gson.fromJson(cfg, ServerThemeSettersWithTime.class);
			ret.addAll(setters.getMembers());
		} catch (JsonSyntaxException e) {
			Logger.w(TAG, "Problem reading ServerThemeSettersWithTime objects from persistent storage", e);
		}

		// check storage with ThemeSetter
		if (prefs.contains("StoredThemes")) {
			final String legacyCfg = prefs.getString("StoredThemes", "{}");
			try {
				ServerThemeSetters legacySetters = gson.fromJson(legacyCfg, ServerThemeSetters.class);

				for(ThemeSetter item : legacySetters.getMembers()) {
					ThemeSetterWithTime sert = new ThemeSetterWithTime();
					sert.setter = item;
					// Legacy records carry no install time, so converted entries get zero.
					sert.installTime = 0;
					ret.add(sert);
				}
			} catch (JsonSyntaxException e) {
				Logger.w(TAG, "Problem reading ServerThemeSetters objects from persistent storage", e);
			} finally {
				// Removed in finally, so a legacy value that fails to parse is dropped as well and
				// is not retried on every start.
				prefs.edit().remove("StoredThemes").apply();
			}
		}

		return ret;
	}


	@Override
	public void put(final String key, final ThemeSetterWithTime value) throws DAOException {
		// The key is stored as given. Loading keys entries by setter name, so an entry put under a
		// different key reappears under its name after a restart.
		themeSetters.put(key, value);
		persist();
	}

	@Override
	public ThemeSetterWithTime getOrCreate(final String key, final DataAccess.Factory<ThemeSetterWithTime, String> factory)
			throws DAOException {
		ThemeSetterWithTime value = themeSetters.get(key);
		if (null == value) {
			if (null != factory) {
				// The created value is returned but is not put into the map or persisted; callers
				// must call put to keep it.
				value = factory.create(key);
			} else {
				throw new DAOException("not found");
			}
		}
		return value;
	}

	@Override
	public Collection<ThemeSetterWithTime> getAll() throws DAOException {
		// A new set is returned, so callers may add or remove elements without changing the store;
		// the elements are the stored objects themselves.
		final Set<ThemeSetterWithTime> c = new HashSet<ThemeSetterWithTime>(
				themeSetters.values());
		return c;
	}

	private void persist() throws DAOException {
		final ExecutorService pool = ExecutorsController.INSTANCE.QUEUE_EXECUTOR;
		// The returned future is never awaited, so this method returns before the write happens
		// and write failures do not reach the caller.
		final CompletionService<String> ecs = new ExecutorCompletionService<String>(pool);
		// save asynchronously
		ecs.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return doPersist();
			}

			public String doPersist() throws Exception {
				final ServerThemeSettersWithTime settersWithTime = new
						ServerThemeSettersWithTime();
				// The map is read when the task runs on the queue executor, not when persist was
				// called, so the snapshot includes any changes made in between.
				settersWithTime.setMembers(Lists.newArrayList(themeSetters.values()));
				final Gson gson = new Gson();
				final String cfg = gson.toJson(settersWithTime);
				// apply updates the in-memory preferences at once and writes them to disk in the
				// background.
				prefs.edit().putString("StoredThemesWithTime", cfg).apply();
				return null;
			}
		});
	}

	@Override
	public boolean contains(final String key) throws DAOException {
		return themeSetters.containsKey(key);
	}

	@Override
	public void remove(final String id) throws DAOException {
		final ThemeSetterWithTime setter = themeSetters.remove(id);
		// Only a real removal triggers a write; removing an absent id does nothing.
		if (null != setter) {
			persist();
		}
	}
}
