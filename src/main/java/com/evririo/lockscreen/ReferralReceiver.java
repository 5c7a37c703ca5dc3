/*
 * Handles install-referrer broadcasts. Every broadcast is first forwarded to the modules manager.
 * Only the first INSTALL_REFERRER action is parsed: it stores the raw referrer and the whitelisted
 * key=value pairs in the "utm_prefs" preferences. A boolean marker in a separate preferences file
 * records that this has happened, so later broadcasts skip the parsing.
 */
package com.evririo.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;

import java.util.Arrays;
import java.util.List;

public class ReferralReceiver extends BroadcastReceiver {
	/**
	 * Serves as both the preferences file name and the boolean key inside that file.
	 */
	final private static String utmReceivedKey = "is_received_utm_before_" + LockerActivity.class.getPackage().getName();

	public final static List<String> expectedUtmParams;
	static {
		// Only keys in this list are copied into utm_prefs; every other referrer parameter is
		// dropped.
		String[] val = {
				"utm_source",
				"utm_medium",
				"utm_term",
				"utm_content",
				"utm_campaign",
				"pid",
				"c",
				"af_tranid",
				"af_siteid",
				"af_c_id",
				"af_adset",
				"af_adset_id",
				"af_ad",
				"af_ad_id",
				"af_ad_type",
				"af_cost_model",
				"af_cost_value",
				"af_cost_currency"
		};
		expectedUtmParams = Arrays.asList(val);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.d("ReferrerIM", "Receive referrer");

		Application app = Application.getInstance();
		if (app != null) {
			app.getModulesManager().onReferralReceive(context, intent);
		}

		SharedPreferences prefs = context.getSharedPreferences(utmReceivedKey, android.content.Context.MODE_PRIVATE);
		// The marker is written before any parsing, so a broadcast that fails or carries no
		// referrer still counts as the one handled.
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")
				&& !prefs.getBoolean(utmReceivedKey, false)) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			editor.putBoolean(utmReceivedKey, true);
			editor.apply();

			final SharedPreferences utmPrefs = context.getSharedPreferences("utm_prefs", android.content.Context.MODE_PRIVATE);
			try {
				Bundle e = intent.getExtras();
				if (e != null) {
					// Looking up any key forces the extras to be unparcelled; unreadable extras
					// throw here and the receiver returns without saving.
					e.containsKey(null);
				}
			} catch (Exception ignored) {
				return;
			}
			String referrer = intent.getStringExtra("referrer");
			if (referrer == null || referrer.length() == 0) {
				Logger.d("ReferrerIM", "Error: couldn't find \"referrer\" extra!");
			} else {
				Logger.d("ReferrerIM", "Get referrer : " + referrer + ";");
				editor = utmPrefs.edit();
				editor.clear();
				editor.putString("referrer_data", referrer);

				// The still-encoded string has already been stored under referrer_data; only this
				// decoded copy is split into parameters.
				referrer = Uri.decode(referrer);

				if ((intent.getData() != null) && (intent.getData().getPath() != null)) {
					// When the intent data has a path, that path replaces the raw referrer under
					// referrer_data.
					editor.putString("referrer_data", intent.getData().getPath());
					Logger.d("ReferrerIM", "referrer_data = " + intent.getData().getPath());
				}

				// Example: "utm_source=abc&x=1&k=&a=b=c" stores only utm_source=abc. x is not
				// whitelisted. "k=" yields one part, because split drops trailing empties. "a=b=c"
				// yields three parts.
				String[] params = referrer.split("&");
				for (String param : params) {
					if (param.length() > 0) {
						String[] keyValue = param.split("=");
						if (keyValue.length == 2) {
							String key = keyValue[0];
							String value = keyValue[1];
							if (expectedUtmParams.contains(key)) {
								Logger.debugFormat("ReferrerIM", "found expected param: key=%s value=%s", key, value);
								editor.putString(key, value);
							}
						}
					}
				}
				editor.apply();
				Logger.d("ReferrerIM", "Success saving into preference!");

				if (!utmPrefs.getAll().isEmpty()) {
					GA.getInstance(context).onStop();
				}
			}
		}
	}
}
