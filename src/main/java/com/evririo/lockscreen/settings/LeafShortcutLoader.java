/*
 * Produces the shortcut list for each slot-bar category (Apps, Camera, Text). getOrderedShortcuts
 * reads saved shortcuts from LeafShortcutDatabase, places them by their order index into the
 * number of slots configured in shared preferences, fills empty slots with default shortcuts, and
 * swaps out entries whose package cannot be launched. loadShortcuts then takes that list, gets
 * candidate apps for the category from AppListHelper, keeps only candidates not already used,
 * turns them into extra shortcuts and merges everything up to the category's configured limit. For
 * Apps, the Text and Camera slots and candidates are also computed, so that an app is not repeated
 * across categories.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.settings.LeafShortcut.Category;
import com.evririo.lockscreen.settings.shortcuts.LeafShortcutDatabase;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.assertions.Assertions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class handles the loading of the shortcuts
 * and selecting the real leafShortcut for each position in the slot bar
 */
public class LeafShortcutLoader {

    private static final String TAG = LeafShortcutLoader.class.getSimpleName();

    private Context mContext;
    private LeafShortcutDatabase settingsStore;


    public LeafShortcutLoader(final Context context,
                              final LeafShortcutDatabase leafShortcutDatabase) {
        mContext = context;
        settingsStore = leafShortcutDatabase;
    }

    public List<LeafShortcut> getCameraShortcuts() {
        return loadShortcuts(Category.Camera);
    }

    public List<LeafShortcut> getTextShortcuts() {
        return loadShortcuts(Category.Text);
    }

    public List<LeafShortcut> getAppShortcuts() {
        return loadShortcuts(Category.Apps);
    }

    public List<LeafShortcut> getOrderedShortcuts(final Category category) {
        final int leavesCount = ShortcutSettingsActivity.getLeavesCount(
                PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()),
                category);
        final List<LeafShortcut> leafShortcuts = settingsStore.getShortcutsByCategory(category);
        final List<LeafShortcut> ordered = new ArrayList<>();

        // Slot i takes the saved leaves whose order equals i, or a default leaf if there are none.
        // For example, with 3 slots and saved orders {0, 2}, the result is [saved0, default1,
        // saved2]. Saved leaves whose order is negative or not below leavesCount are dropped.
        for (int i = 0; i < leavesCount; i++) {
            boolean found = false;
            for (final LeafShortcut leaf : leafShortcuts) {
                if ((leaf != null) && (leaf.getOrder() == i)) {
                    ordered.add(leaf);
                    found = true;
                }
            }

            if (!found) {
                ordered.add(new LeafShortcut(mContext, i, category));
            }
        }

        // If the leaf shortcut application package name isn't launchable by OS then replace it
        // by the default shortcut for the position but with the same order.
        List<LeafShortcut> filteredList = new ArrayList<>();
        for (int i = 0; i < ordered.size(); i++) {
            LeafShortcut leafShortcut = ordered.get(i);
            // Leaves with a null package name are kept unchanged; the replacement default uses the
            // list index as its order.
            if (leafShortcut.getPackageName() != null && !isLaunchable(leafShortcut)) {
                // if ApplicationInfo doesn't exist then fill the leaf shortcut with the default one
                leafShortcut = new LeafShortcut(mContext, i, category);
            }
            filteredList.add(leafShortcut);
        }
        // The loop above adds exactly one entry per index, so this check holds by construction.
        Assertions.assertTrue("filtered list must have same length", filteredList.size() == ordered.size());

        return filteredList;
    }

    private boolean isLaunchable(final LeafShortcut leaf) {
        boolean isLaunchable = true;
        // Leaves that came from the server are reported as launchable without any check.
        if (!leaf.isFromServer()) {
            final String packageName = leaf.getPackageName();
            if (URLUtil.isNetworkUrl(packageName) || packageName.startsWith("market://") || packageName.startsWith("coupon://")) {
                return true;
            }
            final PackageManager pm = mContext.getPackageManager();
            Intent appIntent = null;
            try {
                // The leaf is launchable only if the package is installed and has a launch intent;
                // a missing package is logged and leaves appIntent null, giving false.
                if (pm.getApplicationInfo(packageName, 0) != null) {
                    appIntent = pm.getLaunchIntentForPackage(packageName);
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "checkLeafShortCutByOS() - exception has occurred! " + e);
            }
            isLaunchable = (appIntent != null);
        }

        return isLaunchable;
    }

    private List<LeafShortcut> loadShortcuts(final Category category) {
        final List<LeafShortcut> leaves = getOrderedShortcuts(category);
        final List<ApplicationInfo> recentApps;
        // Each category has its own source of candidate apps; any other category gets null here.
        switch (category) {
            case Apps:
                recentApps = AppListHelper.getRecentApps(mContext);
                break;
            case Camera:
                recentApps = AppListHelper.buildCameraApps(mContext, false);
                break;
            case Text:
                recentApps = AppListHelper.buildTextApps(mContext, false);
                break;
            default:
                recentApps = null;
                break;
        }
        final List<ApplicationInfo> unusedApps = filterUnusedApps(recentApps, leaves, category);
        final List<LeafShortcut> fill = AppListHelper.createAdditionalShortcuts(mContext, leaves, unusedApps);
        // The merge is bounded by the per-category limit from the resource configuration.
        return AppListHelper.mergeShortcuts(leaves, fill, mContext, getShortcutLimit(category));
    }

    private List<ApplicationInfo> filterUnusedApps(final List<ApplicationInfo> recent,
                                                   final List<LeafShortcut> current,
                                                   final Category category) {
        // currentPackages starts with the packages already placed in this category; usedPackages
        // collects packages taken by other categories when building Apps.
        final Set<String> currentPackages = new HashSet<>();
        final Set<String> usedPackages = new HashSet<>();
        // for app leaves, we need to check text and camera too for uniqueness
        if (category == Category.Apps) {
            // text
            List<LeafShortcut> refCurrent = getOrderedShortcuts(Category.Text);
            for (final LeafShortcut leaf : refCurrent) {
                usedPackages.add(leaf.getPackageName());
            }
            List<ApplicationInfo> refRecent = AppListHelper.buildTextApps(mContext, false);
            for (final ApplicationInfo app : refRecent) {
                usedPackages.add(app.packageName);
            }
            // camera
            refCurrent = getOrderedShortcuts(Category.Camera);
            for (final LeafShortcut leaf : refCurrent) {
                usedPackages.add(leaf.getPackageName());
            }
            refRecent = AppListHelper.buildCameraApps(mContext, false);
            for (final ApplicationInfo app : refRecent) {
                usedPackages.add(app.packageName);
            }
        }
        // Find all packages of leaves in the given category
        for (final LeafShortcut leaf : current) {
            currentPackages.add(leaf.getPackageName());
        }
        final List<ApplicationInfo> filtered = new ArrayList<>();
        // Step through all candidate apps of the category
        for (final ApplicationInfo app : recent) {
            boolean uniqueToCategory = false;
            boolean uniqueToAll = true;
            // uniqueToCategory will be set to true if the package wasn't saved to this category
            if (app.packageName != null) {
                // Set.add both tests and records the package: it returns false if the package is
                // already a leaf here or appeared earlier in recent, so duplicate candidates are
                // dropped. A null package name is never marked unique and is dropped.
                uniqueToCategory = currentPackages.add(app.packageName);
            }
            // for app leaves, also consider camera and text categories.
            if (category == Category.Apps) {
                // The same add-as-test applies across categories. For example, with Apps leaves
                // {A}, Text using {B} and recent [A, B, C, C], only the first C is kept.
                uniqueToAll = usedPackages.add(app.packageName);
            }
            // if unique to category and unique to all, add this app to the list of unused apps
            if (uniqueToCategory && uniqueToAll) {
                filtered.add(app);
            }
        }
        return filtered;
    }

    private int getShortcutLimit(final Category category) {
        // Any category without a configured limit gets 0.
        int limit = 0;
        switch (category) {
            case Apps:
                limit = Application.getInstance().getComponentProvider().resourceConfiguration.appsShortcutsLimit.get().intValue();
                break;
            case Camera:
                limit = Application.getInstance().getComponentProvider().resourceConfiguration.cameraShortcutsLimit.get().intValue();
                break;
            case Text:
                limit = Application.getInstance().getComponentProvider().resourceConfiguration.textShortcutsLimit.get().intValue();
                break;
            default:
                break;
        }
        return limit;
    }

}
