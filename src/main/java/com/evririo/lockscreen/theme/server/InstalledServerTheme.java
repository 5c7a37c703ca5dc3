/*
 * Presents a theme downloaded from the server in the theme list. It is built from a
 * ThemeSetterWithTime whose setter supplies the package name, the version string, the title, and
 * the logo and thumbnail URLs. Images are fetched asynchronously through BitmapResolver, and the
 * list order follows the recorded install time. Configuring the theme opens a confirmation dialog
 * that, when accepted, deletes the stored theme, rebuilds the settings list and reloads the theme
 * manager from settings, and activation depends on whether the theme manager treats the package
 * name as dynamic.
 */
package com.evririo.lockscreen.theme.server;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.settings.ThemeSettingsActivity;
import com.evririo.lockscreen.theme.AbstractTheme;
import com.evririo.lockscreen.theme.SlimThemeCapability;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.start.server.recommender.model.ThemeSetter;

import java.util.EnumSet;

/**
 * A representation of a theme that was downloaded and installed from the server
 */
public class InstalledServerTheme extends AbstractTheme {

    private final ThemeSetter themeSetter;
    private long installTime;

    public InstalledServerTheme(ThemeSetterWithTime setter) {
        // The numeric theme version becomes the version string passed to the base, so a version of
        // 3 becomes "3".
        super(setter.setter.getName(), String.valueOf(setter.setter.getThemeVersion()));
        themeSetter = setter.setter;
        // The install time is copied once, so later changes to the wrapper are not seen by
        // getOrder.
        installTime = setter.installTime;
    }

    @Override
    public String getLabel() {
        return themeSetter.getTitle();
    }

    @Override
    public boolean matchesPackage(ThemeStyle themeStyle) {
        return themeStyle.getPackageName().equals(getPackageName());
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public EnumSet<SlimThemeCapability> getCapabilities() {
       return EnumSet.of(SlimThemeCapability.DELETE);
    }

    @Override
    public void configure(final ThemeSettingsActivity settingsActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
        builder.setTitle(getLabel());
        builder.setMessage(R.string.theme_uninstall_warning);
        builder.setNegativeButton(R.string.cld_skip, null);
        builder.setPositiveButton(R.string.ls_dismiss_button_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal runs before the list reload and the re-initialization from settings, so
                // both of those steps act on state that no longer holds this theme.
                Application.getInstance().getThemeManager().removeStoredTheme(themeSetter);
                settingsActivity.reloadThemeList();
                Application.getInstance().getThemeManager().initializeFromSettings();
            }
        });
        AppUtils.showDialogSafely(builder);
    }

    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback resultCallback) {
        return BitmapResolver.getInstance().resolveDrawable(themeSetter.getLogoUrl(), BitmapResolver.FetchMode.ASYNCHRONOUS, null, resultCallback);
    }

    @Override
    public Drawable loadThumbnail(BitmapResolver.BitmapCallback callback) {
        // A null or empty thumbnail URL falls back to getIcon, so the same callback receives the
        // logo instead.
        return !TextUtils.isEmpty(themeSetter.getThumbnailUrl()) ?
                BitmapResolver.getInstance().resolveDrawable(themeSetter.getThumbnailUrl(), BitmapResolver.FetchMode.ASYNCHRONOUS, null, callback)
                : getIcon(callback);
    }

    @Override
    public long getOrder() {
        // The order is the install time in milliseconds, so a later install yields a larger order
        // value.
        return installTime;
    }

    @Override
    public void activate(final Context context) {
        // A non-dynamic package activates directly. A dynamic package activates only once the
        // theme manager recognises it as a theme package, and its background is then saved as
        // preferred. In any other case the call does nothing.
        if (!ThemeManager.isDynamicThemePackage(themeSetter.getName())) {
            super.activate(context);
        } else if (isActivated()) {
            super.activate(context);
            Application.getInstance().getThemeManager().savePreferredBackground(getPackageName());
        }
    }

    private boolean isActivated() {
        return Application.getInstance().getThemeManager().isThemePackage(themeSetter.getName());
    }
}
