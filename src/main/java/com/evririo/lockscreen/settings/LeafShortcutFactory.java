/*
 * Builds LeafShortcut objects for installed apps, web links and the edit-mode slot. createShortcut
 * first checks the on-disk ShortcutIconCache for a bitmap stored under the path; if it finds one,
 * the shortcut is a web shortcut using that bitmap. Otherwise it resolves the path as a package
 * name through PackageManager, and falls back to a web shortcut when the package is missing but
 * the path is a web URL. Package shortcuts get their icons from createShortcutFromInfo, which
 * memoizes drawables in a shared LRU cache keyed by ApplicationInfo; clear() empties that cache.
 * The factory itself is a lazily created single instance.
 */
package com.evririo.lockscreen.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Patterns;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.AppUtils;

public class LeafShortcutFactory {

    static DrawableCache drawableCache;

    private static LeafShortcutFactory instance = null;

    /**
     * Getting the singleton instance.
     */
    public static LeafShortcutFactory getInstance() {
        // The instance is created on first use; the constructor also replaces the static drawable
        // cache at that moment.
        if (instance == null) {
            instance = new LeafShortcutFactory();
        }

        return instance;
    }

    private LeafShortcutFactory() {
        drawableCache = new DrawableCache();
    }

    public LeafShortcut createShortcut(final Context context,
                                       final String path,
                                       final String name,
                                       final LeafShortcut.Category category,
                                       final int position,
                                       final LeafShortcut.ShortcutStatus status,
                                       final String imageUrl,
                                       final boolean isPermanentIcon,
                                       final boolean fromServer)
            throws NameNotFoundException {
        LeafShortcut leafShortcut;
        final ShortcutIconCache cache = ShortcutIconCache.getInstance(context.getApplicationContext());
        // A path that already has a cached icon is always treated as a web shortcut, even if it is
        // also an installed package name.
        if (cache.contains(path)) {
            leafShortcut = createWebShortcut(context, path, name, category, position, status, cache);
        } else {
            try {
                leafShortcut = createShortcutFromPackage(context, path, category, position, status);
            } catch (NameNotFoundException e) {
                // Only a failed package lookup on a path that matches the web URL pattern becomes
                // a web shortcut; for any other path the NameNotFoundException reaches the caller.
                if (Patterns.WEB_URL.matcher(path).matches()) {
                    leafShortcut = createWebShortcut(context, path, name, category, position, status, cache);
                } else {
                    throw e;
                }
            }
        }
        // A null or empty imageUrl leaves the shortcut's image URL as the constructor set it.
        if (!TextUtils.isEmpty(imageUrl)) {
            leafShortcut.setImageUrl(imageUrl);
        }
        leafShortcut.setPermanentIcon(isPermanentIcon);
        leafShortcut.setFromServer(fromServer);

        return leafShortcut;
    }

    private LeafShortcut createShortcutFromPackage(final Context context,
                                                   final String path,
                                                   final LeafShortcut.Category category,
                                                   final int position,
                                                   final LeafShortcut.ShortcutStatus status)
            throws NameNotFoundException {
        final PackageManager pm = context.getPackageManager();
        final ApplicationInfo info = pm.getApplicationInfo(path, 0);
        return createShortcutFromInfo(context, info, category, position, status);
    }

    private LeafShortcut createWebShortcut(final Context context,
                                           final String path,
                                           final String name,
                                           final LeafShortcut.Category category,
                                           final int position,
                                           final LeafShortcut.ShortcutStatus status,
                                           final ShortcutIconCache cache) {
        LeafShortcut leafShortcut;
        final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), cache.getBitmap(path));
        // The shortcut is built with a null drawable and the path as its target, and then gets the
        // bitmap-backed drawable read from the disk cache.
        leafShortcut = new LeafShortcut(context, null, name, path,
                category, position, status);
        leafShortcut.setDrawable(drawable);
        return leafShortcut;
    }

    public LeafShortcut createEditModeShortcut(final Context context,
                                               final LeafShortcut.Category category,
                                               final int position) {
        final Drawable drawable = context.getResources().getDrawable(R.drawable.icon_editmode);
        // The edit-mode slot uses a fixed target string and a bundled icon, with status None, so
        // it does not depend on any installed package.
        return new LeafShortcut(context, drawable,
                context.getString(R.string.change_app_dialog_description),
                "open.editmode://second.level",
                category, position, LeafShortcut.ShortcutStatus.None);
    }

    public LeafShortcut createShortcutFromInfo(final Context context,
                                               final ApplicationInfo info,
                                               final LeafShortcut.Category category,
                                               final int position,
                                               final LeafShortcut.ShortcutStatus status) {
        final LeafShortcut leaf = new LeafShortcut(context, info, category, position, status);
        Drawable drawable;
        // A cache hit skips loadIcon entirely, so repeated calls for the same ApplicationInfo key
        // reuse one Drawable instance.
        if (drawableCache.get(info) != null) {
            drawable = drawableCache.get(info);
        } else {
            // When the default-camera setting is on, the package named by the dummy-camera string
            // resource gets the bundled camera icon instead of whatever PackageManager would
            // return.
            if (AppUtils.isUseDefaultCamera()) {
                if (Application.getInstance().getResources().getString(R.string.evririo_dummy_camera).equals(info.packageName)) {
                    drawable = Application.getInstance().getResources().getDrawable(R.drawable.camera_default_icon);
                } else {
                    drawable = info.loadIcon(context.getPackageManager());
                }
            } else {
                drawable = info.loadIcon(context.getPackageManager());
            }
            // Whichever drawable was chosen is stored, so a later call with the same key returns
            // it without checking the camera setting again.
            drawableCache.put(info, drawable);
        }
        leaf.setDrawable(drawable);

        return leaf;
    }

    public void clear() {
        drawableCache.evictAll();
    }

    /**
     * LRU cache of application icons.
     */
    static class DrawableCache
            extends LruCache<ApplicationInfo, Drawable> {
        public DrawableCache() {
            // LruCache counts each entry as size 1 by default, so this holds at most 24 icons (4 *
            // 6) before evicting the least recently used.
            super(4 * 6);
        }
    }

}
