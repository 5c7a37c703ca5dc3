/*
 * Provides a theme's wallpaper and icons from drawable resources. The wallpaper is one lazily
 * built BackgroundDrawable whose original and blurred forms back getBackgroundDrawable and
 * getFolderIcon. A user-chosen wallpaper path lives in the default shared preferences under
 * custom_image_path: setCustomImage stores it, and clearCache removes it together with its file.
 * invalidate or onThemeReplaced drop the cached wallpaper so the next getter rebuilds it through
 * loadBackgroundImage. Methods that touch the cache are synchronized on the instance, subclasses
 * supply the default wallpaper and the change callbacks, and two themes are equal when their
 * package names match.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.background.BitmapUtils;
import com.evririo.lockscreen.utils.AppUtils;
import com.google.common.base.Strings;

import java.io.File;

/**
 * Base class for themes based on "drawable" resources.
 */
public abstract class DrawableTheme extends ThemeDescriptor implements ThemeStyle {

    private final Context mContext;
    /**
     * Default preferences of the given context, the same store reloadResources edits.
     */
    private final SharedPreferences mSharedPreferences;
    /**
     * Used to reset the cache automatically if orientation changed
     */
    private int lastOrientation;

    /**
     * Volatile field read and written by the synchronized accessors; null means the wallpaper must
     * be rebuilt on the next read.
     */
    private volatile BackgroundDrawable backgroundImage = null;

    // Cached icons
    private Drawable iconCamera;
    private Drawable iconMessages;
    private Drawable iconPhone;
    private Drawable iconRecent;
    private Drawable contactsBackground;
    private Drawable contactsUnknown;
    private Drawable iconLock;
    private Drawable iconUnlock;
    private Drawable iconSearch;
    private Drawable ringIcon;
    private Drawable altRingIcon;
    private ColorFilter colorFilter;

    public DrawableTheme(final String packageName, final String version, final Context context) {
        super(packageName, version);
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Runs last in the constructor because it reads preferences through getPreferences, which
        // needs mSharedPreferences already set.
        migrateLegacyPreferences(packageName);
    }

    private void migrateLegacyPreferences(final String packageName) {
        // Only themes from another package are migrated; for the app's own package the names match
        // ignoring case and nothing happens.
        if (!mContext.getPackageName().equalsIgnoreCase(packageName)) {
            final Context remote = mContext.getApplicationContext();
            // The legacy file is named after the theme package, so com.example.theme gives
            // com.example.theme_preferences.
            final SharedPreferences previousPreferences = remote.getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
            final SharedPreferences preferences = getPreferences();
            if (previousPreferences.contains("custom_image_path")) {
                // An existing current path wins. The legacy entry is removed in either case, so
                // each legacy value is copied at most once.
                if (!preferences.contains("custom_image_path")) {
                    preferences.edit()
                               .putString("custom_image_path", previousPreferences.getString("custom_image_path", ""))
                               .apply();
                }
                previousPreferences.edit().remove("custom_image_path").apply();
            }
        }
    }

    /**
     * Get the context associated with this theme
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Obtains preferences for theme.
     *
     * @return preferences object
     */
    protected SharedPreferences getPreferences() {
        return mSharedPreferences;
    }

    @Override
    public final synchronized void setCustomImage(final String filePath) {
        // When loading yields null, nothing changes: the old wallpaper, the stored path and the
        // callbacks stay as they were.
        BitmapDrawable d = BitmapUtils.loadBitmapDrawable(getContext(), filePath);
        if (d != null) {
            // Custom images are built with true as the third argument, while defaults in
            // loadBackgroundImage use false.
            backgroundImage = BackgroundDrawable.create(d.getBitmap(), getContext()
                    .getResources(), true);
            // Stored only after a successful load, so a path that failed to load here is not
            // saved.
            getPreferences().edit().putString("custom_image_path", filePath).apply();
            onBackgroundChanged(d);
        }
    }

    /**
     * Callback method which is triggered every time when background drawable has changed.
     */
    protected abstract void onBackgroundChanged(Drawable d);

    /**
     * Callback method which is triggered every time when background drawable has reset to theme's default.
     */
    protected abstract void onBackgroundReset();

    public final boolean hasCustomImage() {
        // A missing preference reads as an empty string, so no stored path means false.
        return !Strings.isNullOrEmpty(getBackgroundPath());
    }

    public String getBackgroundPath() {
        return getPreferences().getString("custom_image_path", "");
    }


    @Override
    public final synchronized void clearCache() {
        // The path is read before the preference is removed; reversing these steps would build the
        // File from an empty string.
        final File file = new File(getBackgroundPath());
        getPreferences().edit().remove("custom_image_path").apply();
        // The delete result is ignored, so a missing file is not an error.
        file.delete();
        // Clearing the cache makes the next wallpaper read load the theme default.
        backgroundImage = null; //prevent any cache being there
        onBackgroundReset();
    }

    @Override
    public final synchronized Drawable getBackgroundDrawable() {
        // Lazy load after construction, clearCache, onThemeReplaced or invalidate.
        if (backgroundImage == null) {
            /*
             * Can occur if release is called. We expect loading every time in such case.
             */
            backgroundImage = loadBackgroundImage();
        }
        return backgroundImage.getOriginal();
    }

    @Override
    public synchronized void onThemeReplaced() {
        backgroundImage = null;
    }

    /**
     * Builds a fresh wallpaper without touching the cache field. A stored custom path is decoded
     * first, and whenever that yields nothing, the subclass default is loaded instead; if that is
     * also null, the default theme's wallpaper is used. lastOrientation starts at 0, so in
     * portrait (orientation 1) the first call passes orientationChanged true and records 1; later
     * calls pass true only after a rotation.
     */
    protected BackgroundDrawable loadBackgroundImage() {
        Drawable d = null;
        boolean orientationChanged;
        //Handle portrait/landscape
        int orientation = getContext().getResources().getConfiguration().orientation;
        Context c = getContext();
        BackgroundDrawable result = null;
        if (hasCustomImage()) {
            BitmapDrawable bmd = BitmapUtils.loadBitmapDrawable(c, getBackgroundPath());;
            if (bmd != null) {
                result = new BackgroundDrawable(bmd, c.getResources(), true);
            }
        }
        if ((result == null) || (orientation != lastOrientation && !hasCustomImage())) {
            orientationChanged = orientation != lastOrientation;
            d = loadDefaultDrawable(orientationChanged);

            if (d == null) { //Fallback to built-in wallpaper
                d = Application.getInstance().getThemeManager().getDefaultTheme().getBackgroundDrawable();
            }
            // A BitmapDrawable reuses its bitmap; any other drawable is first rendered into a new
            // bitmap.
            result = BackgroundDrawable.create((d instanceof BitmapDrawable) ? ((BitmapDrawable)d).getBitmap() : BitmapUtils.drawableToBitmap(d), c.getResources(), false);
        }
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
        }
        return result;
    }
    /**
     * Loads the default wallpaper for the theme. Called when no custom wallpaper could be loaded,
     * or when orientation changed and no custom wallpaper is set.
     * @param orientationChanged - indicates, whether orientation was changed since last load.
     * @return drawable
     */
    protected abstract Drawable loadDefaultDrawable(boolean orientationChanged);

    @Override
    public final synchronized Drawable getFolderIcon() {
        if (backgroundImage == null) {
            /*
             * Can occur if release is called. We expect loading every time in such case.
             */
            backgroundImage = loadBackgroundImage();
        }
        // Same cached wallpaper as getBackgroundDrawable, returned in its blurred form.
        return backgroundImage.getBlurred();
    }

    @Override
    public void reloadResources() {
        // Only the colour selection entry is removed from the default preferences; cached icons
        // and the wallpaper are kept.
        SharedPreferences fusedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = fusedPrefs.edit();
        final Resources resources = getContext().getResources();
        editor.remove(resources.getString(R.string.setting_color_selection_key));
        editor.apply();
    }

    @Override
    public int hashCode() {
        // Hashes only the package name, matching equals: a null name gives 31, otherwise 31 plus
        // the name's hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getPackageName() == null) ? 0 : getPackageName().hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Any ThemeStyle counts, not just DrawableTheme, so equality with other implementations
        // depends only on getPackageName.
        if (!(obj instanceof ThemeStyle)) return false;
        ThemeStyle other = (ThemeStyle) obj;
        if (getPackageName() == null) {
            if (other.getPackageName() != null) return false;
        } else if (!getPackageName().equals(other.getPackageName()))
            return false;
        return true;
    }

    @Override
    public Drawable getCameraIcon() {
        // The preloaded drawable is looked up by a name held in string resources on every call,
        // then passed through resolveIcon with the colorFilter field. The other named-icon getters
        // below follow the same pattern.
        iconCamera = resolveIcon(iconCamera, AppUtils.loadPreloadDrawableDefault(Application.getInstance()
                .getResources()
                .getString(R.string.drawable_icon_camera)), colorFilter);
        return iconCamera;
    }

    @Override
    public Drawable getTextIcon() {
        iconMessages =
            resolveIcon(iconMessages, AppUtils.loadPreloadDrawableDefault(Application.getInstance()
                    .getResources()
                    .getString(R.string.drawable_icon_messages)), colorFilter);
        return iconMessages;
    }

    @Override
    public Drawable getContactIcon() {
        iconPhone =
            resolveIcon(iconPhone, AppUtils.loadPreloadDrawableDefault(Application.getInstance()
                    .getResources()
                    .getString(R.string.drawable_icon_phone)), colorFilter);
        return iconPhone;
    }

    @Override
    public Drawable getAppsIcon() {
        iconRecent =
            resolveIcon(iconRecent, AppUtils.loadPreloadDrawableDefault(Application.getInstance()
                    .getResources()
                    .getString(R.string.drawable_icon_recent)), colorFilter);
        return iconRecent;
    }

    @Override
    public Drawable getContactPhotoRim() {
        // Uses the resource-id overload, which loads from mContext only while contactsBackground
        // is still null.
        contactsBackground = resolveIcon(contactsBackground, R.drawable.contacts_background, colorFilter);
        return contactsBackground;
    }

    @Override
    public Drawable getToolbarBackground() {
        // Whatever the getter's name suggests, this reads the contacts_unknown drawable.
        contactsUnknown = resolveIcon(contactsUnknown, R.drawable.contacts_unknown, colorFilter);
        return contactsUnknown;
    }

    @Override
    public Drawable getDividerIcon() {
        iconLock =
            resolveIcon(iconLock, AppUtils.loadPreloadDrawableDefault(Application.getInstance().getResources().getString(R.string.drawable_lock)), colorFilter);
        return iconLock;
    }

    @Override
    public Drawable getUnlockIcon() {
        iconUnlock =
            resolveIcon(iconUnlock, AppUtils.loadPreloadDrawableDefault(Application.getInstance().getResources().getString(R.string.drawable_icon_unlock)), colorFilter);
        return iconUnlock;
    }

    @Override
    public Drawable getSearchIcon() {
        iconSearch =
            resolveIcon(iconSearch, AppUtils.loadPreloadDrawableDefault(Application.getInstance().getResources().getString(R.string.drawable_icon_search_in_ring)), colorFilter);
        return iconSearch;
    }

    @Override
    public Drawable getDefaultIcon() {
        // Reads the name through this theme's context rather than the application resources the
        // other getters use.
        Drawable drawableDefault = AppUtils.loadPreloadDrawableDefault(getContext().getResources()
                .getString(R.string.drawable_ring));
        ringIcon = resolveIcon(ringIcon, drawableDefault, colorFilter);
        return ringIcon;
    }

    @Override
    public Drawable getWidgetBackground() {
        // Uses the same drawable_ring name as getDefaultIcon, held in its own field altRingIcon.
        Drawable drawableDefault = AppUtils.loadPreloadDrawableDefault(getContext().getResources()
                .getString(R.string.drawable_ring));
        altRingIcon = resolveIcon(altRingIcon, drawableDefault, colorFilter);
        return altRingIcon;
    }

    /**
     * Resolves the icon. If icon isn't yet set, get it from resources.
     * Otherwise return the existing icon. If ColorFilter isn't null, set it to icon.
     * @param icon
     * @param resId
     * @return icon
     */
    protected Drawable resolveIcon(final Drawable icon, final int resId, final ColorFilter colorFilter) {
        // setColorFilter changes the drawable itself, so a cached icon keeps the last non-null
        // filter applied to it; a null filter leaves any earlier one in place.
        Drawable resolved;
        if (icon == null) {
            resolved =  mContext.getResources().getDrawable(resId);
        } else {
            resolved = icon;
        }
        if (colorFilter != null) {
            resolved.setColorFilter(colorFilter);
        }
        return resolved;
    }

    /**
     * Applies the ColorFilter, if it isn't null, to the existing icon
     * (or to drawable if icon isn't set yet) and returns drawable.
     * @param icon
     * @param drawable
     * @return drawable
     */
    protected Drawable resolveIcon(final Drawable icon, final Drawable drawable, final ColorFilter colorFilter) {
        Drawable resolved;
        if (icon == null) {
            resolved =  drawable;
        } else {
            resolved = icon;
        }
        if (colorFilter != null) {
            resolved.setColorFilter(colorFilter);
        }
        return drawable;
    }

    @Override
    public void invalidate() {
        // Drops the cached wallpaper when its enabled state no longer agrees with whether a custom
        // path is stored, for example after the path is removed elsewhere; the next read then
        // rebuilds it.
        if (backgroundImage != null && backgroundImage.isEnabled() != hasCustomImage()) {
            backgroundImage = null;
        }
    }

    @Override
    public String toString() {
        return "[getName()=" + getName() + ", getPackageName()=" + getPackageName() + "]";
    }
}
