/*
 * Tracks which lock-screen theme is active, saves that choice in the "themes" preferences, and
 * builds a ThemeStyle for each kind of theme package: server-delivered setters, plain theme
 * packages, dynamic APK themes, and the built-in default. A selection passes through setTheme or
 * initializeFromSettings into loadThemeForPackage and then applyTheme, which swaps currentTheme,
 * sets the dirty flag and hands the theme to DrawableUtils. Server themes come from two lazily
 * built stores: one holds setters with retry bookkeeping, the other holds the built ThemeStyle per
 * setter, and a miss starts an asynchronous download. One optional ThemeChangeListener receives
 * removal, shutdown and change notices. getCurrentTheme needs initializeFromSettings or setTheme
 * to have run first.
 */
package com.evririo.lockscreen.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.AppRightManager;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ScreenBroadCastReciever;
import com.evririo.lockscreen.partner.lifecycle.WorkerCallback;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.theme.server.InstalledServerTheme;
import com.evririo.lockscreen.theme.server.PersistedThemeSetterStore;
import com.evririo.lockscreen.theme.server.ServerThemeDescriptor;
import com.evririo.lockscreen.theme.server.ServerThemeStore;
import com.evririo.lockscreen.theme.server.ThemeSetterWithTime;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.DataAccess;
import com.evririo.lockscreen.utils.DrawableUtils;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.MemoizingSupplier;
import com.evririo.lockscreen.utils.Typefaces;
import com.evririo.lockscreen.utils.Performance.Trace;
import com.evririo.start.server.recommender.model.ThemeSetter;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Instances are passed as the WorkerCallback to ServerThemeStore.loadThemeAsync and to
 * ThemeSetterWithTime.restartThemeSetterWithTime.
 */
public class ThemeManager implements WorkerCallback {

    private static final String TAG = ThemeManager.class.getSimpleName();

    /**
     * Read by removeBadTheme: once a setter's stored try count reaches 5, its next failed download
     * removes the setter entirely.
     */
    private static final int WARNING_USERS_AFTER_TRIES = 5;

    /**
     * Key for the selected package in the "themes" preferences file; the next key records when
     * that selection was written.
     */
    private static final String PREF_SAVED_PACKAGE = "pkg_";
    private static final String PREF_SAVED_PACKAGE_TIME = "pkg_selected_time";
    /**
     * Key in the separate "dynamic_background" preferences file, read by getPreferredBackground
     * and written by savePreferredBackground.
     */
    private static final String PREFERRED_BACKGROUND = "dynamic_theme_pkg";
    /**
     * Intent actions that theme packages expose; getInstalledThemes, isThemePackage and the lookup
     * lists query activities for them.
     */
    public static final String ACTION_LOOKUP = "com.evririo.lockscreen.theme.LOOKUP";
    public static final String DYNAMIC_ACTION_LOOKUP = "com.evririo.lockscreen.dynamic.theme.LOOKUP";
    /**
     * Prefix that marks server-delivered themes; isServerThemePackage and isPlainThemePackage both
     * test against it.
     */
    public static final String SERVER_THEME_PACKAGE = "com.evririo.lockscreen.theme.server.";
    public static final String DYNAMIC_THEME_SUFFIX = "dynamictheme";
    /**
     * Packages starting with this value pass isThemePackage at once, with no installed-activity
     * lookup.
     */
    public static final String SERVER_DYNAMIC_THEME_PACKAGE = SERVER_THEME_PACKAGE
            + DYNAMIC_THEME_SUFFIX;
    @NonNull
    private final Context mContext;
    @NonNull
    private final SharedPreferences prefs;
    private final PackageTheme defaultTheme;
    /**
     * Keyed by setter name; each value carries the setter plus its try count and last try time.
     */
    private final Supplier<DataAccess<ThemeSetterWithTime, String>> themeSetterDao;
    /**
     * Maps a ThemeSetter to the ThemeStyle built from its downloaded content.
     */
    private final Supplier<ServerThemeStore> storedThemeDao;
    /**
     * Null until the first applyTheme call; getCurrentTheme throws until then.
     */
    private ThemeStyle currentTheme;

    /**
     * Set whenever a theme is applied or re-initialized; only setDirty clears it.
     */
    private boolean isDirty;

    private ThemeChangeListener listener;

    public ThemeManager(@NonNull final Context context) {
        mContext = Preconditions.checkNotNull(context);

        // MemoizingSupplier defers building the store to the first get() and reuses it afterwards,
        // so the constructor does no storage work; the Trace times that first build.
        themeSetterDao = MemoizingSupplier.of(new Supplier<DataAccess<ThemeSetterWithTime, String>>() {
            @Override
            public DataAccess<ThemeSetterWithTime, String> get() {
                Trace trace = Trace.start(TAG, "ThemeSetterDAO.create");
                PersistedThemeSetterStore store = new PersistedThemeSetterStore(context);
                trace.done();
                return store;
            }
        });

        storedThemeDao = MemoizingSupplier.of(new Supplier<ServerThemeStore>() {
            @Override
            public ServerThemeStore get() {
                Trace trace = Trace.start(TAG, "StoredThemeDAO.create");
                // getDefaultTheme is called only when the supplier first runs, after the
                // constructor has assigned defaultTheme, so its null check passes.
                ServerThemeStore storedStore =
                        new ServerThemeStore(context, getDefaultTheme() /* fallBack */);
                trace.done();
                return storedStore;
            }
        });

        // Private preferences file holding the saved package and its timestamp.
        prefs = context.getSharedPreferences("themes", Context.MODE_PRIVATE);
        try {
            // The default theme uses the application's own package; a ThemeException is rethrown
            // unchecked, so the constructor fails rather than leave defaultTheme unset.
            final String defaultPackage = Application.getInstance().getPackageName();
            defaultTheme = new DefaultTheme(context.getApplicationContext(), defaultPackage);
        } catch (final ThemeException themeError) {
            throw new RuntimeException(themeError);
        }
    }

    /**
     * Loads theme package name from settings and sets it as current.
     */
    public void initializeFromSettings() {
        // Installed themes keyed by APK modification time; used both to confirm the saved package
        // and to pick a fallback.
        final SortedMap<Long, ResolveInfo> themes = this.getInstalledThemes();
        // Without a custom image the default theme gives no fallback, so an absent preference
        // yields null and the code below falls through to the installed-theme pick.
        final String defaultPackage = defaultTheme.hasCustomImage() ? defaultTheme.getPackageName() : null;
        String savedPackage = prefs.getString(PREF_SAVED_PACKAGE, defaultPackage);
        Logger.debug(TAG, "Saved is: " + savedPackage);

        ThemeStyle newTheme = null;
        boolean isInstalledThemeFound = false;

        if (savedPackage != null) {
            // Server and dynamic packages are loaded directly, without being matched against the
            // installed list; found means loadTheme returned a non-null theme.
            if (isServerThemePackage(savedPackage) || isDynamicThemePackage(savedPackage)) {
                newTheme = loadTheme(mContext, savedPackage);
                isInstalledThemeFound = newTheme != null;
            } else {
                // A saved base-package value is checked inside this loop, so it matches only when
                // at least one installed theme exists; with an empty map the loop body never runs,
                // but the fallback below then picks the default theme anyway.
                for (final ResolveInfo info : themes.values()) {
                    if (info.activityInfo.packageName.equals(savedPackage)
                            || savedPackage
                                    .equalsIgnoreCase("com.evririo.lockscreen")) {
                        newTheme =
                                savedPackage
                                        .equalsIgnoreCase("com.evririo.lockscreen") ?
                                        defaultTheme : loadTheme(mContext, savedPackage);
                        isInstalledThemeFound = true;
                        break;
                    }
                }
            }
        }

        // With installed themes present and the configured package not equal to the base package,
        // savedPackage is replaced too, so the value saved next matches the theme applied.
        if (!isInstalledThemeFound) {
            //pick an installed theme unless the default theme is configured
            if (themes.size() > 0 && !isDefaultThemeConfigured()) {
                savedPackage = getInstalledThemePackage(themes);
                newTheme = loadTheme(mContext, savedPackage);
            } else {
                newTheme = defaultTheme;
            }
        }

        //save selected theme and apply
        saveSelectedTheme(savedPackage);
        // The package is saved before the theme is applied; a null savedPackage, possible when
        // nothing was saved and no theme is installed, removes the preference key, as
        // SharedPreferences does for null strings.
        applyTheme(newTheme);
    }

    /**
     * Checks if the default application theme is configured to be set at first install.
     *
     * @return true is default application theme is configured, otherwise false
     */
    private boolean isDefaultThemeConfigured() {
        boolean isConfigured;
        // Exact, case-sensitive comparison with the base package, unlike the case-insensitive
        // checks used elsewhere in this class.
        if ("com.evririo.lockscreen".equals(getConfiguredThemePackage())) {
            Logger.debug(TAG, "isDefaultThemeConfiguredAtFirstInstall() - Default theme is "
                    + "configured! do NOT pick one of installed themes!");
            isConfigured = true;
        } else {
            isConfigured = false;
        }
        return isConfigured;
    }

    /**
     * Requires a non-empty map, since lastKey throws NoSuchElementException on an empty one;
     * initializeFromSettings checks the size first. The configured package is matched
     * case-insensitively; otherwise the newest APK wins, for example keys 1000 and 2000 return the
     * theme stored under 2000.
     */
    private String getInstalledThemePackage(final SortedMap<Long, ResolveInfo> themes){
        final String defaultPackage = getConfiguredThemePackage();
        if(!TextUtils.isEmpty(defaultPackage)) {
            for(final ResolveInfo info:themes.values()) {
                if(info.activityInfo != null && defaultPackage.equalsIgnoreCase(info.activityInfo.packageName)){
                    Logger.debug(TAG , "getInstalledThemePackage() - Return specific package: "
                            + info.activityInfo.packageName  +" !");
                    return info.activityInfo.packageName;
                }
            }
        }
        //The configured theme was not found: returns the most recently installed theme
        Logger.debug(TAG, "getInstalledThemePackage() - getInstalledThemePackage() - "
                + "returning last installed theme!");
        return themes.get(themes.lastKey()).activityInfo.packageName;
    }

    /**
     * Configured theme package from the component provider; may be empty, which
     * getInstalledThemePackage treats as no preference.
     */
    private String getConfiguredThemePackage() {
        return Application.getInstance().getComponentProvider().themeComponent
                .themePackage.get();
    }

    /**
     * Get all installed themes from installed applications matching our theme intents
     *
     * @return installed themes sorted by the modification time of their apk
     */
    private SortedMap<Long, ResolveInfo> getInstalledThemes() {
        // Two APKs with the same modification time share one key, so the later put replaces the
        // earlier entry; File.lastModified returns 0 for a missing file.
        final SortedMap<Long, ResolveInfo> themes = new TreeMap<>();
        // Lookup results are inserted before dynamic ones, so a dynamic theme wins a timestamp
        // tie.
        final Iterable<List<ResolveInfo>> lists = ImmutableList
                .of(getLookupResolveInfos(), getDynamicLookupResolveInfos());
        for (final List<ResolveInfo> resolveInfoList : lists) {
            for (final ResolveInfo info : resolveInfoList) {
                final String sourceDir = info.activityInfo.applicationInfo.sourceDir;
                themes.put(new File(sourceDir).lastModified(), info);
            }
        }
        return themes;
    }

    /**
     * Also reports the active theme as user metadata; apply() writes the preferences
     * asynchronously.
     */
    private void saveSelectedTheme(final String packageName) {
        AppRightManager.putUserMetadata("active_theme", packageName);
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString(PREF_SAVED_PACKAGE, packageName);
        ed.putLong(PREF_SAVED_PACKAGE_TIME, System.currentTimeMillis());
        ed.apply();
    }

    /**
     * Same two preference writes as saveSelectedTheme, but no metadata report and no theme change.
     */
    public void storeSelectedPackage(final String packageName) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putString(PREF_SAVED_PACKAGE, packageName);
        ed.putLong(PREF_SAVED_PACKAGE_TIME, System.currentTimeMillis());
        ed.apply();
    }

    /**
     * Does nothing before a theme has been applied. The saved name defaults to the base package,
     * so it is not null unless null was stored; a case-insensitive mismatch or an unavailable
     * theme triggers a full re-initialization.
     */
    public void checkCurrentlySetTheme() {
        if(currentTheme != null) {
            final String savedPackageName = getSavedPackageName();
            final boolean isTheSame = savedPackageName.equalsIgnoreCase(currentTheme.getPackageName());
            if(!isTheSame || !currentTheme.isAvailable()) {
                Logger.debug(TAG, "checkCurrentlySetTheme - reinitializing: mCurrentTheme=" + currentTheme);
                initializeFromSettings();
                // Set here as well because initializeFromSettings sets the flag only when
                // applyTheme actually replaces the theme.
                isDirty = true;
            }
        }
    }

    /**
     * Applies the provided theme. Does nothing if the theme is null.
     *
     * @param currentTheme theme styles to be applied
     */
    private void applyTheme(final ThemeStyle currentTheme) {
        if (currentTheme == null) {
            return;
        }

        String packageName = currentTheme.getPackageName();

        // With a previous theme present, shouldReplaceTheme may stop an equal theme from being
        // re-applied and clears the old theme's cache when the themes differ.
        if (this.currentTheme != null) {
            if (!shouldReplaceTheme(this.currentTheme, currentTheme)) {
                return;
            }
            final String oldPackage = this.currentTheme.getPackageName();
            final LockerActivity currentActivity = LockerActivity.getCurrentActivity();
            if (currentActivity != null) {
                // Leaving a dynamic theme for a non-dynamic one removes the background from the
                // visible locker activity; a dynamic theme that is not server-delivered also loses
                // its stored setter.
                if (isDynamicThemePackage(oldPackage) && !isDynamicThemePackage(packageName)) {
                    currentActivity.removeDynamicBackground();

                    if (!isServerThemePackage(oldPackage)) {
                        removeDynamicBackground(oldPackage);
                    }
                }
            }
        }

        // Any dynamic package becomes the preferred background, read later by
        // getPreferredBackground.
        if (isDynamicThemePackage(packageName)) {
            savePreferredBackground(packageName);
        }

        // The field is assigned before DrawableUtils runs because getCurrentTheme reads it.
        this.currentTheme = currentTheme;
        isDirty = true;
        this.currentTheme.invalidate();
        DrawableUtils.applyTheme(getCurrentTheme());
    }

    /**
     * Equal themes are replaced only when exactly one of the pair is a SetterTheme, for example a
     * SetterTheme placeholder being swapped for an equal theme of another type. Different themes
     * always return true, after the previous theme's cache is cleared and its resources reloaded,
     * so this check has side effects.
     */
    private boolean shouldReplaceTheme(@NonNull ThemeStyle previousTheme, @NonNull ThemeStyle newTheme) {
        if (previousTheme.equals(newTheme)) {   //the same theme
            return previousTheme instanceof SetterTheme ^ newTheme instanceof SetterTheme;

        } else {    //switching between different themes
            previousTheme.clearCache();
            previousTheme.reloadResources();
        }

        return true;
    }

    /**
     * Builds a setter carrying only the name, since the setter store is keyed by name; an empty or
     * null name is ignored.
     */
    private void removeDynamicBackground(final String oldPackage) {
        if (!TextUtils.isEmpty(oldPackage)) {
            Logger.debug(TAG, "removeDynamicBackground() - Removing " + oldPackage + "!");
            final ThemeSetter setter = new ThemeSetter();
            setter.setName(oldPackage);
            removeStoredTheme(setter);
        }
    }

    /**
     * Collects dynamic, lookup and server themes, then adds activate-action themes not already
     * present (removeAll relies on SelectableTheme.equals), and sorts the lot. The default theme
     * is inserted at index 0 after sorting, so it stays first; when the isDefaultTheme flag is
     * true it is left out.
     */
    public List<SelectableTheme> getAllThemes(final Comparator<SelectableTheme> comparator) {
        List<SelectableTheme> themes = Lists.newArrayList();
        themes.addAll(getDynamicThemes());
        themes.addAll(getLookupThemes());
        themes.addAll(getServerThemes());
        final List<SelectableTheme> activateThemes = getActivateThemes();
        activateThemes.removeAll(themes);
        themes.addAll(activateThemes);
        Collections.sort(themes, comparator);

        final boolean excludeDefaultTheme = Application.getInstance().getComponentProvider()
                .osInfo.isDefaultTheme.get();
        if (!excludeDefaultTheme) {
            themes.add(0, new AppTheme(defaultTheme, true, System.currentTimeMillis()));
        }

        return themes;
    }

    /**
     * Lists.transform returns a lazy view, so every element access builds a new AppTheme from the
     * query result.
     */
    private List<SelectableTheme> getActivateThemes() {
        final List<ResolveInfo> resolveInfos = AppUtils
                .queryActivitiesForAction("com.evririo.lockscreen.ACTIVATE", mContext, null);
        return Lists.transform(resolveInfos,
                new Function<ResolveInfo, SelectableTheme>() {
                    @Override
                    public SelectableTheme apply(final ResolveInfo resolveInfo) {
                        return toAppTheme(resolveInfo);
                    }

                    private SelectableTheme toAppTheme(final ResolveInfo resolveInfo) {
                        return new AppTheme(mContext, resolveInfo.activityInfo);
                    }
                });
    }

    /**
     * Stored setters sorted case-insensitively by package name, with a copy of the default theme
     * placed first after sorting.
     */
    public List<ThemeInfo> getThemeSetters(){
        final List<ThemeInfo> setters = Lists.newArrayList();
        setters.addAll(getStoredThemeSetters());

        // Raw Comparator; every element is a ThemeInfo, so the casts succeed.
        Collections.sort(setters, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByPackageName((ThemeInfo)o1, (ThemeInfo)o2);
            }

            public int compareByPackageName(final ThemeInfo s1, final ThemeInfo s2) {
                return s1.getPackageName().compareToIgnoreCase(s2.getPackageName());
            }
        });

        setters.add(0, new ThemeCopy(defaultTheme));

        return setters;
    }

    /**
     * A DAOException is logged and the list collected up to that point is returned, so callers
     * receive a list instead of an exception.
     */
    @NonNull
    private Collection<SelectableTheme> getServerThemes() {
        final List<SelectableTheme> result = Lists.newArrayList();
        try {
            for (final ThemeSetterWithTime setterWithTime : themeSetterDao.get().getAll()) {
                result.add(new InstalledServerTheme(setterWithTime));
            }
        } catch (DAOException daoError) {
            Logger.w(TAG, "getStoredThemes", daoError);
        }
        return result;
    }

    /**
     * Same handling as getServerThemes, but each entry wraps only the setter, not its retry data.
     */
    @NonNull
    private Collection<ThemeInfo> getStoredThemeSetters() {
        final List<ThemeInfo> result = Lists.newArrayList();
        try {
            for (final ThemeSetterWithTime setterWithTime : themeSetterDao.get().getAll()) {
                result.add(new ServerThemeDescriptor(setterWithTime.setter));
            }
        } catch (DAOException daoError) {
            Logger.w(TAG, "getStoredThemes", daoError);
        }
        return result;
    }

    /**
     * Lazy view over the lookup query: each access creates a new ActivityTheme.
     */
    private List<SelectableTheme> getLookupThemes() {
        final Function<ResolveInfo, SelectableTheme>
                convertor = new Function<ResolveInfo, SelectableTheme>() {
            @Override
            public SelectableTheme apply(final ResolveInfo resolveInfo) {
                return toActivityTheme(resolveInfo);
            }

            private SelectableTheme toActivityTheme(final ResolveInfo resolveInfo) {
                return new ActivityTheme(mContext, resolveInfo.activityInfo);
            }
        };
        return Lists.transform(getLookupResolveInfos(), convertor);
    }

    /**
     * Actively looking for installed themes with our lookup intent.
     *
     * @return a list of resolved themes info
     */
    private List<ResolveInfo> getLookupResolveInfos() {
        return AppUtils.queryActivitiesForAction(ACTION_LOOKUP, mContext, null);
    }

    private List<ResolveInfo> getDynamicLookupResolveInfos() {
        return AppUtils.queryActivitiesForAction(DYNAMIC_ACTION_LOOKUP, mContext, null);
    }

    /**
     * Lazy view over the dynamic lookup query; each access creates a new AppTheme.
     */
    private List<SelectableTheme> getDynamicThemes() {
        final Function<ResolveInfo, SelectableTheme>
                convertor = new Function<ResolveInfo, SelectableTheme>() {
            @Override
            public SelectableTheme apply(final ResolveInfo resolveInfo) {
                return toAppTheme(resolveInfo);
            }

            private SelectableTheme toAppTheme(final ResolveInfo resolveInfo) {
                return new AppTheme(mContext, resolveInfo.activityInfo);
            }
        };
        return Lists.transform(getDynamicLookupResolveInfos(), convertor);
    }

    /**
     * Constructor assigns defaultTheme, so this check does not fail once construction completes.
     */
    @NonNull
    public ThemeStyle getDefaultTheme() {
        return Preconditions.checkNotNull(defaultTheme);
    }

    /**
     * Get current theme. See {@link #initializeFromSettings()}
     *
     * @return current {@link ThemeStyle}
     */
    @NonNull
    public ThemeStyle getCurrentTheme() {
        // Throws NullPointerException until initializeFromSettings or setTheme has applied a
        // theme.
        return Preconditions.checkNotNull(currentTheme);
    }

    /**
     * Falls back to the base package when nothing has been saved.
     */
    public String getSavedPackageName() {
        return prefs.getString(ThemeManager.PREF_SAVED_PACKAGE,
                "com.evririo.lockscreen");
    }

    /**
     * Ignores the context and returns an immutable empty list.
     */
    public static List<SelectableTheme> getNoThemes(final Context context) {
        return Collections.emptyList();
    }

    /**
     * A stored user preference overrides the resource default.
     */
    public static boolean isVirtualThemeEnabled(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("is_vtheme_enabled",
                context.getResources().getBoolean(R.bool.is_virtual_themes_enabled_by_default));
    }

    /**
     * A null package is ignored and the base package, compared case-insensitively, maps to the
     * default theme. The theme is applied before being saved, and the requested name is saved even
     * when loading fell back to the default theme.
     */
    public void setTheme(final String themePackage, final Context context, final boolean warnOnFailure) {
        if (themePackage != null) {
            final ThemeStyle newTheme;
            if (themePackage.equalsIgnoreCase("com.evririo.lockscreen")) {
                newTheme = defaultTheme;
            } else {
                newTheme = loadThemeForPackage(context, themePackage, warnOnFailure);
            }
            applyTheme(newTheme);
            saveSelectedTheme(themePackage);
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    /**
     * With an origin extra that is not "NA", apk_type THEME (any case) for a recognised theme
     * package goes to setTheme with warnings on, while exactly "DYNAMIC_THEME" goes to
     * onDynamicThemeStart. Without an origin, the STARTLOCKER action re-initializes from settings
     * when apk_type is empty, THEME or DYNAMIC_THEME in any case.
     */
    @SuppressWarnings({"JavaDoc", "SpellCheckingInspection"})
    public void handleIntent(final Intent intent, final Context context) {
        if (intent != null && context != null) {
            final String origin = intent.getStringExtra("origin");
            final String apkType = intent.getStringExtra("apk_type");
            if (origin != null) {
                if (!"NA".equalsIgnoreCase(origin) && !TextUtils.isEmpty(apkType)
                        && apkType.equalsIgnoreCase("THEME")
                        && isThemePackage(origin)) {
                    setTheme(origin, context, true);
                } else if (!origin.equalsIgnoreCase("NA") && !TextUtils.isEmpty(apkType)
                        && apkType.equals("DYNAMIC_THEME")) {
                    onDynamicThemeStart(context, origin);
                }
            } else if (intent.getAction() != null
                    && intent.getAction().equalsIgnoreCase("com.evririo.lockscreen.STARTLOCKER")) {
                if ("DYNAMIC_THEME".equalsIgnoreCase(apkType) && isThemePackage(origin)) {
                    savePreferredBackground(origin);
                }
                if (TextUtils.isEmpty(apkType) || apkType.equalsIgnoreCase("THEME")
                        || apkType.equalsIgnoreCase("DYNAMIC_THEME")) {
                    initializeFromSettings();
                }
            }
        }
    }

    /**
     * Applies an installed dynamic theme and saves it as the preferred background. Does nothing
     * if the theme is not installed.
     *
     * @param context context to load the theme with
     * @param packageName theme string identifier
     */
    private void onDynamicThemeStart(Context context, String packageName) {
        // The package is saved as the preferred background again after setTheme, and the locker
        // activity's dynamic background name is cleared in between.
        Logger.debug(TAG, "onStart() - Dynamic themes! Package is " + packageName);
        if (isThemePackage(packageName)) {
            setTheme(packageName, context, true);
            final LockerActivity currentActivity = LockerActivity
                    .getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.clearDynamicBackgroundName();
            }
            savePreferredBackground(packageName);
        }
    }

    /**
     * Load theme with provided package name.
     *
     * @param context to load theme for
     * @param packageName package name for theme
     * @return theme styles object
     */
    private ThemeStyle loadTheme(final Context context, final String packageName) {
        // Loads with warnings off, so download failures show no toast.
        return loadThemeForPackage(context, packageName, false);
    }

    /**
     * Server packages are tested first because the server prefix also passes the plain-theme
     * prefix test and may contain the dynamic suffix. A ThemeException from any branch is logged
     * and the default theme returned.
     */
    private ThemeStyle loadThemeForPackage(final Context context, final String packageName,
            final boolean warnOnFailure) {
        //noinspection OverlyBroadCatchBlock
        try {
            if (isServerThemePackage(packageName)) {
                // A pending server theme wraps whatever theme is already on screen, or the default
                // theme when none has been applied yet.
                final ThemeStyle fallbackTheme = currentTheme == null ? defaultTheme : currentTheme;

                try {
                    ThemeSetterWithTime loadedSetter;
                    try {
                        // A null factory is passed; if the lookup throws, it is retried under the
                        // converted dynamic name, which is null for a server package that is not
                        // dynamic.
                        loadedSetter = themeSetterDao.get().getOrCreate(packageName, null);
                    } catch(Exception setterError) {
                        loadedSetter = themeSetterDao.get().getOrCreate(
                                convertServerToDynamicPackage(packageName), null);
                    }
                    final ThemeSetterWithTime setterWithTime = loadedSetter;
                    try {
                        // On a miss the factory starts the asynchronous download, with this
                        // manager as callback, and returns a SetterTheme wrapping the fallback as
                        // a placeholder; a null result is wrapped the same way.
                        final ThemeStyle theme = storedThemeDao.get()
                                .getOrCreate(setterWithTime.setter,
                                        new DataAccess.Factory<ThemeStyle, ThemeSetter>() {
                                            @Override
                                            public ThemeStyle create(final ThemeSetter input) {
                                                storedThemeDao.get().loadThemeAsync(
                                                        setterWithTime,
                                                        context,
                                                        warnOnFailure,
                                                        ThemeManager.this);

                                                return SetterTheme.wrap(fallbackTheme,
                                                        setterWithTime.setter);
                                            }
                                        });
                        return (theme != null) ? theme :
                                SetterTheme.wrap(fallbackTheme, setterWithTime.setter);
                    } catch (DAOException storeError) {
                        // A store failure records the failed download and shows the fallback; a
                        // DAOException raised by handleFailedDownload reaches the outer catch,
                        // becomes a ThemeException and finally yields the default theme.
                        Logger.w(TAG, storeError);

                        handleFailedDownload(setterWithTime, warnOnFailure);
                        return fallbackTheme;
                    }
                } catch (final DAOException loadError) {
                    throw new ThemeException(loadError);
                }
            } else if (isPlainThemePackage(packageName)) {
                // Built from the application context, so the theme keeps no reference to the
                // caller's context.
                return new PackageTheme(context.getApplicationContext(), packageName);
            } else if (isDynamicThemePackage(packageName)) {
                return new ApkTheme(context.getApplicationContext(), packageName);
            } else {
                return defaultTheme;
            }
        } catch (ThemeException loadError) {
            Logger.e(TAG, "Failed loading theme. pkg: " + packageName + ". Falling back to default.", loadError);
            return defaultTheme;
        }
    }

    /**
     * Handles failed download theme error.
     * <p>
     * Retries the download if a connection is available and the retry period has passed or a
     * warning was requested, up to five tries.
     *
     * @param setterWithTime
     *            theme setter whose download failed
     */
    private void handleFailedDownload(final ThemeSetterWithTime setterWithTime, final boolean warnOnFailure) throws DAOException {
        // removeBadTheme runs first and needs a try count of at least 5, while the retry below
        // needs fewer than 5, so one call either removes the setter or schedules a retry, never
        // both. Example: 4 tries with the period passed stores 5 tries; the next failure then
        // removes the setter.
        removeBadTheme(setterWithTime);

        // Without network access nothing is retried or counted.
        if (!ConnectionStateListener.getInstance().isNetworkAllowed()) {
            Logger.debug(TAG,
                    "handleFailedDownload() - Connection is unavailable! Return!");
            return;
        }

        final long serviceStartTime = ScreenBroadCastReciever.getStartTime();
        // The service start time is compared with the setter's data and may restart its retry
        // state first.
        if (setterWithTime.checkIfThemeSetterNeedsRestart(serviceStartTime)) {
            setterWithTime.restartThemeSetterWithTime(this,
                    serviceStartTime);
        }

        final long currentTime = System.currentTimeMillis();
        final boolean didTimePass = ThemeSetterWithTime.didRetryPeriodPass(currentTime,
                setterWithTime.lastTimeTry);

        Logger.debug(TAG, "buildTheme() - currentTime: " + currentTime
                + " didTimePass: " + didTimePass);
        if (didTimePass || warnOnFailure) {
            if (setterWithTime.numberOFtries < 5) {
                updateThemeSetterWithTime(setterWithTime, currentTime, warnOnFailure);
                // Dropping the built theme lets the next load miss the store and start a new
                // download.
                storedThemeDao.get().remove(setterWithTime.setter);
            }
        }
    }

    /**
     * Stored persistent information about retries.
     *
     * @param currentTime
     *            current time
     */
    private void updateThemeSetterWithTime(final ThemeSetterWithTime setterWithTime, final long currentTime,
            final boolean warnOnFailure) throws DAOException {
        // Toast first, then the try count and time are updated and written back under the setter
        // name, replacing the stored entry.
        showDownloadFailedToast(setterWithTime, warnOnFailure);
        setterWithTime.numberOFtries = setterWithTime.numberOFtries + 1;
        setterWithTime.lastTimeTry = currentTime;
        Logger.debug(TAG, "updateThemeSetterWithTime() - number of tries is: "
                + setterWithTime.numberOFtries);
        themeSetterDao.get().put(setterWithTime.setter.getName(), setterWithTime);
    }

    /**
     * Shows toasts with "Theme download failed".
     */
    private void showDownloadFailedToast(final ThemeSetterWithTime setterWithTime,
            final boolean warnOnFailure) {
        // Shown only while the locker is visible and a warning was requested; posted to the UI
        // thread because a Toast must be shown from a thread with a Looper.
        if (!LockerActivity.isShowing()) {
            Logger.debug(TAG, "showDownloadFailedToastIfNeeded() - LockerActivity is NOT " +
                    "showing. Do NOT show dialog! Return!");
            return;
        }
        if (warnOnFailure) {
            ExecutorsController.INSTANCE.UI_THREAD.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG,
                            "showDownloadFailedToastIfNeeded() - showing Toast!!!");
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.theme_download_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Null setters are skipped; setters at or above the warning threshold are removed along with
     * their built theme.
     */
    private void removeBadTheme(final ThemeSetterWithTime setterWithTime) {
        if (!isInvalidTheme(setterWithTime)
                && setterWithTime.numberOFtries >= WARNING_USERS_AFTER_TRIES) {
            Logger.debug(TAG,
                    "RemoveBadThemeAfterAdditionalRetries() - Remove theeme setter: "
                            + setterWithTime.setter.getName());
            removeStoredTheme(setterWithTime.setter);
        }
    }

    private boolean isInvalidTheme(final ThemeSetterWithTime setterWithTime) {
        return setterWithTime == null || setterWithTime.setter == null;
    }

    /**
     * A null package returns false. The app's own package and the server-dynamic prefix pass at
     * once; other names need the theme prefix or the dynamic suffix (a case-sensitive check here),
     * then an installed activity for either lookup action owned by that package.
     */
    public boolean isThemePackage(String themePackage) {
        if (mContext.getPackageName().equals(themePackage)
                || (themePackage != null && themePackage.startsWith(SERVER_DYNAMIC_THEME_PACKAGE))) {
            return true;
        }

        final boolean hasDefaultPrefix = !TextUtils.isEmpty(themePackage)
                && (themePackage.startsWith("com.evririo.lockscreen.theme.")
                    || themePackage.contains(DYNAMIC_THEME_SUFFIX)) ;

        if (!hasDefaultPrefix) {
            return false;
        }

        final Function<ResolveInfo, String> packageNameFunction
                = new Function<ResolveInfo, String>() {

            @Override
            public String apply(final ResolveInfo input) {
                return packageNameOf(input);
            }

            private String packageNameOf(final ResolveInfo resolveInfo) {
                return resolveInfo.activityInfo.packageName;
            }
        };

        for (final String action : new String[] {ACTION_LOOKUP, DYNAMIC_ACTION_LOOKUP}) {
            final List<ResolveInfo> actionThemes
                    = AppUtils.queryActivitiesForAction(action, mContext, themePackage);
            final List<String> packagesList = Lists.transform(actionThemes, packageNameFunction);
            if (packagesList.contains(themePackage)) {
                return true;
            }
        }

        return false;
    }

    public static String stripPackagePrefix(@NonNull final String packageName) {
        // Every occurrence is replaced, not only a leading one. For example
        // "com.evririo.lockscreen.theme.server.foo" becomes ".theme.server.foo".
        return packageName.replace("com.evririo.lockscreen", "");
    }

    /**
     * Callers must pass a non-null name, since startsWith is called on it directly.
     */
    public static boolean isServerThemePackage(final String themePackage) {
        return themePackage.startsWith("com.evririo.lockscreen.theme.server.");
    }

    /**
     * Theme-prefixed packages other than server ones count as plain themes.
     */
    private static boolean isPlainThemePackage(final String themePackage) {
        return themePackage.startsWith("com.evririo.lockscreen.theme.")
                && !themePackage.startsWith(ThemeManager.SERVER_THEME_PACKAGE);
    }

    /**
     * Lowercases with the default locale and matches the suffix anywhere, so "FooDynamicTheme"
     * counts as dynamic.
     */
    @SuppressLint("DefaultLocale")
    public static boolean isDynamicThemePackage(final String themePackage) {
        return themePackage.toLowerCase().contains(DYNAMIC_THEME_SUFFIX);
    }

    /**
     * Body font of the chosen theme, after the language rules in getFontWithFallback.
     */
    public Typeface getFont() {
        return getFontWithFallback(primaryFontFunction);
    }

    /**
     * The device language decides the source: Vietnamese returns a fixed typeface from Typefaces
     * and ignores the theme, Polish uses the default theme, and any other language uses the
     * current theme, which must already be set.
     */
    private Typeface getFontWithFallback(final Function<ThemeStyle, Typeface> fontFunction) {
        final Application application = Application.getInstance();
        Typeface result;

        // If language is VN - use the Whitney Medium font, if PL - use default theme settings,
        // else - use current theme.
        String vnSymbol = application.getString(R.string.pref_screen_languages_vietnamese_symbol);
        if (vnSymbol.equals(Locale.getDefault().getLanguage())) {
            result = Typefaces.WhitneyMedium.getInstance(mContext.getApplicationContext());

        } else {
            ThemeStyle themeStyle;
            String plSymbol = application.getString(R.string.pref_screen_languages_polish_symbol);
            if (plSymbol.equals(Locale.getDefault().getLanguage())) {
                Logger.debug(TAG, "getCalendarFontWithFallback. using default");
                themeStyle = getDefaultTheme();

            } else {
                themeStyle = getCurrentTheme();
            }

            result = fontFunction.apply(themeStyle);
        }
        return result;
    }

    /**
     * Same language rules as getFont, but with the theme's typeface instead of its body font.
     */
    public Typeface getAltFont() {
        return getFontWithFallback(secondaryFontFunction);
    }

    /**
     * The lookup factory returns null, so the check below treats a setter absent from storage as
     * null.
     */
    public void addServerTheme(final ThemeSetterWithTime themeSetterWithTime) {
        Logger.debug(TAG, "Adding server theme: " + themeSetterWithTime);
        //noinspection OverlyBroadCatchBlock
        try {
            final ThemeSetterWithTime setterWithTime = themeSetterDao.get().getOrCreate(
                    themeSetterWithTime.setter.getName(),
                    new DataAccess.Factory<ThemeSetterWithTime, String>() {
                        @Override
                        public ThemeSetterWithTime create(final String input) {
                            return null;
                        }
                    });

            // Downloads when no setter is stored or the incoming themeVersion is higher, for
            // example stored 3 and incoming 4; with 4 and 4 the existing theme path runs instead.
            // isEnable doubles as the warning flag.
            if (setterWithTime == null
                    || setterWithTime.setter.getThemeVersion() < themeSetterWithTime
                    .setter.getThemeVersion()) {
                // No toast is shown if the new background is disabled
                storedThemeDao.get().loadThemeAsync(
                        themeSetterWithTime,
                        mContext,
                        themeSetterWithTime.setter.isEnable(),
                        this);
            } else {
                // A stored, enabled setter is applied with warnings off, reported with the prefix
                // stripped, and the web activity is shut down.
                if (themeSetterWithTime.setter.isEnable()) {
                    setTheme(themeSetterWithTime.setter.getName(), mContext, false);
                    notifyThemeSelected(themeSetterWithTime.setter.getName());
                    GA.getInstance(mContext).reportThemeSetFromServer(
                            stripPackagePrefix(themeSetterWithTime.setter.getName()));
                    Logger.w(TAG, "Existing theme has been set. Theme name : "
                            + themeSetterWithTime.setter.getName());
                }
            }
        } catch (final DAOException daoError) {
            Logger.w(TAG, "addServerTheme", daoError);
        }
    }

    /**
     * Stored under the setter name, replacing any earlier entry; a DAOException is only logged.
     */
    public void storeServerTheme(final ThemeSetterWithTime themeSetterWithTime) {
        //noinspection OverlyBroadCatchBlock
        try {
            themeSetterDao.get().put(themeSetterWithTime.setter.getName(), themeSetterWithTime);
        } catch (final DAOException daoError) {
            Logger.w(TAG, "store()", daoError);
        }
    }

    /**
     * Returns early, with no report and no listener call, when the setter name is not stored. A
     * DAO failure is logged and the remaining steps still run; the built-theme removal is queued
     * on QUEUE_EXECUTOR, so deleteTheme may run before it completes.
     */
    public void removeStoredTheme(final ThemeSetter themeSetter) {
        try {
            if (!themeSetterDao.get().contains(themeSetter.getName())) return;
            themeSetterDao.get().remove(themeSetter.getName());
        } catch (DAOException daoError) {
            Logger.w(TAG, "removeStoredTheme: " + themeSetter, daoError);
        }
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable(){
            @Override
            public void run() {
                try {
                    storedThemeDao.get().remove(themeSetter);
                } catch (DAOException daoError) {
                    Logger.w(TAG, "removeStoredTheme: " + themeSetter, daoError);
                }
            }
        });
        deleteTheme(themeSetter.getName());
    }

    /**
     * Reports the removal under the name with the base package removed, clears the theme's
     * timestamp and notifies the listener.
     */
    public void deleteTheme(final String packageName) {
        final String eventName = stripPackagePrefix(packageName);

        GA.getInstance(mContext).reportThemeUninstalled(eventName);
        ThemeTimeKeeper.getInstance().clearTimestamp(mContext, packageName);
        notifyListenerRemoved(packageName);
    }

    private void notifyListenerRemoved(final String packageName) {
        if (listener != null) {
            listener.onThemeRemoved(packageName);
        }
    }

    public void notifyThemeSelected(final String packageName) {
        //shut down the web activity
        final Intent intent = new Intent(Application.getInstance()
                .getResources().getString(R.string.action_shut_down_web_activity));
        // The broadcast action string comes from resources; the listener, if set, is notified
        // after the broadcast is sent.
        Application.getInstance().sendBroadcast(intent);

        if (listener != null) {
            listener.onThemeShutdown(packageName);
        }
    }

    public void notifyThemeChanged(final String packageName) {
        if(listener != null){
            listener.onThemeSelectedChanged(packageName);
        }
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous.
     */
    public void setListener(final ThemeChangeListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Requires a current theme. A missing preference defaults to the current package when it is
     * dynamic, and any non-dynamic value is replaced, so a stored dynamic name comes back
     * unchanged while a plain package name becomes "old_style_background".
     */
    public String getPreferredBackground() {
        final SharedPreferences preferences = getPreferences(mContext);

        final String packageName = currentTheme.getPackageName();

        String preferredBackground = preferences.getString(PREFERRED_BACKGROUND,
                isDynamicThemePackage(packageName) ? packageName
                                                   : "old_style_background");

        Logger.debug(TAG, "LockerActivity.getPrefaredBG() preference bg name: "
                + (preferredBackground != null ? preferredBackground : "null"));

        if (!isDynamicThemePackage(preferredBackground)) {
            preferredBackground = "old_style_background";
        }
        return preferredBackground;
    }

    public void savePreferredBackground(final String background) {
        final SharedPreferences.Editor editor = getPreferences(mContext).edit();
        editor.putString(PREFERRED_BACKGROUND, background);
        editor.apply();
    }


    /**
     * Works only while a locker activity is showing. Dynamic themes are searched before
     * activate-action themes, and the first exact, case-sensitive package match is activated on
     * that activity. Neither currentTheme nor the saved preferences change; the result tells
     * whether a match was found.
     */
    public boolean applyThemeToActivity(String packageName) {
        SelectableTheme currentTheme = null;
        boolean result = false;
        LockerActivity currentActivity = LockerActivity.getCurrentActivity();
        if (currentActivity != null) {
            List<SelectableTheme> themes = new ArrayList<>();
            themes.addAll(getDynamicThemes());
            themes.addAll(getActivateThemes());
            if (!themes.isEmpty()) {
                for (SelectableTheme theme : themes) {
                    if (packageName.equals(theme.getPackageName())) {
                        currentTheme = theme;
                        result = true;
                        break;
                    }
                }
            }
            if (currentTheme != null) {
                currentTheme.activate(currentActivity);
            }
        }
        return result;
    }

    /**
     * The returned preferences object is discarded; the call has no other effect.
     */
    @Override
    public void onBackgroundStart() {
        // only loads the dynamic background preferences
        getPreferences(mContext);
    }

    /**
     * Used only as the fallback key when the setter lookup in loadThemeForPackage throws.
     */
    private static String convertServerToDynamicPackage(String packageName) {
        String convertedPackage;
        if (isServerThemePackage(packageName) && isDynamicThemePackage(packageName)) {
            // Only the last dot-separated segment is kept. For example
            // "com.evririo.lockscreen.theme.server.foodynamictheme" becomes
            // "com.evririo.foodynamictheme.dynamictheme". Other input returns null.
            String[] parts = packageName.trim().split("\\.");
            String themeName = parts[parts.length - 1];
            convertedPackage = "com.evririo." + themeName + ".dynamictheme";
        } else {
            convertedPackage = null;
            Logger.e(TAG, "convertPackageNameServerToDynamic() called with wrong package name: " + packageName);
        }
        return convertedPackage;
    }


    /**
     * Static and separate from the "themes" file, so it can be read without a ThemeManager
     * instance.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("dynamic_background", Context.MODE_PRIVATE);
    }

    /**
     * onThemeRemoved comes from deleteTheme, onThemeShutdown from notifyThemeSelected and
     * onThemeSelectedChanged from notifyThemeChanged.
     */
    public interface ThemeChangeListener {
        void onThemeRemoved(String pkg);
        void onThemeShutdown(String pkg);
        void onThemeSelectedChanged(String pkg);
    }

    /**
     * Static fields are initialized when the class loads, before any instance exists, so getFont
     * can use this function.
     */
    private static final Function<ThemeStyle, Typeface>
        primaryFontFunction = new Function<ThemeStyle, Typeface>() {

        @Override
        public Typeface apply(final ThemeStyle from) {
            return fontOf(from);
        }

        private Typeface fontOf(final ThemeStyle themeStyle) {
            return themeStyle.getBodyFont();
        }
    };

    /**
     * Used by getAltFont; returns the theme's typeface rather than its body font.
     */
    private static final Function<ThemeStyle, Typeface>
            secondaryFontFunction = new Function<ThemeStyle, Typeface>() {

        @Override
        public Typeface apply(final ThemeStyle from) {
            return fontOf(from);
        }

        private Typeface fontOf(final ThemeStyle themeStyle) {
            return themeStyle.getTypeface();
        }
    };

    /**
     * Inner class that overrides only the display name and description of the app's own package
     * theme.
     */
    private final class DefaultTheme extends PackageTheme {

        private final int defaultThemeResId;

        public DefaultTheme(Context context, String packageName) throws ThemeException {
            super(context, packageName);
            // The configured id indexes a resource array; an entry that is not a resource gives
            // the default string id, and the array is recycled once read.
            final TypedArray array = getContext().getResources().obtainTypedArray(R.array.default_theme_names);
            final int key = Application.getInstance().getComponentProvider()
                    .generalProperties.defaultThemeNameId.get();
            defaultThemeResId = array.getResourceId(key, R.string.default_theme_named_as_app);
            array.recycle();
        }

        @Override
        public String getName() {
            // A zero resource id falls back to the package theme's own name.
            return defaultThemeResId == 0 ? super.getName() : getContext().getString(defaultThemeResId);
        }

        /**
         * Constant description that marks this theme as the default one.
         */
        @NonNull
        @Override
        public String getDescription() {
            return "default";
        }
    }
}
