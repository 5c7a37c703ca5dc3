/*
 * A static helper class for the lockscreen app that reads settings from the default
 * SharedPreferences and acts on them. It builds intents that open the Play Store, a configured
 * site or the in-app web view, appends query parameters (carrier, partner, location, locale,
 * themes, feeds, app version) to those URLs, loads drawables from a preload folder with theme or
 * built-in fallbacks, writes PNG and asset files to storage, and queries package, telephony, usage
 * and accessibility state. Shared static state is limited to cached lookups (preload folder, file
 * names, market presence) and two switches, forceGoogleMarket and preloadingDisabled.
 * startActivityConsideringKeyguard stores a pending URI under "resendIntention"/"intentionUri"
 * that tryResendIntention later replays once.
 */
package com.evririo.lockscreen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.background.BitmapUtils;
import com.evririo.lockscreen.devoptions.LocationProvider;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.rss.feedAbstract.RssFeed;
import com.evririo.lockscreen.plugins.rss.serverRSS.FeedManager;
import com.evririo.lockscreen.preload.StartService;
import com.evririo.lockscreen.security.SecurityService;
import com.evririo.lockscreen.theme.ThemeInfo;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.theme.ThemeStyle;
import com.google.common.base.Supplier;
import com.brilerex.plugin.MainWebViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUtils {
    /**
     * Shared formatter used by formatTimestamp: an eight-digit date, a literal T, the time with
     * milliseconds, then the numeric zone offset; Locale.US keeps the digits ASCII whatever the
     * device language.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ", Locale.US);

    /**
     * Set to true only for the length of the getMarketIntent call inside getMarketIntentForced;
     * createMarketIntent reads it to force the Play Store branch regardless of settings.
     */
    private static boolean forceGoogleMarket = false;

    public static String preloadedResourcesSavedKey = "preloadedResourcesSaved";

    /**
     * Filled on first use by getPreloadFileNames; its positions line up with
     * R.array.preload_resources_id_values, so the index of a file name selects the matching
     * built-in drawable.
     */
    private static String[] preloadFileNames;

    // Folder of the preloaded theme resources, resolved lazily on first use
    private static final MemoizingSupplier<String> preloadThemeFolder = MemoizingSupplier.of(new Supplier<String>() {
        @Override
        public String get() {
            // Both variants append the same relative folder resource to a base directory; only the
            // base changes.
            final Resources resources = Application.getInstance().getResources();
            String folderPath = Application.getInstance().getCacheDir() + resources.getString(R.string.relative_preload_theme_folder);
            // When the preload features ask for external storage, the app cache directory is
            // replaced by the external storage root as the base.
            if (Application.getInstance().getComponentProvider().preloadFeatures.useExternalStorage.get()) {
                folderPath = Environment.getExternalStorageDirectory()
                        + resources.getString(R.string.relative_preload_theme_folder);
            }
            Logger.debug(TAG, "preloadThemeFolderPath() - folderPath = " + folderPath);
            return folderPath;
        }
    });

    /**
     * Returns false until the enable-lockscreen preference has been written.
     */
    public static boolean isLockscreenEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.setting_enable_lockscreen_pref_key), false);
    }

    /**
     * Case-insensitive membership test; a null value, a null array or an empty array all give
     * false. The loop keeps scanning after a hit, but the answer is the same: "abc" against {"x",
     * "ABC"} gives true.
     */
    public static boolean isInArrayIgnoreCase(String data, String[] dataArray) {
        boolean notFound = true;
        if (data != null) {
            if (dataArray != null && dataArray.length > 0) {
                for (int i = 0; i < dataArray.length; i++)
                    if (data.equalsIgnoreCase(dataArray[i])) notFound = false;
            }
        }
        return !notFound;
    }

    /**
     * Appends each entry of resolveList whose package name (compared ignoring case) is not yet in
     * installedList. Because entries added in this loop are compared against later ones, a package
     * appearing twice in resolveList is added only once. Both lists must be non-null for anything
     * to happen.
     */
    public static void addMissingApps(List<ApplicationInfo> installedList, List<ApplicationInfo> resolveList) {
        if (installedList == null || resolveList == null) return;
        boolean f = false;
        for (int i = 0; i < resolveList.size(); i++) {
            ApplicationInfo resolveInfo = resolveList.get(i);
            f = false;
            for (int j = 0; j < installedList.size(); j++) {
                ApplicationInfo appInfo = installedList.get(j);
                if (appInfo.packageName.equalsIgnoreCase(resolveInfo.packageName)) {
                    f = true;
                    break;
                }
            }
            if (!f) installedList.add(resolveInfo);
        }
    }

    /**
     * Mutates installedList. A name match removes the first installed entry with that package
     * name.
     */
    public static void removeMatchingApps(List<ApplicationInfo> installedList, List<ApplicationInfo> resolveList) {
        if (installedList == null || resolveList == null) return;
        for (int i = 0; i < resolveList.size(); i++) {
            ApplicationInfo resolveInfo = resolveList.get(i);
            for (int j = 0; j < installedList.size(); j++) {
                ApplicationInfo appInfo = installedList.get(j);
                if (appInfo.packageName.equalsIgnoreCase(resolveInfo.packageName)) {
                    // The break stops after the first match, which also keeps j from stepping past
                    // the shifted list; a second installed entry with the same name stays unless
                    // resolveList names that package again.
                    installedList.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Combines user entries with built-in ones. The "white_app_list" preferences file stores a
     * count under "total_white_app" and one package per key "white_app0" to "white_app{count-1}";
     * with a count of 2 it reads white_app0 and white_app1, skipping keys that are missing. The
     * R.array.notification_white_list defaults are then appended, and duplicates are kept.
     */
    public static ArrayList<String> getWhiteAppList(Context context) {

        ArrayList<String> whiteApp = new ArrayList<String>();

        SharedPreferences msp = context.getSharedPreferences("white_app_list", Context.MODE_PRIVATE);
        int total = msp.getInt("total_white_app", 0);

        for (int i = 0; i < total; i++) {
            String sp = msp.getString("white_app" + i, null);
            if (sp != null) whiteApp.add(sp);
        }

        String[] defaultWhiteApp = context.getResources().getStringArray(R.array.notification_white_list);

        Collections.addAll(whiteApp, defaultWhiteApp);

        return whiteApp;
    }

    public static boolean isWhiteApp(Context context, String packageName) {
        // The list is rebuilt from preferences on every call, and List.contains matches package
        // names exactly, case included.
        List<String> list = getWhiteAppList(context);
        if (list.contains(packageName)) return true;
        else return false;
    }

    /************************************************************ application stuff ********************************************/
    public static void openMarket(Context context, String packageName) {
        // getMarketIntent sets FLAG_ACTIVITY_NEW_TASK, so this can start from a non-activity
        // context.
        context.startActivity(getMarketIntent(context, packageName));
    }

    /**
     * The "rate_url" preference overrides the resource default. An empty URL falls back to
     * openMarket; a non-empty URL without a scheme starts nothing.
     */
    public static void openRateApp(Context context, String packageName) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String defaultRateUrl = context.getResources().getString(R.string.rate_url);
        final String url = preferences.getString("rate_url", defaultRateUrl);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The setting is stored as a string; Boolean.valueOf is true only for "true" in
                // any case, so anything else keeps the default browser.
                final boolean useWebviewInsteadOfDefaultBrowser =
                        Boolean.valueOf(preferences.getString("marketUseInAppBrowser", context.getResources().getString(R.string.config_customization_MARKET_USE_IN_APP_BROWSER)));
                if (useWebviewInsteadOfDefaultBrowser) {
                    intent.setClass(context, MainWebViewActivity.class);
                }
                context.startActivity(intent);
            }
        } else {
            // if there are no rate url configuration
            // use the same rules as for open market
            openMarket(context, packageName);
        }
    }

    /**
     * Logs under the calling class's simple name and method. On Android, frames 0 and 1 belong to
     * the VM stack query and getStackTrace and frame 2 is this method, so index 3 is the caller.
     * The regex drops everything up to the last dot, so "a.b.Foo" becomes "Foo". It always returns
     * true, so it can sit inside a boolean expression such as an assert.
     */
    public static boolean logWithCaller(final String format, final Object...objects) {
        final StackTraceElement callerStackTrace = Thread.currentThread().getStackTrace()[3];
        Logger.debug(callerStackTrace.getClassName().replaceFirst("^.*\\.", ""), callerStackTrace.getMethodName() + " => " + String.format(format, objects));
        return true;
    }

    /**
     * Joins the package names of installed apps flagged FLAG_SYSTEM with commas, for example
     * "a,b". Returns an empty string when none match.
     */
    public static String getSystemPackageNames(Context context) {
        StringBuilder builder = new StringBuilder();
        List<PackageInfo> pis = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pis.size(); i++) {
            PackageInfo packageInfo = pis.get(i);
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                builder.append(packageInfo.packageName + ",");
            }
        }
        // Each name is followed by a comma, so the last character is removed only when something
        // was appended.
        int length = builder.length();
        // remove last ","
        if (length != 0) {
            builder.deleteCharAt(length - 1);
        }

        return builder.toString();
    }

    /**
     * Returns the raw default_json resource as a String decoded with the platform default charset.
     * The buffer is sized from available() and filled by a single read call. An IOException is
     * rethrown as a RuntimeException.
     */
    public static String readOfflineCustomization(Context applicationContext) {

        try {
            Resources resources = applicationContext.getResources();
            InputStream inputStream = resources.openRawResource(R.raw.default_json);
            byte[] byteArray = new byte[inputStream.available()];
            inputStream.read(byteArray);
            inputStream.close();
            return new String(byteArray);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Sets the static switch, builds the intent, then resets it. With useGoogle false the result
     * matches getMarketIntent.
     */
    public static Intent getMarketIntentForced(Context context, String packageName, boolean useGoogle){
        Logger.debug(TAG, "getMarketIntent() - create new intent for package - " + packageName);
        forceGoogleMarket = useGoogle;
        Intent intent = getMarketIntent(context,packageName);
        forceGoogleMarket = false;
        return intent;
    }

    /**
     * If useGoogle == false then we need modify this uri with source of traffic
     * because we used partners web resource
     * This intent should be used only if you know actually that you need it, otherwise please use @{link #getMarketIntent}
     * @param context
     * @param packageName
     * @return Intent for google market or external minisite
     */
    public static Intent getMarketIntent(Context context, String packageName) {
    	// Passes false, so only the "marketUseGoogle" preference or forceGoogleMarket can choose
    	// the Play Store.
    	return createMarketIntent(context, packageName, false);
    }

    /**
     * If useGoogle == false then we need modify this uri with source of traffic
     * because we used partners web resource
     * This intent should be used only if you know actually that you need it, otherwise please use @{link #getMarketIntent}
     * @param context
     * @param packageName
     * @param defaultMarketInBrowser forces Google Play if true, ignoring app settings
     * @return Intent for google market or external minisite
     */
	public static Intent createMarketIntent(Context context, String packageName, boolean defaultMarketInBrowser) {
        // The Play Store is used when the "marketUseGoogle" string parses as true, when
        // forceGoogleMarket is set, or when defaultMarketInBrowser is true. Otherwise a site URL
        // is chosen from preferences.
        Intent marketIntent = null;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useGooglePlayStore = Boolean.valueOf(preferences.getString("marketUseGoogle", context.getResources().getString(R.string.config_customization_MARKET_USE_GOOGLEPLAY)));
        if (forceGoogleMarket || defaultMarketInBrowser) {
            useGooglePlayStore = true;
        }


        try {
            if (useGooglePlayStore) {
                Uri marketUri = Uri.parse("market://details?id=" + packageName);
                marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                // If no activity handles the market: scheme, the same package page is opened
                // through the Play web address instead.
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(marketIntent, 0);
                if (resolveInfo == null) {
                    Uri browseURL = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                    marketIntent = new Intent(Intent.ACTION_VIEW, browseURL);
                }
            } else {
                String update_url = null;
                Logger.debug(TAG, "packageName= " + packageName);
                //check the type resource
                if (packageName.contains("com.evririo.lockscreen.theme")) {
                    update_url = preferences.getString("marketThemeUrl", context.getResources().getString(R.string.config_customization_MARKET_SEARCH_URI_FORMAT));
                }
                else{
                	update_url = preferences.getString("marketPluginsUrl", context.getResources().getString(R.string.config_customization_MARKET_URI));

                }
                boolean useWebviewInsteadOfDefaultBrowser =
                        Boolean.valueOf(preferences.getString("marketUseInAppBrowser", context.getResources().getString(R.string.config_customization_MARKET_USE_IN_APP_BROWSER)));

                marketIntent = getBrowserIntent(update_url, useWebviewInsteadOfDefaultBrowser, context);
            }
        } catch (Exception e) {
            // An exception in the Play branch falls back to the Play web page for the package.
            if (useGooglePlayStore) {
                // fallback to google play store
                Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            }
        }

        // setFlags replaces earlier flags, so the FLAG_ACTIVITY_CLEAR_TOP added by
        // getBrowserIntent does not survive; only NEW_TASK remains.
        marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return marketIntent;
    }

    /**
     * If useGoogle == false then we need modify this uri with source of traffic
     * because we used partners web resource
     * @param context
     * @param packageName - themes packageName or SHAREAPP
     * @return Intent for google market or external minisite
     */
    public static Intent getSearchInMarketIntent(final Context context, final String packageName) {
        // A null referrer means buildMarketSearchUri adds no referrer parameter.
        return createSearchInMarketIntent(context, packageName, null);
    }

    /**
     * The same as {@link #getSearchInMarketIntent(Context, String)} but could pass referrer to constructed URL
     * @param context
     * @param packageName - application package name
     * @param referrer - referrer name
     * @return Intent for google market or external minisite
     */
	public static Intent createSearchInMarketIntent(final Context context, final String packageName, final String referrer) {
        // Searches the store for packageName rather than opening its page. Unlike
        // createMarketIntent, no flags are set on the Play intents.
        Intent marketIntent = null;
        Logger.debug(TAG, "getSearchInMarketIntent() - id = " + packageName);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean useGooglePlay = Boolean.valueOf(preferences.getString("marketUseGoogle", context.getResources().getString(R.string.config_customization_MARKET_USE_GOOGLEPLAY)));
        boolean isTheme = packageName.contains("com.evririo.lockscreen.theme");
        // shouldUseMarket can only turn a Play choice into a site choice. For example, with
        // "marketUseGoogle" true, a packageName equal to the theme identifier and
        // "market_use_themes" "false", the site branch is taken.
        boolean useGoogleMarket = shouldUseMarket(context, packageName, useGooglePlay);
        Logger.debug(TAG, "getSearchInMarketIntent() - isTheme = " + isTheme + " useGoogleMarket = " + useGooglePlay);
        try {

            if (useGoogleMarket) {
                marketIntent = new Intent(Intent.ACTION_VIEW, buildMarketSearchUri("market://search?q=%s&c=apps", packageName, referrer));
                // If nothing resolves the market: search URI, the Play web search page with the
                // same query and referrer is used.
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(marketIntent, 0);
                if (resolveInfo == null) {
                    marketIntent = new Intent(Intent.ACTION_VIEW, buildMarketSearchUri("http://play.google.com/store/search?q=%s&c=apps", packageName, referrer));
                }
            } else {
                String update_url = null;
                if (isTheme) {
                    update_url = preferences.getString("marketThemeUrl", context.getResources().getString(R.string.config_customization_MARKET_SEARCH_URI_FORMAT));
                } else {
                    update_url = preferences.getString("marketPluginsUrl",context.getResources().getString(R.string.config_customization_MARKET_URI));
                }

                // always use browser in case of site
                marketIntent = getBrowserThemeIntent(update_url, true, context);
            }
        } catch (ActivityNotFoundException e) {
            if (useGooglePlay) { //fallback to play store
                marketIntent = new Intent(Intent.ACTION_VIEW, buildMarketSearchUri("http://play.google.com/store/search?q=%s&c=apps", packageName, referrer));
            }
        }
        return marketIntent;
    }

    /**
     * @param packageName
     * @param useGooglePlay
     * @return true - if need use google market
     *         false - if need use external minisite
     */
    public static boolean shouldUseMarket(final Context context, final String packageName, final boolean useGooglePlay) {
        // Starts from the Play preference and only ever narrows it. The per-type settings apply on
        // exact equality with the theme identifier or the share identifier as written, not on a
        // contains test.
        boolean useMarket = useGooglePlay;
        if (useMarket) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (packageName != null && packageName.equals("com.evririo.lockscreen.theme")) {
                	useMarket = Boolean.valueOf(preferences.getString("market_use_themes", context.getResources().getString(R.string.config_customization_THEMES_USE_MARKET_OR_MINISITE)));
                } else if (packageName != null && packageName.equals("com.com.evririo.lockscreen.share")) {
                	useMarket = Boolean.valueOf(preferences.getString("market_use_share", context.getResources().getString(R.string.config_customization_SHARE_USE_MARKET_OR_MINISITE)));
                }
           }
        return useMarket;
    }

    private static Uri buildMarketSearchUri(final String searchPattern, final String packageName, final String referrer) {
        final Uri originalUri = Uri.parse(String.format(searchPattern,packageName));
        Uri result = originalUri;
        if (!TextUtils.isEmpty(referrer)) {
            final Uri.Builder builder = originalUri.buildUpon();
            builder.appendQueryParameter("referrer", referrer);
            result = builder.build();
        }
        return result;
    }

    private AppUtils() {
        // The assert fires only when assertions are enabled; the private constructor already
        // prevents outside instantiation.
        assert false : "this is uninstantiatable utility class";
    }

    @Nullable
    public static Intent getLaunchIntent(Context context, String strPackage) {
        // Returns null when the package has no launchable activity or the lookup throws. Otherwise
        // it adds the LAUNCHER category and setFlags leaves NEW_TASK as the only flag.
        Intent launchIntent = null;
        try {
            launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(strPackage);
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
        if (launchIntent != null) {
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return launchIntent;
    }

    /**
     * Build intent that will open browser in an application or web view with given url
     * @param url
     * @param useWebviewInsteadOfDefaultBrowser build intent for web view
     * @param context
     */
    public static Intent getBrowserIntent(String url, boolean useWebviewInsteadOfDefaultBrowser, Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The URL gets the carrier parameters and ends with "&". It opens with NEW_TASK and
        // CLEAR_TOP; setClass keeps the URI as data while routing it to MainWebViewActivity.
        boolean utm = Boolean.valueOf(preferences.getString("marketUseExtraParams", context.getResources().getString(R.string.config_customization_MARKET_ADD_MORE_PARAMS)));
        String builtUrl = url;
        // carrier params are appended regardless of the setting
        builtUrl = appendCarrierParams(context, builtUrl);
        Logger.debug(TAG, "getBrowserIntent uri: " + builtUrl);
        Uri uri = Uri.parse(builtUrl);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (useWebviewInsteadOfDefaultBrowser) {
            marketIntent.setClass(context, MainWebViewActivity.class);
        }
        return marketIntent;
    }

    public static Intent getBrowserThemeIntent(String url, boolean useWebviewInsteadOfDefaultBrowser, Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean utm = Boolean.valueOf(preferences.getString("marketUseExtraParams", context.getResources().getString(R.string.config_customization_MARKET_ADD_MORE_PARAMS)));
        String builtUrl = url;
        // The helpers rely on each other's trailing separators. appendCarrierParams ends with "&",
        // appendThemeParams appends "active_theme=..." directly and ends with "&", and then the
        // version pair follows. For example, "base?a=1" becomes
        // "base?a=1&home_mcc=…&locale=…&active_theme=p_3&theme_installed_names=p_3,q_&version_name=1.0&version_code=5".
        if (utm) {
        	 builtUrl = appendCarrierParams(context, builtUrl);
             builtUrl = appendThemeParams(context, builtUrl);
             builtUrl = appendAppVersionParams(builtUrl);
        }
        Logger.debug(TAG, "getBrowserThemeIntent uri: " + builtUrl);
        Uri uri = Uri.parse(builtUrl);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (useWebviewInsteadOfDefaultBrowser) {
            marketIntent.setClass(context, MainWebViewActivity.class);
        }
        return marketIntent;
    }

    /**
     * Adds query parameters through Uri.Builder and always appends a trailing "&" so the
     * string-based helpers can add "key=value" pairs directly.
     */
    public static String appendCarrierParams(Context context, String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        // A SIM operator string longer than four characters is split into a three-digit MCC and
        // the rest as the MNC, capped at three characters. "12345" gives mcc 123 and mnc 45;
        // "123456" gives mnc 456. The MNC is added whenever the MCC is present.
        if (operator != null && operator.length() > 4) {
            String mcc = operator.substring(0, 3);
            if (!TextUtils.isEmpty(mcc)) {
                uriBuilder.appendQueryParameter("home_mcc", mcc);
            }
            String mnc = (operator.length() > 5) ? operator.substring(3, 6).replace(",", "") : operator.substring(3);
            if (!TextUtils.isEmpty(mcc)) {
                uriBuilder.appendQueryParameter("home_mnc", mnc);
            }
        }
        String partner = Application.getInstance().getSettingsComponent().getPreloadPartner();
        // An empty partner value is sent as "all", so preload_partner is always present.
        uriBuilder.appendQueryParameter("preload_partner", TextUtils.isEmpty(partner) ? "all" : partner);
        uriBuilder.appendQueryParameter("partner_id", Application.getInstance().getSettingsComponent().getPartnerId());
        // Coordinates are added only when LocationProvider has a fix, longitude first.
        Location location = LocationProvider.getInstance().getLocation();
        if (location != null) {
            double latitude = location.getLatitude();
            uriBuilder.appendQueryParameter("coordinates_longitude", String.valueOf(location.getLongitude()));
            uriBuilder.appendQueryParameter("coordinates_latitude", String.valueOf(latitude));
        }

        uriBuilder.appendQueryParameter("locale", Locale.getDefault().toString());

        return uriBuilder.build().toString() + "&";
    }

    /**
     * Returns "" for an empty URL. Otherwise it appends the pair directly, so the URL must already
     * end with a separator such as the "&" from appendCarrierParams. The value is not encoded.
     */
    public static String appendPluginInstalledNames(String url) {
        return (TextUtils.isEmpty(url) ? "" : url + "plugin_installed_names=" + PluginsController.getDefaultInstance().getPluginsState());
    }

    public static String appendAppVersionParams(String url) {
        // Appends a version_name/version_code pair to a URL that already ends in a separator; "…&"
        // becomes "…&version_name=1.2&version_code=7". An empty URL gives "".
        return (TextUtils.isEmpty(url) ? "" :
        new StringBuilder(url)
                .append("version_name=").append(Application.getInstance().getAppVersionInfo().versionName)
                .append("&version_code=").append(Application.getInstance().getAppVersionInfo().versionCode).toString());
    }

    /**
     * Adds its own "&rss_feeds=" prefix and lists only enabled feeds as name_XYZ. X is always 1
     * here, Y is visible-in-settings and Z is enabled-in-settings; a visible feed "news" that is
     * off in settings gives "news_110". The trailing comma is removed only when something was
     * appended.
     */
    public static String appendRssFeedParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) return "";
        StringBuilder builder = new StringBuilder(url);
        builder.append("&rss_feeds=");
        List<RssFeed> rssFeeds = new FeedManager(context, -1).getFeeds();
        boolean appended = false;
        for (RssFeed feed : rssFeeds) {
            if (feed.isEnabled()) {
                builder.append(feed.getPackageName()).append("_").append(feed.isEnabled() ? "1" : "0");
                builder.append(feed.isVisibleInSettings() ? "1" : "0");
                builder.append(feed.isEnabledInSettings() ? "1" : "0");
                builder.append(",");
                appended = true;
            }
        }
        if (appended) builder.replace(builder.length() - 1, builder.length(), "");
        return builder.toString();
    }

    /**
     * Writes the current theme as package_version, then every installed theme the same way. A null
     * version leaves nothing after the underscore, for example "t.a_2,t.b_". The URL must already
     * end with "?" or "&", and the result ends with "&".
     */
    public static String appendThemeParams(Context context, String url) {
        if (TextUtils.isEmpty(url)) return "";
        StringBuilder builder = new StringBuilder(url);
        ThemeManager manager = Application.getInstance().getThemeManager();
        ThemeStyle style = manager.getCurrentTheme();
        builder.append("active_theme=");
        builder.append(style.getPackageName()).append("_").append(style.getVersion());
        builder.append("&theme_installed_names=");
        List<ThemeInfo> themes = manager.getThemeSetters();
        for (ThemeInfo theme : themes) {
            builder.append(theme.getPackageName()).append("_").append(theme.getVersion() == null ? "" : theme.getVersion());
            builder.append(",");
        }
        if (themes.size() > 0) builder.replace(builder.length() - 1, builder.length(), "");
        builder.append("&");
        return builder.toString();
    }

    /**
     * Same entry format as appendRssFeedParams, but it selects feeds by plugin id and includes
     * disabled ones, so the first digit can be 0.
     */
    public static String getFeedsInPluginParams(Context context, String url, int pluginId) {
        if (TextUtils.isEmpty(url)) return "";
        StringBuilder builder = new StringBuilder(url);
        builder.append("&feeds_in_plugin=");
        boolean saved = false;
        for (RssFeed feed : new FeedManager(context, -1).getFeeds()) {
            if (feed.getPluginId() == pluginId) {
                builder.append(feed.getPackageName()).append("_").append(feed.isEnabled() ? "1" : "0");
                builder.append(feed.isVisibleInSettings() ? "1" : "0");
                builder.append(feed.isEnabledInSettings() ? "1" : "0");
                builder.append(",");
                saved = true;
            }
        }
        if (saved) builder.replace(builder.length() - 1, builder.length(), "");
        return builder.toString();
    }

    public static boolean isMainThread() {
        // True only on the thread that owns the main Looper.
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * Load Drawable from preload folder. If not exists - use it's substitution from resources
     * @param resName
     */
    public static Drawable loadPreloadDrawableDefault(final String resName) {
        // With no default, a missing preload file falls back to the built-in resource arrays, or
        // null if the name is not listed.
        return loadPreloadDrawable(resName, (Drawable) null);
    }

    public static BitmapResolver.DrawableProvider getPreloadDrawableProvider(final String resName) {
        // Each getDrawable call reloads through loadPreloadDrawable with no default,
        // synchronously.
        return new BitmapResolver.DrawableProvider() {

            @Override
            public Drawable getDrawable(final BitmapResolver.BitmapCallback callback) {
                return loadPreloadDrawable(resName, (Drawable) null);
            }
        };
    }

    /**
     * Load Drawable from preload folder. If not exists - use the theme's drawable of that name
     * (the file name without its extension), else the built-in resource arrays.
     */
    public static Drawable loadPreloadDrawable(final String resName, final Context themeContext) {
        Drawable themeDrawable = null;
        if (themeContext != null) {
            // Drops the extension after the last dot, so "icon.png" looks up "icon" and "a.b.png"
            // looks up "a.b". An identifier of 0 means the theme has no such drawable.
            final String name = resName.contains(".") ? resName.substring(0, resName.lastIndexOf('.')) : resName;
            final int id = themeContext.getResources().getIdentifier(name, "drawable", themeContext.getPackageName());
            if (id != 0) {
                themeDrawable = themeContext.getResources().getDrawable(id);
            }
        }
        return loadPreloadDrawable(resName, themeDrawable);
    }

    /**
     * As {@link #loadPreloadDrawable(String, Context)}, for the theme installed as that package.
     */
    public static Drawable loadPreloadDrawable(final String resName, final String themePackage) {
        // If the theme package is missing or the context cannot be created, the context stays null
        // and no theme drawable is tried.
        Context themeContext = null;
        try {
            themeContext = Application.getInstance().createPackageContext(themePackage, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.warn(TAG, "no theme package " + themePackage);
        }
        return loadPreloadDrawable(resName, themeContext);
    }

    /**
     * Load Drawable from preload folder. If not exists - use substitution
     * @param resName - filename in preload folder
     * @param defaultResource - substitution for {@code resName}
     * @return - {@code resName} or {@code defaultResource} Drawable
     */
    public static Drawable loadPreloadDrawable(final String resName, final Drawable defaultResource) {
        // Lookup order: the decoded preload file, then defaultResource, then the built-in drawable
        // found at the same index as resName in the file-name array. When no index matches, the
        // non-preload path returns null, but after a failed decode the preload path returns the
        // BitmapDrawable wrapping a null bitmap.
        Drawable imageFromReousrce;
        final Resources resources = Application.getInstance().getResources();
        final String fullPath = preloadThemeFolder.get() + "/" + resName;
        final File file = new File(fullPath);

        // The file is used only if the static switch allows it, the preload feature is enabled and
        // the file exists.
        final boolean fromPreload = !preloadingDisabled && Application.getInstance().getComponentProvider().preloadFeatures.isPreloadEnabled() && file.exists();
        if (fromPreload) {
            final Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
            final BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            imageFromReousrce = bitmapDrawable;
            // The drawable was built without Resources, so its target density is set to the
            // display's to scale it like a packaged resource.
            bitmapDrawable.setTargetDensity(resources.getDisplayMetrics());
            if (bitmap == null) {
                if (defaultResource == null) {
                    final String[] nameArray = getPreloadFileNames(resources);
                    TypedArray icons = resources.obtainTypedArray(R.array.preload_resources_id_values);
                    int index = Arrays.asList(nameArray).indexOf(resName);
                    if (index >= 0 && index < icons.length())
                        imageFromReousrce = icons.getDrawable(index);
                    icons.recycle();
                } else {
                    imageFromReousrce = defaultResource;
                }
            }
        } else {
            if (defaultResource == null) {
                String[] nameArray = getPreloadFileNames(resources);
                TypedArray icons = resources.obtainTypedArray(R.array.preload_resources_id_values);
                int index = Arrays.asList(nameArray).indexOf(resName);
                if (index >= 0 && index < icons.length()) imageFromReousrce = icons.getDrawable(index);
                else imageFromReousrce = null;
                icons.recycle();
            } else {
                imageFromReousrce = defaultResource;
            }
        }

        return imageFromReousrce;
    }

    @NonNull
    private static String[] getPreloadFileNames(final Resources resources) {
        if (preloadFileNames == null) {
            preloadFileNames = resources.getStringArray(R.array.preload_resources_filenames_values);
        }
        return preloadFileNames;
    }

    /**
     * Writes the drawable as a PNG only when the target file does not yet exist; an existing file
     * is never overwritten. It creates the directories and a .nomedia marker first. PNG is
     * lossless, so the quality value 100 has no effect. All failures are logged and swallowed.
     */
    public static void saveDrawableAsPng(final Drawable drawable, final String filePath, final String pictureName) {
        if (drawable != null) {
            try {
                final Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
                final File file = new File(filePath, pictureName);
                File dirs = new File(filePath);
                if (!file.exists()) {
                    try {
                        dirs.mkdirs();
                        createNoMediaFile(file.getParentFile());
                        file.createNewFile();
                        try {
                            new FileOutputStream(file, false);
                        } catch (FileNotFoundException e) {
                            Logger.debug(TAG, e.getMessage());
                        }
                        FileOutputStream ostream = null;
                        try {
                            ostream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (Exception e) {
                            Logger.debug(TAG, e.getMessage());
                        } finally {
                            if (ostream != null) {
                                ostream.close();
                            }
                        }
                    } catch (IOException e) {
                        Logger.debug(TAG, e.getMessage());
                    }
                }
            } catch (Exception e) {
                Logger.debug(TAG, e.getMessage());
            }
        }
    }

    /**
     * A .nomedia entry in a folder tells the Android media scanner to leave that folder out of the
     * gallery.
     */
    private static void createNoMediaFile(final File parentFile) throws IOException {
        final File nomediaFile = new File(parentFile, ".nomedia");
        if (!nomediaFile.exists()) {
            nomediaFile.mkdirs();
            nomediaFile.createNewFile();
        }
    }

    /**
     * Null until isGooglePlayInstalled first runs, then holds that answer for the life of the
     * process.
     */
    private static AtomicBoolean marketInstalled;

    /**
     * When true, loadPreloadDrawable ignores preload files and goes straight to the fallbacks.
     */
    private static boolean preloadingDisabled = false;

    public static void setPreloadingDisabled(final boolean preloadingDisabled) {
        AppUtils.preloadingDisabled = preloadingDisabled;
    }

    /**
     * @return Whether preloaded resources should be loaded from external storage.
     * @deprecated Please read this parameter from the preload features of the component provider.
     * Use this method only for the old code.
     */
    @Deprecated
    public static boolean isPreloadOnExternalStorage() {
        return Application.getInstance().getComponentProvider().preloadFeatures.useExternalStorage.get();
    }

    /**
     * Queries the activities that handle the given action, optionally restricted to a package.
     * @param action
     * @param context
     * @param packageName
     */
    public static List<ResolveInfo> queryActivitiesForAction(final String action, Context context, final String packageName) {
        // A null package searches every app. MATCH_DEFAULT_ONLY keeps only activities that accept
        // the DEFAULT category.
        final Intent pickIntent = new Intent(action, null);
        if (packageName != null) {
            pickIntent.setPackage(packageName);
        }
        return context.getPackageManager().queryIntentActivities(pickIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * Chooses behaviour based on setting, returns true if camera in HUB should be replaced with default camera application
     */
    public static boolean isUseDefaultCamera(){
        // get isUseDefaultCamera
        final String settingsKey = Application.getInstance().getString(R.string.use_default_camera_in_hub);
        final SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        // Defaults to false when the setting has never been written.
        final boolean isUseDefaultCamera = preferences.getBoolean(settingsKey, false);
        return isUseDefaultCamera;
    }

    public static boolean isPackageInstalled(final String packageName) {
        final PackageManager pm     = Application.getInstance().getPackageManager();
        boolean              result = false;

        // getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            result = true;
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    /**
     * && binds tighter than ||, so the intent is valid when its data scheme is "startdrawer"
     * (ignoring case), or otherwise when at least one default activity resolves it.
     */
    public static boolean isIntentValid(final Context context, final Intent intent) {
        // separated special case of startdrawer to avoid issues with custom android URLs
        return (intent.getData() != null && intent.getData().getScheme() != null) &&
                intent.getData().getScheme().equalsIgnoreCase("startdrawer") ||
                context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Checks whether the output of ps contains the given process name.
     * This method CAN BLOCK, do not call on UI thread
     */
    public static boolean isProcessRunning(final String processName) {
        try {
            // Runs ps through the shell and reads its whole output in chunks of up to 20000 chars
            // before waiting for the process. The match is a plain substring test, so "com.a" also
            // matches "com.ab". I/O and interrupt failures are rethrown as RuntimeException.
            final String[] cmd = new String[]{"/system/bin/sh", "-c", "ps"};
            final Process proc = Runtime.getRuntime().exec(cmd);
            final InputStreamReader reader = new InputStreamReader(proc.getInputStream());
            BufferedReader buffreader = new BufferedReader(reader);
            char[] buf = new char[20000];
            StringBuffer resultBuf = new StringBuffer();
            for (;;) {
                int n = buffreader.read(buf);
                if (n <= 0) {
                    break;
                }
                resultBuf.append(buf, 0, n);
            }
            buffreader.close();
            proc.waitFor();

            if (resultBuf.indexOf(processName) >= 0) {

                return true;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        return false;
    }

    /**
     * Returns true if source asset folder has been copied to destination folder
     */
    public static boolean copyAssets(final AssetManager assetManager, final String fromAssetPath, final String destinationPath) {
        try {
            // Copies one level of the asset folder, treating each entry as a file. The &= keeps
            // copying after a failure, and any failed entry makes the result false. An empty
            // listing gives true, and an exception while listing gives false.
            final String[] files = assetManager.list(fromAssetPath);
            boolean res = true;

            for (String file : files)
                res &= copyAsset(assetManager, fromAssetPath + File.separator + file, destinationPath + File.separator + file);
            return res;
        } catch (Exception e) {
            Logger.warn(TAG, "Failed to copy asset folder " + fromAssetPath);
            return false;
        }
    }

    /**
     * Returns true if source asset file has been copied to destination file
     */
    private static boolean copyAsset(final AssetManager assetManager, final String fromAssetPath, final String destinationPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            out = new FileOutputStream(destinationPath);
            copyStream(in, out);

            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "Failed to copy asset " + fromAssetPath);

            return false;
        } finally {
            // out is created only after in has opened, so nesting its cleanup under in != null
            // still covers every stream that was opened.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

    }

    private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; closing both streams is left to the caller.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static String getCellId() {
        final TelephonyManager tm = (TelephonyManager)Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns "-1" unless the current cell is GSM with a known id. Only the low 16 bits are
        // kept, so a cid of 0x12345 becomes 0x2345, returned as "9029".
        int cid = -1;

        CellLocation loc = tm.getCellLocation();
        if (loc instanceof GsmCellLocation) {
            GsmCellLocation location = (GsmCellLocation)loc;
            if (location.getCid() != -1) {
                cid = 0xffff & location.getCid();
            }
        }

        return String.valueOf(cid);
    }

    /**
     * Returns MNC or empty string (if MNC is not defined)
     */
    public static String getMnc() {
        final TelephonyManager telephonyManager = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String result = "";
        // Uses the network operator, not the SIM operator used by appendCarrierParams. Like there,
        // "12345" gives "45" and "123456" gives "456"; a string of four chars or fewer gives "".
        if (telephonyManager.getNetworkOperator() != null && telephonyManager.getNetworkOperator().length() > 4) {
            final String operator = telephonyManager.getNetworkOperator();
            result = (operator.length() > 5) ? operator.substring(3, 6).replace(",", "") : operator.substring(3);
        }

        return result;
    }

    /**
     * Returns MCC or empty string (if MCC is not defined)
     */
    public static String getMcc() {
        final TelephonyManager telephonyManager = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        String result = "";
        // The first three characters of a network operator string longer than four characters;
        // otherwise "".
        if (telephonyManager.getNetworkOperator() != null && telephonyManager.getNetworkOperator().length() > 4) {
            result = telephonyManager.getNetworkOperator().substring(0, 3);
        }

        return result;
    }

    public static boolean isGooglePlayInstalled() {
        // Checks both store package identifiers once and caches the answer.
        if (marketInstalled == null) {
            marketInstalled = new AtomicBoolean(isPackageInstalled("com.android.vending") || isPackageInstalled("com.android.market"));
        }

        return marketInstalled.get();
    }

    /**
     * The packages used in the last day, most used first, comma separated; empty without the usage-access grant.
     */
    public static String getAppUsage(final Context context) {
        final UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        final long now = System.currentTimeMillis();
        // Covers the 24 hours before now in daily buckets. The result is copied into a new list so
        // that sorting never touches the list the system returned.
        final List<UsageStats> stats = new ArrayList<>(usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, now - TimeUnit.DAYS.toMillis(1), now));
        Collections.sort(stats, new Comparator<UsageStats>() {
            @Override
            public int compare(UsageStats first, UsageStats second) {
                // The arguments are swapped so the longest foreground time comes first.
                return Long.compare(second.getTotalTimeInForeground(), first.getTotalTimeInForeground());
            }
        });
        final StringBuilder result = new StringBuilder();
        for (UsageStats usage : stats) {
            // A comma goes before every name except the first, so there is no leading or trailing
            // separator.
            result.append(result.length() == 0 ? "" : ",").append(usage.getPackageName());
        }
        return result.toString();
    }


    public static String formatTimestamp(final long timestamp) {
        // Formats epoch milliseconds in the default time zone with the pattern in timestampFormat.
        final Date date = new Date(timestamp);
        return timestampFormat.format(date);
    }

    /**
     * This method does not check for usage access permission but checks talk back status only.
     * @param context the application's environment
     * @return {@code true} if {@code Talkback service} is enabled
     */
    public static boolean isAccessibilityTalkBackEnabled(Context context) {
        // If ACCESSIBILITY_ENABLED is missing, the value stays 0 and the method returns false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            Logger.verbose(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Logger.error(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }

        final TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {

            Logger.verbose(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // The enabled-services setting is a colon-separated list of component names; any
                // entry containing "TalkBackService" counts as enabled.
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.contains("TalkBackService")) {
                        Logger.verbose(TAG, "-------------- > accessibilityService :: " + accessibilityService + " ");
                        return true;
                    }
                }
            }

        } else {
            Logger.verbose(TAG, "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    /**
     * Unlock the opened {@code Activity}'s orientation if it is a big screen
     * @param activity the {@code Activity} to unlock the orientation
     */
    public static void unlockOrientationIfBigScreen(@NonNull final Activity activity) {
        // Only devices whose is_big_screen resource is true get SCREEN_ORIENTATION_UNSPECIFIED,
        // which lets the system pick the orientation.
        if (activity.getResources().getBoolean(R.bool.is_big_screen)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static void startActivityConsideringKeyguard(@NonNull final Context context, @NonNull final Intent intent) {
        Logger.debugFormat(TAG, "startActivityConsideringKeyguard: intent=[%s]", intent);

        // Three paths. If StartService is bound and security is enabled, SecurityService starts
        // the intent after unlock. If the keyguard is locked, only the intent's data URI is saved
        // for tryResendIntention and the current LockerActivity is finished. Otherwise the intent
        // is started at once. Extras and the component are not kept on the saved path.
        final boolean isBound = StartService.isBound();

        if (isBound && SecurityService.isSecurityEnabled(context)) {
            SecurityService.startActivityAfterUnlock(intent, "startActivityConsideringKeyguard");
        } else {
            final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode()) {
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                final SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("resendIntention", true);
                ed.putString("intentionUri", intent.getData().toString());
                ed.apply();

                final LockerActivity currentActivity = LockerActivity.getCurrentActivity();
                if (null != currentActivity) {
                    currentActivity.finish();
                }
            } else {
                context.startActivity(intent);
            }
        }
    }

    public static void tryResendIntention(final Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean haveIntent = sp.getBoolean("resendIntention", false);
        Logger.debugFormat(TAG, "tryResendIntent: haveIntent=%b", haveIntent);
        // The flag is cleared before anything is started, so a stored intention is replayed at
        // most once.
        if (haveIntent) {
            final SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("resendIntention", false);
            editor.apply();

            // LockerActivity is started first, then the saved URI is reopened as a browsable VIEW
            // intent through MainWebViewActivity.createLaunchIntent. A missing URI parses from "".
            final Intent intent = new Intent(context, LockerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            final Intent intention = new Intent(Intent.ACTION_VIEW);
            intention.addCategory(Intent.CATEGORY_BROWSABLE);
            intention.setData(Uri.parse(sp.getString("intentionUri", "")));
            intention.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intention.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intention.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(MainWebViewActivity.createLaunchIntent(intention, true, context));
        }
    }


    public static boolean isContentApiUrl(final String previousUrl) {
        // Case-sensitive substring test; it is true if any of the four markers appears anywhere in
        // the URL.
        return previousUrl.contains("contentapi") || previousUrl.contains("magazineapp") || previousUrl.contains("weblytest") ||previousUrl.contains("startmagazine");
    }

    public static boolean isUseNativeSecurity() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
        // Defaults to false when the setting has never been written.
        final boolean useNativeSecuritySetting = preferences.getBoolean(Application.getInstance()
                .getString(R.string.setting_use_native_security_key), false);
        return useNativeSecuritySetting;

    }

    /**
     * Display the AlertDialog.
     *
     * This method catches an error when a {@code WindowManager.BadTokenException} is encountered.
     *
     * @param dialogBuilder valid {@code AlertDialog.Builder} to display
     */
    public static void showDialogSafely(final AlertDialog.Builder dialogBuilder) {
        // Any Throwable from show() is logged at info level and swallowed, so callers get no
        // signal that the dialog did not appear.
        try {
            dialogBuilder.show();
        } catch (final Throwable ex) {
            // window token may be invalid
            Logger.info(TAG, "Error: " + ex);
        }
    }

    /**
     * Checks if {@code CharSequence} contains a search {@code CharSequence}, ignoring case
     * @param str the {@code CharSequence} to check, May be {@code null}
     * @param searchStr the {@code CharSequence} to search for, May be {@code null}
     * @return {@code true} if the {@code CharSequence} contains the search {@code CharSequence}
     */
    public static boolean containsIgnoreCase(final String str, final String searchStr) {
        // Either argument null gives false.
        if (str == null || searchStr == null) {
            return false;
        }
        final int len = searchStr.length();
        // Tries regionMatches at each offset from 0 to max. "HelloWorld" with "loW" matches at
        // offset 3. A search string longer than str makes max negative and gives false, and an
        // empty search string matches at offset 0.
        final int max = str.length() - len;
        for (int i = 0; i <= max; i++) {
            if (str.regionMatches(true, i, searchStr, 0, len))  {
                return true;
            }
        }
        return false;
    }
}
