/*
 * Exposes the external-sites notification toggle as a SettingItem whose state lives in the default
 * shared preferences. isEnabled reads a stored flag, falling back to a stored default and then to
 * a boolean resource, while setEnabled writes the flag, marks it as chosen by the user and reports
 * the change to analytics. getStatisticsKey combines both flags into one string, and items sort by
 * their localized name.
 */
package com.evririo.lockscreen.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.brilerex.plugin.util.PluginKeys;

public class ExternalSitesItem implements SettingItem {
	
	private Context mContext;
	
	public ExternalSitesItem (Context context) {
		this.mContext = context;
	}
	
	@Override
	public ILockScreenPlugin getPlugin() {
		// No plugin, package name or sort order backs this item, so these getters return null and
		// callers must handle that.
		return null;
	}
	
	@Override
	public String getName() {
		return mContext.getResources().getString(R.string.setting_notifications_external_site);
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
		return AppUtils.loadPreloadDrawableDefault(
				mContext.getResources().getString(R.string.drawable_external_site_icon));
	}
	
	@Override
	public boolean isEnabled() {
		// Falls back to getDefaultEnabled only while the user-facing key has never been written.
		return getSharedPreferences().getBoolean(getEnabledKey(), getDefaultEnabled());
	}
	
	/**
	 * Returns the default "enabled" value, stored in the preferences or taken from the resources.
	 * @return
	 */
	private boolean getDefaultEnabled() {
		SharedPreferences prefs = getSharedPreferences();
		// Two-level default: a preference whose key comes from a string resource wins, and only
		// when it is absent does the bundled boolean resource decide.
		return prefs.getBoolean(
		                mContext.getString(R.string.external_sites_enabled_default_value_key),
                mContext.getResources().getBoolean(R.bool.external_sites_default_value));
	}

	/**
	 * Indicates whether this setting was ever enabled or disabled by the 
	 * user.
	 * @return
	 */
	public boolean isEnabledByUser() {
		return getSharedPreferences().getBoolean(getUserSetKey(), false);
	}

	@Override
	public void setEnabled(boolean enabled) {
        // Both keys go through one editor, so the value and the user-set marker are written
        // together; apply persists them asynchronously.
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        final String enabledKey = getEnabledKey();
        final String userSetKey = getUserSetKey();
        editor.putBoolean(enabledKey, enabled);
        editor.putBoolean(userSetKey, true);
        editor.apply();
		// Reported after the preference write is queued, with the same key name used for storage.
		GA.getInstance(mContext).reportNotificationActive("external_screen_notification", enabled);
	}

	@Override
	public boolean isDrawerWithChildren() {
		return false;
	}

	@Override
	public String getPackageName() {
		return null;
	}

	@Override
	public Integer getSortOrder() {
		return null;
	}

	@Override
	public boolean isAllowedByDefault() {
		return false;
	}

	@Override
	public void onOpen(final Activity activity) {
		//No Action needed
	}
	
	@Override
	public int compareTo(final SettingItem another) {
	    return compareByName(another);
	}
	
	private SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	private String getEnabledKey() {
		return "external_screen_notification";
	}
	
	private String getUserSetKey() {
		return "external_screen_notification_by_user";
	}
	
	public String getStatisticsKey(Context context) {
		StringBuffer stringBuffer = new StringBuffer();
		// Builds the prefix, then the loop appends the digit 2 four times, giving
		// "external_screen_notification_2222" before the two flags.
		stringBuffer.append("external_screen_notification").append("_");
        for (int i = 0; i < 4; i++) {
            stringBuffer.append(String.valueOf(2));
        }
	    // Each flag is read fresh from preferences, so the key reflects the state at call time.
	    final boolean isEnabled = isEnabled();
	    final boolean isEnabledByUser = isEnabledByUser();
	    stringBuffer.append(PluginKeys.toKeyFlag(isEnabled));
	    stringBuffer.append(PluginKeys.toKeyFlag(isEnabledByUser));
	    
	    return stringBuffer.toString();
	}
	
    /**
     * Standard name comparison ascending
     * @param setting the object to be compared.
     * @return negative value if the current is less than param, positive value if greater than
     * param and zero if equal
     */
    public int compareByName(final SettingItem setting){
    	// Uses String.compareTo, so ordering is case-sensitive and lexicographic on the localized
    	// names.
    	return getName().compareTo(setting.getName());
    }
}
