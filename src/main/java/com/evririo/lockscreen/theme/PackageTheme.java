/*
 * Builds a theme from another installed package's resources. loadResources opens a context for
 * that package and resolves a fixed set of resource names into ThemeOption entries, keeping each
 * entry's resource id, or 0 when the package lacks it. Getters read those entries and fall back to
 * defaults such as white, black, "Active" or false when the id is 0. The background is cached in
 * drawableCache and dropped on orientation changes or background updates. Fonts come from a
 * per-locale preloaded preference or from the theme package's assets, and the last font names are
 * static, so every instance shares them.
 */
package com.evririo.lockscreen.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.background.BitmapUtils;
import com.evririo.lockscreen.ui.utils.ConfiguredSize;
import com.evririo.lockscreen.utils.AppUtils;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.google.common.base.Strings;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PackageTheme extends DrawableTheme {

    private static final String TAG = PackageTheme.class.getSimpleName();

    private Resources mResources;
    protected AssetManager mAssets;

    // HashMap with localized Values
    protected HashMap<String, ThemeOption> themeValues = null;

    protected String mPackage = null;
    protected Drawable logoDrawable = null;

    // Composite key,value:  (String)property_name, (Drawable)value
    protected HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    protected int lastOrientation = 0;

    protected Typeface clockTypeface = null;
    private static String lastClockFont = "";

    protected Typeface calendarTypeface = null;
    private static String lastCalendarFont = "";

    public PackageTheme(Context context, String packageName) throws ThemeException {
        // Both steps open a package context, so a missing package fails construction with
        // ThemeException; getters need loadResources to have run, since themeValues is null before
        // it.
        super(packageName, readVersion(context, packageName), context);
        loadResources(context, packageName);
    }

    private void loadResources(Context context, String packageName) throws ThemeException {
        try {
            mPackage = packageName;
            Context c = context.createPackageContext(mPackage, 0);
            mResources = c.getResources();
            mAssets = c.getAssets();
            // Clears anything cached from an earlier load so old drawables are not served for the
            // new package.
            drawableCache.clear();
            themeValues = new HashMap<String, ThemeOption>();
            themeValues.put("theme_name", new ThemeOption(ResourceType.STRING));
            themeValues.put("background", new ThemeOption(ResourceType.DRAWABLE));
            themeValues.put("theme_icon", new ThemeOption(ResourceType.STRING));
            themeValues.put("clock_font_name", new ThemeOption(ResourceType.STRING));
            themeValues.put("calendar_font_name", new ThemeOption(ResourceType.STRING));
            themeValues.put("clock_font_size", new ThemeOption(ResourceType.DIMEN));
            themeValues.put("ring", new ThemeOption(ResourceType.DRAWABLE));
            themeValues.put("ring_grey", new ThemeOption(ResourceType.DRAWABLE));
            themeValues.put("logo", new ThemeOption(ResourceType.DRAWABLE));
            themeValues.put("lock", new ThemeOption(ResourceType.DRAWABLE));
            themeValues.put("theme_icon_color", new ThemeOption(ResourceType.COLOR));
            themeValues.put("theme_text_color", new ThemeOption(ResourceType.COLOR));
            themeValues.put("theme_slider_main_color", new ThemeOption(ResourceType.COLOR));
            themeValues.put("theme_slider_font_color", new ThemeOption(ResourceType.COLOR));
            themeValues.put("theme_status_bar_color", new ThemeOption(ResourceType.COLOR));
            themeValues.put("theme_thumbnail", new ThemeOption(ResourceType.DRAWABLE));
            themeValues.put("theme_use_white_icons", new ThemeOption(ResourceType.BOOLEAN));
            // Only this option is built with a second argument, the app's own centered pattern
            // string, which getWidgetPattern returns through getValue.
            themeValues.put("widgetAlignPattern", new ThemeOption(ResourceType.STRING, context.getString(R.string.wp_centered)));

            for (Map.Entry<String, ThemeOption> entry : themeValues.entrySet()) {
                ThemeOption themeOption = entry.getValue();
                ResourceType type = themeOption.getResourceType();
                String defType = type.defType;
                // Each key is looked up under its ResourceType's defType in the theme package; 0
                // means the package has no such resource.
                int themeOptionIndex = mResources.getIdentifier(entry.getKey(), defType, mPackage);

                if (themeOptionIndex != 0) {
                    themeOption.setID(themeOptionIndex);
                    // The resource id is kept for typed reads later, and the string form of the
                    // resource is stored as its value.
                    themeOption.setValue(readString(themeOptionIndex));
                } else {
                    // An absent resource is only logged; the option keeps id 0, and the getters
                    // then use their defaults.
                    Logger.w(TAG, "In " + mPackage + " theme can`t found for: " + entry.getKey());
                }
            }

            logoDrawable = null;

        } catch (Exception e) {
            // Any failure while reading resources, including a missing package, becomes a
            // ThemeException with the cause attached.
            throw new ThemeException("Problem creating a theme: " + e.getMessage(), e);
        }
    }

    private static String readVersion(Context context, String packageName) throws ThemeException {
        try {
            Context c = context.createPackageContext(packageName, 0);
            PackageManager pm = c.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(c.getPackageResourcePath(), PackageManager.GET_META_DATA);
            // "1.0" is used when the apk can't be parsed as an archive.
            String version = "1.0";
            if (packageInfo != null) {
                version = packageInfo.versionName;
            }
            return version;
        } catch (Exception e) {
            throw new ThemeException("Problem creating a theme: " + e.getMessage(), e);
        }
    }

    @Override
    public int getIconsColor() {
        // Icon color is used only when the theme defines it and preload is not on external
        // storage; otherwise white.
        if (themeValues.get("theme_icon_color").getID() != 0 && !AppUtils.isPreloadOnExternalStorage()) {
            return getColorValue(themeValues.get("theme_icon_color"));
        }
        return Color.WHITE;
    }

    public static BitmapDrawable loadThumbnail(Context context, String packageName) {
        final int LOAD_ATTEMPTS_COUNT = 2;

        for (int i = 0; i < LOAD_ATTEMPTS_COUNT; i++) {
            try {
                int thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_width);
                int thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_height);

                String name = new Uri.Builder()
                        .scheme("apk")
                        .authority(packageName)
                        .appendPath("background")
                        .build()
                        .toString();

                // ConfiguredSize takes height before width here, and RGB_565 halves memory against
                // ARGB_8888 since thumbnails need no alpha.
                Bitmap result = BitmapResolver.getInstance().resolveBitmapFromSource(name, null, new ConfiguredSize(thumbnailHeight, thumbnailWidth, Bitmap.Config.RGB_565), null);
                // A null bitmap still produces a drawable, but its getBitmap is null, which
                // ActivityTheme's loader reports as onFailed.
                return new BitmapDrawable(context.getResources(), result);
            } catch (OutOfMemoryError e) {
                Logger.e(TAG, "getThumbnailFromApk", e);
                System.gc();
            }
        }

        return null;
    }


    /**
     * Null unless drawable is a BitmapDrawable, so a theme without a bitmap background has no
     * thumbnail. The result is scaled to exact thumbnail dimensions, without keeping the aspect
     * ratio.
     */
    public static BitmapDrawable createThumbnail(Context context, Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        int thumbnailWidth = context.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_width);
        int thumbnailHeight = context.getResources().getDimensionPixelSize(R.dimen.sm_theme_thumbnail_height);

        // Filtering is on for a smoother downscale.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, thumbnailWidth, thumbnailHeight, true);
        BitmapDrawable thumbnail = new BitmapDrawable(context.getResources(), result);

        return thumbnail;
    }


    @Override
    public String getName() {
        String name = getStringValue(themeValues.get("theme_name"));

        if (TextUtils.isEmpty(name)) {
            // Missing or empty theme_name falls back to this fixed label.
            return "Active";
        }
        return name;
    }

    @Override
    public Drawable loadDefaultDrawable(boolean force) {
        // The cached background is dropped when orientation differs from lastOrientation, and
        // lastOrientation is updated only when there was a cached entry to drop.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation != lastOrientation && drawableCache.containsKey("background")) {
            drawableCache.remove("background");
            lastOrientation = orientation;
        }

        Drawable drawable = drawableCache.get("background");
        if (drawable == null) {
            // With preload enabled, the landscape or portrait preload name is chosen and the
            // theme's own background is passed as a fallback. The result is cached even when null.
            if (Application.getInstance().getComponentProvider().preloadConfig.isPreloadEnabled()) {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    drawable = AppUtils.loadPreloadDrawable(getContext().getString(R.string.drawable_background_land),
                            getDrawableValue(themeValues.get("background")));
                } else {
                    drawable = AppUtils.loadPreloadDrawable(getContext().getString(R.string.drawable_background),
                            getDrawableValue(themeValues.get("background")));
                }
                drawableCache.put("background", drawable);
            }

            if (drawable == null) {
                // Only backgrounds from non-DRAWABLE options, such as an asset or a file path, are
                // cached here; a resource drawable is fetched again on each call.
                drawable = getDrawableValue(themeValues.get("background"));
                if (themeValues.get("background").getResourceType() != ResourceType.DRAWABLE){
                    drawableCache.put("background", drawable);
                }
            }
        }
        return drawable;
    }

    @Override
    public Typeface getTypeface() {
        try {
            // A preloaded font for the current locale wins over the theme's clock font. The
            // typeface is rebuilt only when none exists yet or the font name differs from the
            // shared lastClockFont.
            String clockFont = findPreloadedFont(Application.getInstance().getString(R.string.clock_font_name_key));
            if (clockTypeface == null || !clockFont.equalsIgnoreCase(lastClockFont)) {
                if (!Strings.isNullOrEmpty(clockFont)) {
                    clockTypeface = Typeface.createFromAsset(Application.getInstance().getAssets(), clockFont);
                    lastClockFont = clockFont;
                } else {
                    String clockFontName = themeValues.get("clock_font_name").getValue();
                    if (Strings.isNullOrEmpty(clockFontName)) {
                        clockFontName = "";
                    }
                    if (clockTypeface == null || !clockFontName.equalsIgnoreCase(lastClockFont)) {
                        clockTypeface = getTypefaceValue(themeValues.get("clock_font_name"));
                        lastClockFont = clockFontName;
                    }
                    lastClockFont = themeValues.get("clock_font_name").getValue();
                }
            }
            return clockTypeface;
        } catch (RuntimeException e) {
            Logger.e(TAG, "Check font for clock widget!");
            return null;
        }
    }

    @Override
    public Typeface getBodyFont() {
        try {
            // Same preload-first order as getTypeface, using the calendar font key and the shared
            // lastCalendarFont.
            String bodyFont = findPreloadedFont(Application.getInstance().getString(R.string.calendar_font_name_key));
            if (calendarTypeface == null || !bodyFont.equalsIgnoreCase(lastCalendarFont)) {
                if (!Strings.isNullOrEmpty(bodyFont)) {
                    calendarTypeface = Typeface.createFromAsset(Application.getInstance().getAssets(), bodyFont);
                    lastCalendarFont = bodyFont;
                } else {
                    String calendarFontName = themeValues.get("calendar_font_name").getValue();
                    if (Strings.isNullOrEmpty(calendarFontName)) {
                        calendarFontName = "";
                    }
                    if (calendarTypeface == null || !calendarFontName.equalsIgnoreCase(lastCalendarFont)) {
                        calendarTypeface = getTypefaceValue(themeValues.get("calendar_font_name"));
                        lastCalendarFont = calendarFontName;
                    }
                }
            }
            return calendarTypeface;
        } catch (RuntimeException e) {
            Logger.e(TAG, "Check font for date widget!");
            return null;
        }
    }

    /**
     * For locale key L, the font is read only when the boolean "<preload flag key>_L" is true, and
     * then from "L_<fontKey>". It returns an empty string otherwise, which sends the callers to
     * the theme's own font.
     */
    private String findPreloadedFont(String fontKey) {
        String font = "";
        String checkValue = Application.getInstance().getString(R.string.is_preload_font_key) + "_" + Application.getLocaleKey();
        SharedPreferences preferences = getPreferences();
        if (preferences.contains(checkValue) && preferences.getBoolean(checkValue, false)) {
            String fontLangKey = Application.getLocaleKey() + "_" + fontKey;
            if (preferences.contains(fontLangKey)) {
                font = preferences.getString(fontLangKey, "");
            }
        }
        return font;
    }

    @Override
    public Drawable getIcon(BitmapResolver.BitmapCallback callback) {
        // theme_icon is a STRING option, so getDrawableValue opens an asset of that name from the
        // theme package.
        return getDrawableValue(themeValues.get("theme_icon"));
    }

    @Override
    public Drawable getPreviewImage() {
        // The logo is memoized, but a null result is looked up again on the next call.
        if (logoDrawable == null) {
            logoDrawable = getDrawableValue(themeValues.get("logo"));
        }
        return logoDrawable;
    }

    @Override
    public int getTextColor() {
        if (themeValues.get("theme_text_color").getID() != 0) {
            return getColorValue(themeValues.get("theme_text_color"));
        }
        return Color.WHITE;
    }

    @Override
    public int getSliderMainColor() {
        if (themeValues.get("theme_slider_main_color").getID() != 0) {
            return getColorValue(themeValues.get("theme_slider_main_color"));
        }
        return Color.WHITE;
    }

    @Override
    public int getSliderFontColor() {
        if (themeValues.get("theme_slider_font_color").getID() != 0) {
            return getColorValue(themeValues.get("theme_slider_font_color"));
        }
        // Slider text defaults to black, unlike the other colors, which default to white.
        return Color.BLACK;
    }

    @Override
    public boolean isDark() {
        // An absent theme_use_white_icons counts as true. The result is XOR-ed with the app's
        // invert flag; for example, true with invert set gives false.
        boolean hasCustomFonts = true;
        if (themeValues.get("theme_use_white_icons").getID() != 0) {
            hasCustomFonts = getBooleanValue(themeValues.get("theme_use_white_icons"));
        }
        return hasCustomFonts ^ getContext().getResources().getBoolean(R.bool.invert_theme_icons);
    }

    /**
     * Returns false for a null option or one whose resource is absent.
     */
    private boolean getBooleanValue(ThemeOption themeOption) {
        if (themeOption != null && themeOption.getID() != 0) {
            return mResources.getBoolean(themeOption.getID());
        } else {
            return false;
        }
    }

    /**
     * Returns "" for a null option or an absent resource.
     */
    private String getStringValue(ThemeOption themeOption) {
        if (themeOption != null && themeOption.getID() != 0) {
            return mResources.getString(themeOption.getID());
        } else {
            return "";
        }
    }

    private int getColorValue(ThemeOption themeOption) {
        // There is no id check here; each caller checks for a nonzero id first.
        return ResourcesCompat.getColor(mResources, themeOption.getID(), null);
    }

    private String readString(int index) {
        return mResources.getString(index);
    }

    /**
     * The option's type chooses the source: STRING opens a theme asset by name, DRAWABLE reads a
     * resource by id, and IMAGE_PATH loads a file through BitmapUtils. Any exception is logged and
     * gives null, as do the other types.
     */
    private Drawable getDrawableValue(ThemeOption themeOption) {
        Drawable value = null;
        try {
            switch (themeOption.getResourceType()) {
                case STRING:
                    InputStream istr;
                    istr = getAssets().open(themeOption.getValue());
                    value = Drawable.createFromStream(istr, null);
                    istr.close();
                    break;
                case DRAWABLE:
                    int dIndex = themeOption.getID();
                    if (dIndex != 0) {

                        value = getDrawableCompat(dIndex, mResources);
                    }
                    break;
                case IMAGE_PATH:
                    value = BitmapUtils.loadBitmapDrawable(getContext().getApplicationContext(), themeOption.getValue());
                    break;
            }
        } catch (Exception e) {
            Logger.w(TAG, e);
        }

        return value;
    }

    @TargetApi(15)
    public static Drawable getDrawableCompat(int resId, Resources resources) {
        //Cap drawable density at xhdpi on denser screens
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && resources.getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XHIGH){
            return resources.getDrawableForDensity(resId, DisplayMetrics.DENSITY_XHIGH);
        } else {
            return resources.getDrawable(resId);
        }
    }

    /**
     * Returns null when the option is null, its value is empty, or the theme has no asset by that
     * name.
     */
    private Typeface getTypefaceValue(ThemeOption themeOption) {
        if (themeOption != null && !TextUtils.isEmpty(themeOption.getValue())) {
            Typeface value = null;
            String name = null;
            try {
                name = themeOption.getValue();
            } catch (Exception e) {
                Logger.w(TAG, e);
                return value;
            }

            try {
                value = Typeface.createFromAsset(getAssets(), name);
            } catch (Exception e) { /* Font from theme not exist - ignore it! */ }
            return value;
        }

        return null;
    }

    private AssetManager getAssets() {
        return mAssets;
    }


    @Override
    protected void onBackgroundChanged(Drawable resolved) {
        // Forces the next loadDefaultDrawable to resolve the background again instead of serving
        // the cached one.
        drawableCache.remove("background");
    }

    @Override
    protected void onBackgroundReset() {
        ThemeOption oldBackgroundOption = themeValues.get("background");
        // Builds a fresh DRAWABLE option from the theme package's own background resource,
        // replacing whatever the background option held before.
        ThemeOption backgroundOption = new ThemeOption(ResourceType.DRAWABLE);
        int backgroundOptionIndex = mResources.getIdentifier("background", backgroundOption.getResourceType().defType, mPackage);
        if (backgroundOptionIndex != 0) {
            backgroundOption.setID(backgroundOptionIndex);
            backgroundOption.setValue(readString(backgroundOptionIndex));
        } else {
            Logger.w(TAG, "In " + getName() + " theme can`t found for: background");
        }
        themeValues.put("background", backgroundOption);
    }

    @Override
    public BitmapDrawable loadIcon(BitmapResolver.BitmapCallback callback) {
        // Thumbnail of the current background; null when the background is not a bitmap.
        return createThumbnail(getContext(), loadDefaultDrawable(false));
    }

    @Override
    public boolean isAvailable() {
        try {
            // getPackageInfo throws NameNotFoundException once the theme package is uninstalled.
            getContext().getPackageManager().getPackageInfo(mPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String getWidgetPattern() {
        return themeValues.get("widgetAlignPattern").getValue();

    }

    @Override
    public int getStatusBarColor() {
        // Status bar color defaults to white when the theme doesn't define one.
        if (themeValues.get("theme_status_bar_color").getID() != 0) {
            return getColorValue(themeValues.get("theme_status_bar_color"));
        }
        return Color.WHITE;
    }

}
