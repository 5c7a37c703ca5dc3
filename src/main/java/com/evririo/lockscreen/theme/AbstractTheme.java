/*
 * Base for selectable themes. Activation switches the theme manager to this package, announces the
 * change, reports it to analytics and brings the locker activity to the front.
 */
package com.evririo.lockscreen.theme;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.statistics.GA;

public abstract class AbstractTheme extends ThemeDescriptor implements SelectableTheme {

    public AbstractTheme(final String packageName, @Nullable final String version) {
        super(packageName, version);
    }

    public AbstractTheme(final String packageName, @Nullable final String version, final String description) {
        super(packageName, version, description);
    }

    @Override
    public void activate(final Context context) {
        final ThemeManager themeManager = Application.getInstance().getComponent(ThemeManager.class);
        final String packageName = getPackageName();
        themeManager.setTheme(packageName, context, true);
        themeManager.notifyThemeChanged(packageName);
        GA.getInstance(context).reportThemeSet(getDescription());

        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing LockerActivity so that
        // instance is reused with the new theme.
        final Intent startIntent = new Intent(context, LockerActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(startIntent);
    }

    /**
     * True only when the theme's package name exactly equals the running app's package name.
     */
    protected boolean isLockscreenPackage() {
        return Application.getInstance().getPackageName().equals(getPackageName());
    }

}
