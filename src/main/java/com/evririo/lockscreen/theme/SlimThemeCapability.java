/*
 * Actions offered for a theme in the settings screen. Each holds a string resource for its label
 * and implements handleAction for a given theme and activity.
 */
package com.evririo.lockscreen.theme;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ShareHelper;
import com.evririo.lockscreen.settings.ThemeSettingsActivity;

/**
 * This is a special version of theme capability.
 */
public enum SlimThemeCapability {
    SHARE(R.string.setting_share_text) {
        @Override
        public void handleAction(final SelectableTheme theme, final ThemeSettingsActivity activity) {
            // The default theme is shared as ActiveLockScreen with source code NA; any other theme
            // is shared as Theme with its label as source code.
            boolean isDefault = theme.matchesPackage(Application.getInstance().getThemeManager().getDefaultTheme());
            String targetType = isDefault ? ACTIVELOCKSCREEN : THEME;
            String sourceCode = isDefault ? NA: theme.getLabel();

            ShareHelper.share(activity, theme.getLabel(), theme.getPackageName(), targetType, sourceCode);
        }
    },
    RATE(R.string.pp_rate) {
        @Override
        public void handleAction(final SelectableTheme theme, final ThemeSettingsActivity activity) {
        }
    },
    DELETE(R.string.pp_delete) {
        @Override
        public void handleAction(final SelectableTheme theme, final ThemeSettingsActivity activity) {
            // Delegates to the theme's configure method rather than deleting anything here.
            theme.configure(activity);
        }
    };

    private static final String NA = "NA";
    private static final String THEME = "Theme";
    private static final String ACTIVELOCKSCREEN = "ActiveLockScreen";

    /**
     * String resource id for the action's label.
     */
    public final int resId;

    SlimThemeCapability(final int resId) {
        this.resId = resId;
    }

    public abstract void handleAction(final SelectableTheme theme, final ThemeSettingsActivity activity);
}
