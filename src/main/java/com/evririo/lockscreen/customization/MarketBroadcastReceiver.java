/*
 * On a config-change broadcast, copies market-related string extras into the default shared
 * preferences. Each value is written only when it is non-empty, so an absent or empty extra keeps
 * the stored value. All writes share one editor that is applied once at the end.
 */
package com.evririo.lockscreen.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evririo.lockscreen.utils.Logger;

public class MarketBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		Logger.d("MarketBroadcastReceiver", "onReceive with action: " + intentAction);

		if (intentAction.equalsIgnoreCase("action_config_changed")) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();

			// The first five extras are stored under camelCase preference keys that differ from
			// their extra names. The four content-control extras keep their names as keys.
			String useGoogle = intent.getStringExtra("market_use_google");
			String marketUseInAppBrowser = intent.getStringExtra("market_use_in_app_browser");
			String useExtraParams = intent.getStringExtra("market_use_extra_params");
			String themeUrl = intent.getStringExtra("market_theme_url");
			String pluginsUrl = intent.getStringExtra("market_plugins_url");
			String marketUseThemes = intent.getStringExtra("market_use_themes");
			String marketUseRating = intent.getStringExtra("market_use_rating");
			String marketUseShare = intent.getStringExtra("market_use_share");
			String marketUseApk = intent.getStringExtra("market_use_apk");
			
			Logger.d("MarketBroadcastReceiver", "onReceive() - Content control: Themes = "
							+ marketUseThemes + " Rate = " + marketUseRating + " Share = " + marketUseShare+ " RSS = " + marketUseApk );
			
			// Only one of these two keys is written per broadcast. When the first extra is
			// non-empty, the in-app-browser extra is ignored even if it is also present.
			if (!TextUtils.isEmpty(useGoogle)) {
				editor.putString("marketUseGoogle", useGoogle);
			} else if (!TextUtils.isEmpty(marketUseInAppBrowser)) {
				editor.putString("marketUseInAppBrowser", marketUseInAppBrowser);
			}
			
			if (!TextUtils.isEmpty(useExtraParams)) {
				editor.putString("marketUseExtraParams", useExtraParams);
			}

			if (!TextUtils.isEmpty(themeUrl)) {
				editor.putString("marketThemeUrl", themeUrl);
			}
			
			if (!TextUtils.isEmpty(pluginsUrl)) {
				editor.putString("marketPluginsUrl", pluginsUrl);
			}
			
			// Content control
			putPreferenceIfNeeded(editor, "market_use_themes", marketUseThemes);
			putPreferenceIfNeeded(editor, "market_use_rating", marketUseRating);
			putPreferenceIfNeeded(editor, "market_use_apk", marketUseApk);
			putPreferenceIfNeeded(editor, "market_use_share", marketUseShare);
			
			
			// apply writes asynchronously and still runs when every extra was empty, in which case
			// nothing changes.
			editor.apply();
		}
	}
	
	/**
	 * Applies the same non-empty rule as the inline checks above and logs each pair it writes.
	 */
	private void putPreferenceIfNeeded(SharedPreferences.Editor editor, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			Logger.d("MarketBroadcastReceiver", "writeToSharedPreferencesIfNeeded() - " + "key: "
					+ key + " value: " + value);
			editor.putString(key, value);
		}
	}
	
}
