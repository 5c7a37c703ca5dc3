/*
 * Represents an installed server theme whose images and fonts were already loaded into maps. It
 * answers colors and layout values from a descriptor compiled against a fallback style. The static
 * block fixes the names of the entries and files a theme bundle is expected to hold, and these
 * names are the keys into the drawable and typeface maps. The background is the only image
 * reloaded on demand: it is read from the theme directory at the descriptor's original density,
 * cached under "background.png", and dropped from the cache whenever the background changes.
 */
package com.evririo.lockscreen.theme.server;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evririo.lockscreen.theme.DrawableTheme;
import com.evririo.lockscreen.theme.PackageTheme;
import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.ThemeSetter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An internal representation of a server theme with fully loaded resources.
 */
public class ServerTheme extends DrawableTheme {

    private static final String TAG = ServerTheme.class.getSimpleName();

    /** A list of package entries expected within the bundle */
    static final Collection<String> REQUIRED_ENTRIES;

    /** A list of optional files expected within the bundle */
    static final Collection<String> OPTIONAL_FILES;

    /** A list of image files: backgrounds, icon and logo */
    static final Collection<String> BACKGROUND_FILES;

    /** A list of files providing fonts */
    static final Collection<String> FONT_FILES;

    /** A set of image files that all expected files must contain */
    static final Set<String> IMAGE_FILES;

    /** A list of all expected files within the bundle */
    static final Collection<String> ALL_FILES;

    static {
        REQUIRED_ENTRIES = Collections.unmodifiableCollection(
                Arrays.asList("classes.dex", "res", "assets", "resources.arsc"));
        BACKGROUND_FILES = Collections.unmodifiableCollection(Arrays.asList("background.png", "backgroundLand.png", "theme_icon.png", "logo.png"));
        OPTIONAL_FILES = Collections.unmodifiableCollection(new ArrayList<String>());
        FONT_FILES = Collections.unmodifiableCollection(Arrays.asList("clockFont.ttf", "calendarFont.ttf"));
        IMAGE_FILES = Collections.unmodifiableSet(Sets.newHashSet("background.png", "theme_icon.png"));

        // ALL_FILES joins every group plus theme.cfg and font.ttf, sorted by name. The assert is
        // checked only when assertions are enabled, and it confirms that every IMAGE_FILES name is
        // among them.
        List<String> list = new ArrayList<String>();
        list.addAll(REQUIRED_ENTRIES);
        list.addAll(BACKGROUND_FILES);
        list.addAll(OPTIONAL_FILES);
        list.addAll(FONT_FILES);
        list.add("theme.cfg");
        list.add("font.ttf");
        Collections.sort(list);
        ALL_FILES = Collections.unmodifiableCollection(list);

        assert ALL_FILES.containsAll(IMAGE_FILES);
    }

    private final ThemeSetter setter;
    private final StoredThemeDescriptor descriptor;
    private final Map<String, Drawable> drawables;
    private final Map<String, Typeface> typefaces;


    ServerTheme(ThemeSetter setter,
                Context context,
                StoredThemeDescriptor descriptor,
                Map<String, Drawable> drawableMap,
                Map<String, com.larvalabs.svgandroid.SVG> svgMap,
                Map<String, Typeface> typefaceMap,ThemeStyle fallback) {
        super(setter.getName(), String.valueOf(setter.getThemeVersion()), Preconditions.checkNotNull(context));
        this.setter = setter;
        // Compiling here means every getter reads parsed values. A descriptor with a bad color
        // compiles to INVALID rather than throwing, so only a null result fails this check.
        this.descriptor = Preconditions.checkNotNull(descriptor.compile(fallback));
        // The maps are copied, so the later removals and puts on the background entry do not touch
        // the caller's maps.
        this.drawables = new HashMap<String, Drawable>(drawableMap);
        this.typefaces = new HashMap<String, Typeface>(typefaceMap);
        // When hasCustomImage reports true, the preloaded background entry is dropped, so
        // loadDefaultDrawable reads the background from disk on first use.
        if (hasCustomImage())
            onBackgroundChanged(null);
    }

    @Override
    public String getName() {
        return setter.getTitle();
    }

    @Override
    public Typeface getTypeface() {
        // Clock text uses clockFont.ttf, and the result is null when the map holds no such font.
        return typefaces.get("clockFont.ttf");
    }

    @Override
    public int getSliderMainColor() {
        return descriptor.getSliderMainColor();
    }

    @Override
    public int getSliderFontColor() {
        return descriptor.getSliderFontColor();
    }

    @Override
    public boolean isDark() {
        return descriptor.useBlackIcons();
    }

    @Override
    public Typeface getBodyFont() {
        return typefaces.get("calendarFont.ttf");
    }

    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback resultCallback) {
        return drawables.get("theme_icon.png");
    }

    @Override
    public Drawable getPreviewImage() {
        return drawables.get("logo.png");
    }

    @Override
    public int getTextColor() {
        return descriptor.getTextColor();
    }

    @Override
    protected void onBackgroundReset() {
        // A reset forces a reload from disk, which replaces any cached background.
        loadDefaultDrawable(true);
    }

    @Override
    protected void onBackgroundChanged(Drawable wallpaper) {
        // Clear the cached background so it would be reloaded
        drawables.remove("background.png");
    }

    @Override
    public int getIconsColor() {
        // White overrides the descriptor's color whenever AppUtils reports the preload on external
        // storage.
        return AppUtils.isPreloadOnExternalStorage()? Color.WHITE :  descriptor.getIconsColor();
    }

    @Override
    protected Drawable loadDefaultDrawable(boolean refresh) {
        // The file is chosen by the current orientation, but the result is cached under
        // "background.png" either way. With refresh false, a drawable loaded in one orientation is
        // therefore still returned after rotation until the cache entry is cleared.
        String backgroundFile = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                "backgroundLand.png" : "background.png";

        Drawable cachedDrawable = drawables.get("background.png");

        if (cachedDrawable == null || refresh) {
            try {
                BitmapDrawable newDrawable = ServerThemeStore.loadDensityDrawable(
                        ServerThemeStore.getThemeDir(getContext(), getPackageName()).getPath() + File.separator + backgroundFile,
                        getContext(),
                        descriptor.getOriginalDensity());

                // A null landscape result is retried with background.png at the same density. If
                // that is also null, null is cached and returned.
                if (newDrawable == null){
                    newDrawable = ServerThemeStore.loadDensityDrawable(
                            ServerThemeStore.getThemeDir(getContext(), getPackageName()).getPath() + File.separator + "background.png",
                            getContext(),
                            descriptor.getOriginalDensity());
                }

                cachedDrawable = newDrawable;
                drawables.put("background.png",cachedDrawable);
            } catch (DAOException e) {
                // On failure the map is left as it was, so the old cached drawable, or null, is
                // returned.
                Logger.w(TAG,e);
            }
        }

        return drawables.get("background.png");
    }

    @Override
    public final BitmapDrawable loadIcon(BitmapResolver.BitmapCallback callback) {
        // Builds the icon thumbnail from the cached background and loads the background only when
        // none is cached. The callback is unused.
        return PackageTheme.createThumbnail(getContext(), loadDefaultDrawable(false));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getWidgetPattern() {
        return descriptor.getWidgetsAlignPattern();
    }

    @Override
    public int getStatusBarColor() {
        return descriptor.getStatusBarColor();
    }
}
