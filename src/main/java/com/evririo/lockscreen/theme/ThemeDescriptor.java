/*
 * Immutable holder of a theme's package name, optional version and display label, serving as the
 * base for the theme classes.
 */
package com.evririo.lockscreen.theme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Base theme class.
 */
public class ThemeDescriptor implements ThemeInfo {

    private final String mPackageName;
    private final String version;
    private final String label;

    /**
     * Creates the theme object initialized with package name and theme version.
     */
    public ThemeDescriptor(final String packageName, final String version) {
        // Without an explicit label, the package name with its prefix stripped by ThemeManager
        // becomes the label that getDescription returns.
        this(packageName, version, ThemeManager.stripPackagePrefix(packageName));
    }

    public ThemeDescriptor(final String packageName, final String version, final String label) {
        mPackageName = packageName;
        this.version = version;
        this.label = label;
    }

    @Override
    @NonNull
    public final String getPackageName() {
        return mPackageName;
    }

    @Override
    @Nullable
    public final String getVersion() {
        return version;
    }

    @Override
    @NonNull
    public String getDescription() {
        return label;
    }
}
