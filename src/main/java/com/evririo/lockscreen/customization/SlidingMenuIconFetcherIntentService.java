/*
 * Keeps the dynamic sliding-menu option's icon in ShortcutIconCache under the fixed key
 * "sliding_menu_package_name". For each request it reads the icon URL from default preferences and
 * downloads or removes the entry according to the intent's flag, then raises a counter preference.
 * refreshSlidingMenuIcon fills the entry on the shared executor only when it is missing.
 * createSlidingMenuRequestIntent builds the broadcast that the receiver forwards here, with the
 * flag set to false.
 */
package com.evririo.lockscreen.customization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.settings.ShortcutIconCache;
import com.evririo.lockscreen.utils.Logger;

/**
 * Background service that caches or removes the icon of the dynamic sliding menu option.
 */
public class SlidingMenuIconFetcherIntentService extends IntentService {
	
	private SharedPreferences preferences = null;

    public SlidingMenuIconFetcherIntentService() {
        super("SlidingMenuIconFetcher");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
    	preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	String urlIcon = preferences.getString(
    			"SlidingMenuDynamicOption_icon_url_key", null);
    	Bundle bundle = intent.getExtras();
    	// Without extras the icon is downloaded. With extras but no flag key, Bundle.getBoolean
    	// returns false and the icon is removed.
    	boolean isDynamicMenuItem = true;
		if (bundle != null) {
			isDynamicMenuItem = bundle.getBoolean("is_dynamic_menu_option_enabled");
		}

    	if (urlIcon != null) {
    		addOrRemoveImageFromCache(urlIcon, isDynamicMenuItem, ShortcutIconCache.getInstance(getApplicationContext()));
    	}
    	else {
    		Logger.w("SlidingMenuIconFetcher",
    				"onHandleIntent - urlIcon is null: settername=" +
    				preferences.getString(
    						"SlidingMenuDynamicOption_general_setter_name", null));
    	}
    	Editor preferencesEditor = preferences.edit();
    	// The counter starts from 0 and goes up on every handled request, including those where no
    	// URL was stored.
    	int current = preferences.getInt("SlidingMenuDynamicOption_icon_written_to_cache",
    			0);
    	preferencesEditor.putInt("SlidingMenuDynamicOption_icon_written_to_cache",
    			++current);
    	preferencesEditor.apply();
    	
    }
    
    private void addOrRemoveImageFromCache(String imageUrl, boolean isDynamicEnabled,
			ShortcutIconCache shortcutIconCacheInstance) {
    	if (isDynamicEnabled) {
            // Removing first means a failed download leaves no entry rather than the old icon.
            shortcutIconCacheInstance.remove("sliding_menu_package_name");
    		Logger.d("SlidingMenuIconFetcher", "addOrRemoveImageFromCache() - add image " + imageUrl +
    				" from cache..");
            String cachedFileName = shortcutIconCacheInstance.downloadAndCache(imageUrl, "sliding_menu_package_name");
    		Logger.d("SlidingMenuIconFetcher", "SlidingMenuIconFetcherIntentService.onHandleIntent() - After writing to cache. Return name is: " + cachedFileName);
    	}
    	else {
    		boolean result = shortcutIconCacheInstance.remove("sliding_menu_package_name");
    		Logger.d("SlidingMenuIconFetcher", "addOrRemoveImageFromCache() - remove image from cache. Result is: " + result);
    	}
		
	}

	/**
	 * Returns early if the URL, title or action is empty. The download runs on QUEUE_EXECUTOR only
	 * when the key is absent, so an existing icon is not replaced even if the URL changed.
	 */
	public static void refreshSlidingMenuIcon(final Context context) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	final String imageUrl = preferences.getString("SlidingMenuDynamicOption_icon_url_key", null);
    	final String labelName = preferences.getString("SlidingMenuDynamicOption_title_key", null);
    	final String actionNameTemp = preferences.getString("SlidingMenuDynamicOption_action_url_key", null);
    	if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(labelName) || TextUtils.isEmpty(actionNameTemp)) {
    		return;
    	}

        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
			
			@Override
			public void run() {
				if (! ShortcutIconCache.getInstance(context).contains("sliding_menu_package_name")) {
					Logger.d("SlidingMenuIconFetcher", "refreshSlidingMenuIcon() - Loading " + imageUrl);
					ShortcutIconCache.getInstance(context).downloadAndCache(imageUrl,
					        "sliding_menu_package_name");					
				}
				
			}
		});

    }

	public static Intent createSlidingMenuRequestIntent() {
		Intent intentSliding = new Intent("com.evririo.lockscreen.SLIDING_MENU_REQUEST");
		Bundle bundle = new Bundle();
		boolean isDynamicOption = false;
		// The flag is always false, so handling this request removes the cached icon.
		bundle.putBoolean("is_dynamic_menu_option_enabled", isDynamicOption);
		intentSliding.putExtras(bundle);
		return intentSliding;
	}

}
