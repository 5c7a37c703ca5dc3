package com.evririo.lockscreen.theme.server;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.start.server.recommender.model.ThemeSetter;

import java.io.File;
import java.util.Map;

/**
 * A theme loaded from server stored files
 */
public class ServerThemeWithFiles extends ServerTheme {

    private File themeDir;
    private File assetsDir;
    private File cacheDir;

    /**
     * @param themeDir the main folder where theme is stored
     * @param assetsDir the folder where assets needed by the theme are stored
     * @param cacheDir the folder where cache used by the theme are stored
     */
    ServerThemeWithFiles(ThemeSetter setter, Context context, StoredThemeDescriptor descriptor, Map<String, Drawable> drawables,
                         Map<String, com.larvalabs.svgandroid.SVG> svgs, Map<String, Typeface> typefaces, File themeDir, File assetsDir, File cacheDir, ThemeStyle fallback) {
        // The directories are assigned only after the super constructor has run. Any overridden
        // method that constructor calls sees them as null.
        super(setter, context, descriptor, drawables, svgs, typefaces,fallback);
        setThemeDir(themeDir);
        setAssetsDir(assetsDir);
        setCacheDir(cacheDir);
    }

    public File getThemeDir() {
        return this.themeDir;
    }

    /**
     * The path is stored as given. Nothing checks here that it exists.
     */
    public void setThemeDir(File themeDir) {
        this.themeDir = themeDir;
    }

    public File getAssetsDir() {
        return this.assetsDir;
    }

    public void setAssetsDir(File assetsDir) {
        this.assetsDir = assetsDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
