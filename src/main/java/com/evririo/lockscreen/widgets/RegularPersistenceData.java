/*
 * Builds a widget's three boolean preferences (enabled, visible and toggle), each keyed by the
 * widget id plus a fixed suffix and read from the app's default SharedPreferences.
 */
package com.evririo.lockscreen.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

public class RegularPersistenceData extends WidgetPersistenceData {
	
	private static final String ENABLED = "_enabled";
	private static final String VISIBLE = "_visible";
	private static final String TOGGLE  = "_toggle";

	public RegularPersistenceData(String id, boolean pluginEnabledDefault, boolean visibleDefault, boolean toggeldDefault) {
		super(id, new WidgetPreference(getEnabledKeyFormat(id), pluginEnabledDefault),
				new WidgetPreference(getVisibleKeyFormat(id), visibleDefault),
				new WidgetPreference(getToggleKeyFormat(id), toggeldDefault));
	}
	
	/**
	 * customPrefKey is passed only to the enabled preference; the visible and toggle keys are
	 * built from the id as in the other constructor.
	 */
	public RegularPersistenceData(String id, String customPrefKey, boolean pluginEnabledDefault,
			boolean visibleDefault, boolean toggeldDefault) {
		super(id, new WidgetPreference(getEnabledKeyFormat(id), customPrefKey, pluginEnabledDefault),
				new WidgetPreference(getVisibleKeyFormat(id), visibleDefault),
				new WidgetPreference(getToggleKeyFormat(id), toggeldDefault));
	}
	
	/**
	 * For example, id "music" gives the key "music_enabled".
	 */
	public static final String getEnabledKeyFormat(String id) {
		return id + ENABLED;
	}
	
	public static final String getVisibleKeyFormat(String id) {
		return id + VISIBLE;
	}
	
	public static final String getToggleKeyFormat(String id) {
		return id + TOGGLE;
	}

	@Override
	protected SharedPreferences getPreferences(Context context) {
		// Uses the application context, so every caller resolves to the same default preferences
		// file.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()); 		
	}
	
	@Override
	public List<WidgetPreference> getAllBooleanPreferences() {
			
		return super.getAllBooleanPreferences();
	}

}
