/*
 * Supplies advertising and device identifiers, and puts them in place of placeholder tokens such
 * as CT_SUID in request parameters and request strings. Each identifier comes from a Guava
 * Supplier built in the constructor. The IMEI, MAC and advertising-info lookups are memoized for
 * ten seconds, and the AID, EAID and limit-tracking values all read that one cached advertising
 * info. A preference-backed AidStore holds the user id, the advertising id seen with it and the
 * use-IMEI flag, and follows configuration changes as a listener. Which values the placeholders
 * receive depends on that flag and on whether advertising info can be fetched.
 */
package com.evririo.lockscreen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.WorkerThread;
import android.telephony.TelephonyManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.customization.CustomizationManager;
import com.evririo.lockscreen.plugins.PluginPreferences;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.DeviceIdSources.NetworkInterfaceMacAddressProvider;
import com.evririo.lockscreen.utils.DeviceIdSources.WifiMacAddressProvider;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.evririo.lockscreen.utils.permissions.PermissionRequester;
import com.evririo.lockscreen.utils.permissions.PermissionsGroup;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.common.base.Function;
import com.google.common.base.Stopwatch;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A one-stop shopping access point for Ad specific identifiers and their meta-data.
 */
@WorkerThread
public class AdIdentifierProvider {

	/**
	 * Values that count as no usable IMEI when the effective id is chosen; any of them makes
	 * resolveEffectiveAid fall back to the MAC address.
	 */
	private final static List<String>
			invalidIds = Arrays.asList("", "0000000000000000", null);

	/**
	 * The singleton is built with the application context on the first getInstance call, when this
	 * holder class is initialized.
	 */
	private static class InstanceHolder {
		private static final AdIdentifierProvider
				instance = new AdIdentifierProvider(Application.getInstance());
	}

	public static AdIdentifierProvider getInstance() {
		return InstanceHolder.instance;
	}

	private final static String TAG = AdIdentifierProvider.class.getSimpleName();

	private final Supplier<String> macSupplier;
	/**
	 * These three suppliers are not memoized themselves; each call reads adInfoSupplier, so AID,
	 * EAID and limit flag fetched within ten seconds come from a single lookup.
	 */
	private final Supplier<String> aidSupplier;
	private final Supplier<Boolean> limitAdTrackingSupplier;
	/**
	 * Not cached: every call re-runs the change check against the store and may reset the stored
	 * user id.
	 */
	private final Supplier<String> suidSupplier;
	private final Supplier<String> eaidSupplier;
	private final Supplier<String> effectiveAidSupplier;

	private final Supplier<String> imeiSupplier;
	/**
	 * Holds null when the lookup failed, and that null is kept for the ten seconds like a real
	 * result.
	 */
	private final Supplier<AdvertisingIdClient.Info> adInfoSupplier;

	/**
	 * Assigned last in the constructor; the suppliers read it only when called, so no get may run
	 * before construction ends.
	 */
	private final AidStore store;

	/**
	 * The first get runs s, later gets within ten seconds return the stored value, and the next
	 * get after that calls s again.
	 */
	private static <T> Supplier<T> withTenSecondExpiry(Supplier<T> s) {
		return Suppliers.memoizeWithExpiration(s, 10, TimeUnit.SECONDS);
	}

	private AdIdentifierProvider(final Context context) {
		imeiSupplier = withTenSecondExpiry(new Supplier<String>() {
			@Override
			public String get() {
				final TelephonyManager telephonyManager =
						(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				final PermissionRequester permissionRequester = PermissionRequester.getInstance();
				String imei = "";
				// Without a telephony manager or the granted READ_PHONE_STATE group the result
				// stays empty; nullToEmpty also turns a null device id into an empty string.
				if (telephonyManager != null && permissionRequester.areGroupGranted(PermissionsGroup.READ_PHONE_STATE)) {
					imei = com.google.common.base.Strings.nullToEmpty(telephonyManager.getDeviceId());
				}
				return imei;
			}
		});

		macSupplier = withTenSecondExpiry(new Supplier<String>() {
			@Override
			public String get() {
				// API 23 (M) and above read the MAC from the network interfaces; older versions
				// use the Wi-Fi provider.
				boolean useAndroidMethod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
				return (useAndroidMethod ? new NetworkInterfaceMacAddressProvider() : new WifiMacAddressProvider())
						.getMacAddress(context);
			}
		});

		adInfoSupplier = withTenSecondExpiry(new Supplier<AdvertisingIdClient.Info>() {
			@Override
			public AdvertisingIdClient.Info get() {
				AdvertisingIdClient.Info adInfo = null;
				try {
					Assertions.noOp();
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				} catch (IllegalStateException | GooglePlayServicesRepairableException
						| IOException | GooglePlayServicesNotAvailableException e) {
					// The caught failures are logged and yield null, which callers read as
					// advertising info being unavailable.
					Logger.i(TAG, "unexpected error", e);
				}
				return adInfo;
			}
		});

		aidSupplier = new Supplier<String>() {
			@Override
			public String get() {
				final AdvertisingIdClient.Info advertisingIdInfo = adInfoSupplier.get();
				// "NA" marks missing advertising info; detectAidChange and effectiveAidSupplier
				// test for this exact string.
				String aid = "NA";
				if (advertisingIdInfo != null) {
					aid = advertisingIdInfo.getId();
				}
				return aid;
			}
		};

		limitAdTrackingSupplier = new Supplier<Boolean>() {
			@Override
			public Boolean get() {
				final AdvertisingIdClient.Info advertisingIdInfo = adInfoSupplier.get();
				// Stays null without advertising info, so callers of getLimitAdTracking must
				// handle null.
				Boolean limitTracking = null;
				if (advertisingIdInfo != null) {
					limitTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
				}
				return limitTracking;
			}
		};

		suidSupplier = new Supplier<String>() {
			@Override
			public String get() {
				// Seeds the store on first use so the comparison below has a stored last-known id.
				store.initUserIdIfAbsent();
				if (detectAidChange()) {
					onAidChanged(context);
				}
				return store.getUserId();
			}

			// A change needs the EAID to differ from the stored value and the AID to be neither
			// "NA" nor the stored value. Example: the stored value is "x" and tracking is limited,
			// so the EAID is "OPT_OUT" and differs, but the AID is still "x", so no change is
			// reported.
			private boolean detectAidChange() {
				final String lastKnownEaid = store.getLastKnownEaid();
				final String currentEaid = getEaid();
				Logger.debugFormat(TAG, "detectEaidChange - lastKnownAid = %s, currentEaid = %s",
						lastKnownEaid, currentEaid);
				if (!currentEaid.equals(lastKnownEaid)) {
					final String currentAid = getAid();
					if (!currentAid.equals("NA") && !currentAid.equals(lastKnownEaid)) {
						Logger.debug(TAG, "detectAidChange() - aid was changed! return TRUE!");
						return true;
					}
				}
				return false;
			}

			// The user id in the stored server URL is blanked first. Clearing the stored user id
			// then also records the current AID as last known, so the next check compares against
			// it. Finally AID_WAS_CHANGED is broadcast and the reset is reported to analytics.
			private void onAidChanged(Context context) {
				PluginPreferences pluginPrefs = CustomizationManager.getInstance(context);
				String configServerUrl = pluginPrefs.getString("server_url", null);
				if (configServerUrl != null) {
					configServerUrl = resetSuidInUrl(configServerUrl);
					pluginPrefs.putString("server_url", configServerUrl);
				}

				store.saveUserId("");
				Logger.debugFormat(TAG, "onAidChange - lastKnownEaid changed: configServerUrl=%s",
						pluginPrefs.getString("server_url",
								context.getString(R.string.config_customization_server_url_default_value)));

				context.sendBroadcast(new Intent("com.evririo.lockscreen.AID_WAS_CHANGED"));
				GA.getInstance(context).reportResetAid();
			}

			/**
			 * Replaces the user id segment of the URL with a wildcard.
			 * @return new URL string
			 */
			private String resetSuidInUrl(String oldUrl) {
				String newUrl = oldUrl;
				int suidIndex = oldUrl.indexOf("suid/");
				int firstIndex = oldUrl.indexOf("/first");
				if (suidIndex != -1 && firstIndex != -1) {
					String removedSuid = oldUrl.substring(suidIndex, firstIndex);
					newUrl = newUrl.replace(removedSuid, "suid/*");
				}
				Logger.debugFormat(TAG,
						"resetSuidInUrl - old = %s, suid index = %s, first index = %s, new = %s",
						oldUrl, suidIndex, firstIndex, newUrl);
				return newUrl;
			}
		};

		eaidSupplier = new Supplier<String>() {
			@Override
			public String get() {
				final AdvertisingIdClient.Info advertisingIdInfo = adInfoSupplier.get();
				String eaid = "NA";
				if (advertisingIdInfo != null) {
					// With ad tracking limited the value is "OPT_OUT" instead of the advertising
					// id.
					eaid = advertisingIdInfo.isLimitAdTrackingEnabled()
							? "OPT_OUT" : advertisingIdInfo.getId();
				}
				return eaid;
			}
		};

		effectiveAidSupplier = new Supplier<String>() {
			@Override
			public String get() {
				String id = eaidSupplier.get();
				// Only missing advertising info triggers the fallback; "OPT_OUT" is returned as
				// is. If the fallback gives an empty string, "NA" is kept.
				if (id.equals("NA")) {
					String idLocal = resolveEffectiveAid();
					if (!idLocal.equals("")) {
						id = idLocal;
					}
				}
				return id;
			}

			private String resolveEffectiveAid() {
				String idLocal = imeiSupplier.get();
				// The IMEI is tried first; a value found in invalidIds falls through to the MAC.
				if (invalidIds.contains(idLocal)) {
					idLocal = macSupplier.get();
				}
				return idLocal;
			}
		};

		final PluginPreferences pluginPrefs = CustomizationManager.getInstance(context);
		store = new AidStore(context);
		// The store listens to plugin preference changes, so "suid" and "use_imei_id" values from
		// the configuration reach it.
		pluginPrefs.addListener(store);
	}

	public String getAid() {
		return aidSupplier.get();
	}

	public String getEaid() {
		return eaidSupplier.get();
	}

	public String getEffectiveAid() {
		return effectiveAidSupplier.get();
	}

	public String getImei() {
		return imeiSupplier.get();
	}

	public String getMac() {
		return macSupplier.get();
	}

	public Boolean getLimitAdTracking() {
		return limitAdTrackingSupplier.get();
	}

	public String getSuid() {
		return suidSupplier.get();
	}

	public boolean isUseImei() {
		return this.store.isUseImei();
	}

	@WorkerThread
	public List<NameValuePair> getDefaultParams() {
		// Every value is a placeholder, so the result holds these five names in this order, with
		// values chosen by currentReplacements.
		final ImmutableList.Builder<NameValuePair> params = ImmutableList.builder();
		params.add(new BasicNameValuePair("suid", "CT_SUID"));
		params.add(new BasicNameValuePair("aid", "CT_AID"));
		params.add(new BasicNameValuePair("oof", "CT_OOF"));
		params.add(new BasicNameValuePair("imei", "CT_IMEI"));
		params.add(new BasicNameValuePair("mac", "CT_MAC"));
		return substituteParams(params.build());
	}

	/**
	 * Substitutes the params with values as detailed by the class.
	 *  @param params the list of key-value pairs
	 * @return substituted version of the params
	 */
	@WorkerThread
	public List<NameValuePair> substituteParams(final List<NameValuePair> params) {
		// A null list gives null; otherwise the input is copied and left unchanged.
		if (params == null) {
			return null;
		}
		final ImmutableMap<String, Supplier<String>> replacements = currentReplacements();
		final List<NameValuePair> substituted = Lists.newArrayList(params);
		final List<NameValuePair> subToAdd = Lists.newArrayListWithCapacity(replacements.size());
		final Iterator<NameValuePair> iterator = substituted.iterator();
		// Example: [a=1, suid=CT_SUID, b=2] becomes [a=1, b=2, suid=<user id>]. A matched pair is
		// removed during iteration and re-added at the end, while unmatched pairs keep their
		// order. Only an exact value match is replaced, and the label moves on to the next pair
		// after the first match.
		NextParam:
		while (iterator.hasNext()) {
			final NameValuePair next = iterator.next();
			final String paramName = next.getName();
			final String paramValue = next.getValue();

			for (
					final Map.Entry<String, Supplier<String>> entry : replacements.entrySet()) {
				final String key = entry.getKey();
				if (key.equals(paramValue)) {
					// The supplier runs only for a matched pair, so the suid change check runs
					// only when CT_SUID is present.
					subToAdd.add(new BasicNameValuePair(paramName, entry.getValue().get()));
					iterator.remove();
					continue NextParam;
				}
			}
		}
		substituted.addAll(subToAdd);
		return substituted;
	}

	public String rewriteRequest(final String original) {
		if (original == null) {
			return null;
		}

		final ImmutableMap<String, Supplier<String>> replacements = currentReplacements();
		String rewritten = original;
		for (final Map.Entry<String, Supplier<String>> entry : replacements.entrySet()) {
			final String key = entry.getKey();
			// Each key is replaced everywhere it occurs, in the map's insertion order; a supplier
			// runs only when its key is present.
			if (rewritten.contains(key)) {
				rewritten = rewritten.replace(key, entry.getValue().get());
			}
		}
		if (!original.equals(rewritten)) {
			Logger.debug(TAG, MessageFormat
					.format("rewriteRequest: original={0} rewritten={1}", original, rewritten));
		}
		return rewritten;
	}

	/**
	 * Writes the preference, which from then on overrides the resource default in isUseImei.
	 */
	public void setUseImei(final boolean yeOfLittleFaith) {
		store.setUseImei(yeOfLittleFaith);
	}

	/**
	 * The server's FORCE_IMEI setter.
	 */
	public void setForceImei(final Boolean force) {
		// Precondition: force must not be null, since it is unboxed for setUseImei.
		setUseImei(force);
	}

	private ImmutableMap<String, Supplier<String>> currentReplacements() {
		final ImmutableMap<String, Supplier<String>> replacements;
		// Advertising mode needs the flag off and a successful advertising-info lookup; when the
		// flag is on, the lookup is skipped and the legacy map is used.
		if (!store.isUseImei() && isAdvertisingIdAvailable()) {
			Logger.debug(TAG, "rewriteRequest - using aid");
			replacements = aidReplacements();
		}
		else {
			Logger.debug(TAG, "rewriteRequest - using legacy");
			replacements = legacyReplacements();
		}
		return replacements;
	}

	/**
	 * Attempts to check whether Advertising ID is available.
	 * @return {@code true} if Advertising ID is available
	 * (this does not mean the id itself is fixated or in any other way final,
	 * it is just a basic checkup)
	 */
	private boolean isAdvertisingIdAvailable() {
		// The stopwatch only feeds the log; the finally block logs the elapsed time even if the
		// lookup throws.
		final Stopwatch execWatch = Stopwatch.createStarted();
		try {
			return adInfoSupplier.get() != null;

		} finally {
			Logger.debug(TAG, "isAdvertisingIdAvailable: execTime[ms]=" +
					execWatch.elapsed(TimeUnit.MILLISECONDS));
		}
	}

	private ImmutableMap<String, Supplier<String>> aidReplacements() {
		// Advertising mode blanks the IMEI and MAC placeholders.
		final Supplier<String> zeroString = Suppliers.ofInstance("");
		ImmutableMap.Builder<String, Supplier<String>> builder = ImmutableMap.builder();
		builder.put("CT_IMEI", zeroString);
		builder.put("CT_MAC", zeroString);
		builder.put("CT_AID", aidSupplier);
		// CT_OOF becomes the text of the limit-tracking flag through String.valueOf.
		builder.put("CT_OOF", Suppliers.compose(new Function<Boolean, String>() {
			@Override
			public String apply(final Boolean oof) {
				return String.valueOf(oof);
			}
		}, limitAdTrackingSupplier));
		builder.put("CT_SUID", suidSupplier);
		builder.put("CT_ECAID", effectiveAidSupplier);
		builder.put("CT_EAID", eaidSupplier);
		return builder.build();
	}

	private ImmutableMap<String, Supplier<String>> legacyReplacements() {
		// Legacy mode blanks the AID and opt-out placeholders; both maps share the SUID, ECAID and
		// EAID suppliers.
		final Supplier<String> zeroString = Suppliers.ofInstance("");
		ImmutableMap.Builder<String, Supplier<String>> builder = ImmutableMap.builder();
		builder.put("CT_IMEI", imeiSupplier);
		builder.put("CT_MAC", macSupplier);
		builder.put("CT_AID", zeroString);
		builder.put("CT_OOF", zeroString);
		builder.put("CT_SUID", suidSupplier);
		builder.put("CT_ECAID", effectiveAidSupplier);
		builder.put("CT_EAID", eaidSupplier);
		return builder.build();
	}

	public void onUpgrade2() {
		// Delegates to the store's removal of a stored "OPT_OUT" last-known value.
		this.store.onUpgrade3();
	}

	/**
	 * Reads and writes the default SharedPreferences. Writes use apply, so later reads in this
	 * process see them at once while the disk write happens asynchronously.
	 */
	private class AidStore implements CustomizationManager.ConfigObserver {

		private static final String USE_IMEI_KEY = "aid_useImei";
		private static final String LAST_KNOWN_EAID_KEY = "aid_afaikEaid";

		private final Context mContext;
		private SharedPreferences prefs;

		private AidStore(Context context) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			mContext = context;
		}

		@Override
		public void onConfigChanged(final Map<String, String> newConfig, Map<String, String> oldConfig) {
			if (newConfig.containsKey("suid")) {
				// The work is queued on the executor rather than done in the callback, since
				// saveUserId calls getAid, which may query advertising info.
				ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						saveUserId(newConfig.get("suid"));
					}
				});
			}

			if (newConfig.containsKey("use_imei_id")) {
				ExecutorsController.INSTANCE.QUEUE_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						setUseImei(Boolean.parseBoolean(newConfig.get("use_imei_id")));
					}
				});
			}
		}

		private String getLastKnownEaid() {
			return prefs.getString(LAST_KNOWN_EAID_KEY, "");
		}

		private boolean isUseImei() {
			Application app = Application.getInstance();
			// A stored flag wins. Without one, the default is true only when the resource default
			// is true and the device settings do not restrict IMEI.
			return prefs.getBoolean(USE_IMEI_KEY,
					app.getResources().getBoolean(R.bool.force_imei_default_value) &&
							!(app.getComponentProvider().deviceSettings.isImeiRestricted()));
		}

		private String getUserId() {
			return prefs.getString("suid", "");
		}

		private void setUseImei(final boolean yeOfLittleFaith) {
			Logger.debug(TAG, "setUseImeiFlag: value=" + yeOfLittleFaith);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(USE_IMEI_KEY, yeOfLittleFaith);
			editor.apply();
		}

		private void initUserIdIfAbsent() {
			// The last-known key, not the user id, marks the store as initialized; the user id is
			// seeded from the plugin preferences' "suid", or empty.
			if (!prefs.contains(LAST_KNOWN_EAID_KEY)) {
				final PluginPreferences pluginPrefs = CustomizationManager.getInstance(mContext);
				saveUserId(pluginPrefs.getString("suid", ""));
			}
		}

		private void saveUserId(String id) {
			// Pairs the user id with the AID seen now; detectAidChange later compares against this
			// value.
			final String aid = getAid();
			Logger.debug(TAG, MessageFormat.format("setUserIdWithAid: userId={0} aid={1}", id, aid));
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(LAST_KNOWN_EAID_KEY, aid);
			editor.putString("suid", id);
			editor.apply();
		}

		public void onUpgrade3() {
			final String lastKnownAid = getLastKnownEaid();
			// Removing the key makes the next getSuid call run initUserIdIfAbsent again, which
			// reseeds the user id and the last-known AID.
			if ("OPT_OUT".equals(lastKnownAid)) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.remove(LAST_KNOWN_EAID_KEY);
				Logger.debug(TAG, "onUpgrade() - removing the LAST_KNOWN_ID!");
				editor.apply();
			}
		}

	}

}
