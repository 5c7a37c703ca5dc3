/*
 * Resolves theme resources by name from a directory laid out like an Android res folder: images
 * come from density-named drawable folders, while strings, colors and dimensions come from
 * locale-named values folders. Sounds come from the current theme's assets directory instead.
 * resolveBitmap hands each image lookup to decodeBitmap, which scales the image to the screen's
 * density and caches it per name. resolveString, resolveColor and resolveSize walk a fixed list of
 * candidate XML paths through searchXml and stop at the first non-empty match. The screen density
 * and both locales are captured once in the constructor and used by every later lookup.
 */
package com.evririo.lockscreen.utils.reflection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.theme.server.ServerThemeWithFiles;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.viewbinding.ResourceResolverInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DirectoryResourceResolver implements ResourceResolverInterface {

    private static final String TAG = "LOCKSCREEN_RESOLVER";

    /**
     * Bitmaps keyed by resource name alone, already scaled to the screen density. Only
     * decodeBitmap writes this map, and resolveBitmap reads it before touching the disk.
     */
    private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

    /**
     * Holds only non-empty strings found by resolveString; resolveSize also reads this map under
     * the same names.
     */
    private final Map<String, String> stringCache = new HashMap<String, String>();

    /**
     * Parsed ARGB color ints, written only through cacheColor; fallback colors for missing names
     * are never stored here.
     */
    private final Map<String, Integer> colorCache = new HashMap<String, Integer>();

    private final Map<String, Ringtone> ringtoneCache = new HashMap<String, Ringtone>();

    /**
     * Root folder that holds the drawable* and values* subfolders; every lookup builds its file
     * paths from it.
     */
    private File resDir;

    /**
     * One of the shared DrawableDensity constants, chosen from the screen; its scale is the target
     * that every decoded bitmap is resized to.
     */
    private DrawableDensity density;

    /**
     * Locale of the context's configuration, tried before the JVM default locale in the
     * values-folder searches.
     */
    private Locale appLocale;

    private Locale defaultLocale;

    public DirectoryResourceResolver(Context context, File resDir) {
        Logger.d(TAG, "ctor: resdir=" + resDir);
        // File.pathSeparatorChar is the path-list separator (':' on Android), so any such
        // character in the given path becomes a directory separator.
        this.resDir = new File(resDir.getAbsolutePath().replace(File.pathSeparatorChar, File.separatorChar));
        // pickDensity also stores the screen dpi on the returned constant, which is a static
        // instance shared by every resolver.
        density = pickDensity(context);

        appLocale = context.getResources().getConfiguration().locale;
        defaultLocale = Locale.getDefault();

    }

    /**
     * The cache is checked first. On a miss the screen's own density folder is tried, then every
     * other folder in DrawableDensity.values() order, from xxxhdpi down to ldpi, then nodpi, then
     * plain drawable. The method returns null when no folder yields a decodable image. For
     * example, on an xhdpi screen an image found only in drawable-xxhdpi is scaled by 2/3, so 300
     * px becomes 200 px.
     */
    @Override
    public Bitmap resolveBitmap(String resourceName) {
        Logger.d(TAG, "resolveBitmap(" + resourceName + ")");
        Bitmap bitmap = null;

        if ((bitmap = mBitmaps.get(resourceName)) != null) {
            Logger.d(TAG, "resolveBitmap(" + resourceName + ") found cached");
            return bitmap;
        }

        // decodeBitmap stores whatever it decodes in mBitmaps, so no put is needed here.
        if ((bitmap = decodeBitmap(resourceName, density)) == null) {//try other
            for (DrawableDensity dir : DrawableDensity.values()) {
                if (dir == density)
                    continue;
                bitmap = decodeBitmap(resourceName, dir);
                if (bitmap != null)
                    break;
            }
        }

        return bitmap;
    }

    @Override
    public Drawable resolveDrawable(Context context, String resName) {
        // The context argument is not used here; a null from resolveBitmap is passed straight into
        // the BitmapDrawable.
        return new BitmapDrawable(resolveBitmap(resName));
    }

    /**
     * Folder names come from Locale.toString and Locale.getLanguage. For an en_US app locale the
     * search reads values-en_US, then values-en, then the same two forms of the default locale,
     * then plain values. Each step reads strings.xml. A miss returns "" and is not cached, so
     * every later call for that name searches the files again.
     */
    @Override
    public String resolveString(String resourceName) {
        Logger.d(TAG, "resolveString(" + resourceName + ")");
        String build = null;

        if ((build = stringCache.get(resourceName)) == null) {
            for (String filePath : new String[] {
                    "values-" + appLocale + File.separator + "strings.xml",
                    "values-" + appLocale.getLanguage() + File.separator + "strings.xml",
                    "values-" + defaultLocale + File.separator + "strings.xml",
                    "values-" + defaultLocale.getLanguage() + File.separator + "strings.xml",
                    "values" + File.separator + "strings.xml" }) {
                // An element with empty text counts as a miss, so the search moves on to the next
                // file rather than returning an empty string.
                if ((build = findStringValue(filePath, resourceName)) != null && !build.isEmpty()) {
                    break;
                }
            }

            if (build == null || build.isEmpty()) {
                Logger.e(TAG, "resolveString(" + resourceName + "): String not found");
                return "";
            } else {
                stringCache.put(resourceName, build);
            }
        } else {
            Logger.d(TAG, "resolveString(" + resourceName + ") found cached");
        }

        return build;
    }

    @Override
    public int resolveColor(String resourceName) {
        Logger.d(TAG, "resolveColor(" + resourceName + ")");
        String build = null;

        if (!colorCache.containsKey(resourceName)) {
            String[] valuePaths = null;
            if (!appLocale.equals(defaultLocale)
                    || !appLocale.getLanguage().equals(defaultLocale.getLanguage())) {
                valuePaths = new String[] { "values-" + appLocale + File.separator + "values.xml",
                        "values-" + appLocale + File.separator + "colors.xml",
                        "values-" + appLocale.getLanguage() + File.separator + "values.xml",
                        "values-" + appLocale.getLanguage() + File.separator + "colors.xml",
                        "values-" + defaultLocale + File.separator + "values.xml",
                        "values-" + defaultLocale + File.separator + "colors.xml",
                        "values-" + defaultLocale.getLanguage() + File.separator + "values.xml",
                        "values-" + defaultLocale.getLanguage() + File.separator + "colors.xml",
                        "values" + File.separator + "values.xml",
                        "values" + File.separator + "colors.xml" };
            } else {
                valuePaths = new String[] { "values-" + appLocale + File.separator + "values.xml",
                        "values-" + appLocale + File.separator + "colors.xml",
                        "values-" + appLocale.getLanguage() + File.separator + "values.xml",
                        "values-" + appLocale.getLanguage() + File.separator + "colors.xml",
                        "values" + File.separator + "values.xml",
                        "values" + File.separator + "colors.xml" };

            }
            for (String xmlFilePath : valuePaths) {
                if ((build = searchXml(xmlFilePath, resourceName, "color")) != null
                        && !build.isEmpty()) {
                    break;
                }
            }

            if (build == null || build.isEmpty()) {
                Logger.e(TAG, "resolveString(" + resourceName + "): String not found");
                // Because this fallback is not stored in colorCache, a missing name is looked up
                // on disk again on every call.
                return 0xFF00FF00;
            } else {
                // This drops the leading character, normally '#'. Eight digits are read as ARGB,
                // so "#80FF0000" gives argb(0x80, 0xFF, 0, 0). Six digits are read as RGB. Four
                // and three digits are read as ARGB and RGB with each digit doubled, so "#F00"
                // gives rgb(255, 0, 0).
                if (build.length() > 1) {
                    // Multiplying one hex digit by 17 repeats it (0x8 * 17 = 136 = 0x88), so
                    // "#8F00" gives argb(136, 255, 0, 0).
                    build = build.substring(1);
                }
                //FF 00 00 00
                if (build.length() > 6)
                    return cacheColor(resourceName, Color.argb(Integer.parseInt(build.substring(0, 2), 16),
                            Integer.parseInt(build.substring(2, 4), 16),
                            Integer.parseInt(build.substring(4, 6), 16),
                            Integer.parseInt(build.substring(6, 8), 16)));
                //F 0 0 0
                else if (build.length() == 4)
                    return cacheColor(resourceName, Color.argb(Integer.parseInt(build.substring(0, 1), 16) * 17,
                            Integer.parseInt(build.substring(1, 2), 16) * 17,
                            Integer.parseInt(build.substring(2, 3), 16) * 17,
                            Integer.parseInt(build.substring(3, 4), 16) * 17));
                //00 00 00
                else if (build.length() > 3)
                    return cacheColor(resourceName, Color.rgb(Integer.parseInt(build.substring(0, 2), 16),
                            Integer.parseInt(build.substring(2, 4), 16),
                            Integer.parseInt(build.substring(4, 6), 16)));
                else
                    return cacheColor(resourceName, Color.rgb(Integer.parseInt(build.substring(0, 1), 16) * 17,
                            Integer.parseInt(build.substring(1, 2), 16) * 17,
                            Integer.parseInt(build.substring(2, 3), 16) * 17));
            }
        } else {
            // A cached name skips all file access and falls through to the final lookup.
            Logger.d(TAG, "resolveColor(" + resourceName + ") found cached");
        }

        // This is reached only when colorCache already holds this name. That map holds the
        // colors parsed above, so the cached value is returned as is.
        return colorCache.get(resourceName);
    }

    /**
     * Storing and returning in one step lets each parse branch cache its color and return it in a
     * single expression.
     */
    private int cacheColor(String resourceName, int color) {
        colorCache.put(resourceName, color);
        return color;
    }

    @Override
    public int resolveSize(String resourceName) {
        Logger.d(TAG, "resolveSize(" + resourceName + ")");
        String build = null;

        if ((build = stringCache.get(resourceName)) == null) {
            String[] valuePaths = null;
            if (!appLocale.equals(defaultLocale)
                    || !appLocale.getLanguage().equals(defaultLocale.getLanguage())) {
                valuePaths = new String[] { "values-" + appLocale + File.separator + "values.xml",
                        "values-" + appLocale + File.separator + "colors.xml",
                        "values-" + appLocale.getLanguage() + File.separator + "values.xml",
                        "values-" + appLocale.getLanguage() + File.separator + "colors.xml",
                        "values-" + defaultLocale + File.separator + "values.xml",
                        "values-" + defaultLocale + File.separator + "colors.xml",
                        "values-" + defaultLocale.getLanguage() + File.separator + "values.xml",
                        "values-" + defaultLocale.getLanguage() + File.separator + "colors.xml",
                        "values" + File.separator + "values.xml",
                        "values" + File.separator + "colors.xml" };
            } else {
                valuePaths = new String[] { "values-" + appLocale + File.separator + "values.xml",
                        "values-" + appLocale + File.separator + "colors.xml",
                        "values-" + appLocale.getLanguage() + File.separator + "values.xml",
                        "values-" + appLocale.getLanguage() + File.separator + "colors.xml",
                        "values" + File.separator + "values.xml",
                        "values" + File.separator + "colors.xml" };

            }
            for (String xmlFilePath : valuePaths) {
                // This looks for "dimen" elements in the same values.xml/colors.xml candidates
                // that colors use. A miss returns 0.
                if ((build = searchXml(xmlFilePath, resourceName, "dimen")) != null
                        && !build.isEmpty()) {
                    break;
                }
            }

            if (build == null || build.isEmpty()) {
                Logger.e(TAG, "resolveString(" + resourceName + "): String not found");
                return 0;
            } else {
                // A value such as "16dp" gives its size in whole pixels on this screen. The units
                // are listed in the order of TypedValue's COMPLEX_UNIT_ values, so the index is
                // the unit; an unknown unit gives 0.
                build = build.trim();
                // "number" is the length of the numeric part once trailing lowercase letters are
                // stripped. For "16dp", "16" remains, so number is 2 and the unit text is "dp",
                // index 1. Where the display density is 2.0, applyDimension gives 32.0, which
                // rounds to 32.
                final int number = build.replaceAll("[a-z]+$", "").length();
                final int unit = Arrays.asList("px", "dp", "sp", "pt", "in", "mm")
                        .indexOf(build.substring(number).replace("dip", "dp"));
                // The display metrics come from the Application instance, not from the context
                // given to the constructor.
                return Math.round(TypedValue.applyDimension(unit, Float.parseFloat(build.substring(0, number)),
                        Application.getInstance().getResources().getDisplayMetrics()));
            }
        } else {
            Logger.d(TAG, "resolveSize(" + resourceName + ") found cached");
        }

        return Integer.parseInt(build, 16);
    }

    private String findStringValue(String fileName, String stringName)
    {
        // Android string resources are <string name="..."> elements, so the shared search runs
        // with that tag.
        return searchXml(fileName, stringName, "string");
    }

    /**
     * Returns the text of the first element with the given tag, in document order, whose name
     * attribute equals stringName. It returns null when the file is absent, fails to parse, or
     * holds no match. The path is fileName relative to resDir, and parse or I/O errors are printed
     * and swallowed, which reads the same as a miss to callers.
     */
    private String searchXml(String fileName, String stringName, String tagName)
    {
        String result = null;

        File stringFile =
                new File(resDir.getAbsolutePath().replace(File.pathSeparatorChar,
                        File.separatorChar)
                        + File.separator + fileName);
        Logger.d(TAG, "searchStringInXml() try resolve " + stringName + " in " + stringFile);
        if (stringFile.exists()) {
            Logger.d(TAG, "searchStringInXml() " + stringFile + " exists");

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // These features stop the parser from resolving external general or parameter
                // entities and from loading an external DTD.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // the parser does not support these features, keep its defaults
            }
            DocumentBuilder dBuilder;
            try {
                dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(stringFile);
                // normalize merges adjacent text nodes, so getTextContent below returns one
                // unbroken value.
                doc.getDocumentElement().normalize();

                System.out.println("Root element :" + doc.getDocumentElement().getNodeName());

                // getElementsByTagName matches at any depth, not only direct children of the root,
                // and lists matches in document order, so the first duplicate name wins.
                NodeList nList = doc.getElementsByTagName(tagName);

                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    System.out.println("\nCurrent Element :" + nNode.getNodeName());
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;

                        // getAttribute returns "" for a missing attribute, so unnamed elements can
                        // only match an empty stringName.
                        if (eElement.getAttribute("name").equals(stringName)) {
                            result = eElement.getTextContent();
                            break;
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Tries resDir/<folder>/<name>.png first. A decoded image is resized by density.scale /
     * dir.scale, so an ldpi image (0.75) shown on an xxhdpi screen (3) grows by 4, from 48 px to
     * 192 px. The unscaled original is recycled once the scaled copy exists, and the result is
     * cached under the bare name whatever folder it came from.
     */
    private Bitmap decodeBitmap(String name, DrawableDensity dir) {
        Bitmap bitmap = null;
        Logger.d(TAG, "decode(" + name + "," + dir + ")");
        File imageFile =
                new File(resDir.getAbsolutePath().replace(File.pathSeparatorChar,
                        File.separatorChar)
                        + File.separator + dir.toString() + File.separator + name + ".png");
        Logger.d(TAG, "decode() try imagefile = " + imageFile);
        if (imageFile.exists()) {
            Logger.d(TAG, "decode() " + imageFile + " exists");
            bitmap = BitmapFactory.decodeFile(imageFile.getPath());
            if (bitmap != null) {
                Logger.d(TAG, "decode() success decode " + imageFile);
                //bitmap recalculate
                if (density.scale != dir.scale) {
                    Logger.d(TAG, "decode() MULTIPLY");
                    float multiplier = density.scale / dir.scale;
                    Bitmap scaledBitmap =
                            Bitmap.createScaledBitmap(bitmap,
                                    (int) (bitmap.getWidth() * multiplier),
                                    (int) (bitmap.getHeight() * multiplier), true);
                    // Only the scaled copy is kept and cached, so the original's pixel memory is
                    // freed here.
                    bitmap.recycle();
                    bitmap = scaledBitmap;
                }
                mBitmaps.put(name, bitmap);
            }
        }
        // A second pass covers qualified folders such as drawable-hdpi-v4, which contain the
        // density folder name but differ from it. It is skipped entirely for plain drawable,
        // because "drawable" is part of every drawable folder name. Folders are visited in
        // File.list order, which is unspecified, and the first one that decodes wins.
        if (bitmap == null) {
            Logger.d(TAG, "decode() " + imageFile + " NOT exists");
            // look in qualified folders such as drawable-hdpi-v4
            String[] dirNames = resDir.list();
            // File.list returns null when resDir is missing or unreadable, so an empty array
            // stands in and the loop does nothing.
            for (String dirName : (dirNames != null ? dirNames : new String[] {})) {
                if (!dirName.contains(dir.toString()) || dirName.equals(dir.toString())
                        || dir == DrawableDensity.DRAWABLE)
                    continue;
                imageFile =
                        new File(resDir.getAbsolutePath().replace(File.pathSeparatorChar,
                                File.separatorChar)
                                + File.separator + dirName + File.separator + name + ".png");
                boolean exists;
                // Tries .png, then .jpg, then .jpeg in the same folder. imageFile is left on the
                // last path tried, so the log below names that file.
                if (!(exists = imageFile.exists())
                        && !(exists =
                                (imageFile =
                                        new File(resDir.getAbsolutePath().replace(
                                                File.pathSeparatorChar, File.separatorChar)
                                                + File.separator + dirName + File.separator + name
                                                + ".jpg")).exists())) {
                    imageFile =
                            new File(resDir.getAbsolutePath().replace(File.pathSeparatorChar,
                                    File.separatorChar)
                                    + File.separator
                                    + dirName
                                    + File.separator + name + ".jpeg");
                    exists = imageFile.exists();
                }
                Logger.d(TAG, "decode() try imagefile = " + imageFile);
                if (exists) {
                    Logger.d(TAG, "decode() " + imageFile + " exists");
                    bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                    if (bitmap != null) {
                        Logger.d(TAG, "decode() success decode " + imageFile);
                        //bitmap recalculate
                        if (density.scale != dir.scale && dir != DrawableDensity.DRAWABLE
                                && dir != DrawableDensity.DRAWABLE_NODPI) {
                            Logger.d(TAG, "decode() MULTIPLY");
                            float multiplier = density.scale / dir.scale;
                            Bitmap scaledBitmap =
                                    Bitmap.createScaledBitmap(bitmap,
                                            (int) (bitmap.getWidth() * multiplier),
                                            (int) (bitmap.getHeight() * multiplier), true);
                            bitmap.recycle();
                            bitmap = scaledBitmap;
                        }
                        mBitmaps.put(name, bitmap);
                        // Stops at the first folder whose image decodes; a file that exists but
                        // fails to decode lets the search continue to the next folder.
                        break;
                    }
                }
                Logger.d(TAG, "decode() " + imageFile + " NOT exists");
            }
        }
        return bitmap;
    }

    /**
     * Maps the screen density to the largest bucket not above it. A density of 2.625, for example,
     * falls in xhdpi (scale 2), and anything below 1 falls in ldpi.
     */
    private DrawableDensity pickDensity(Context context) {
        DrawableDensity dens;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (metrics.density >= 4)
            dens = DrawableDensity.DRAWABLE_XXXHDPI;
        else if (metrics.density >= 3)
            dens = DrawableDensity.DRAWABLE_XXHDPI;
        else if (metrics.density >= 2)
            dens = DrawableDensity.DRAWABLE_XHDPI;
        else if (metrics.density >= 1.5)
            dens = DrawableDensity.DRAWABLE_HDPI;
        else if (metrics.density >= 1)
            dens = DrawableDensity.DRAWABLE_MDPI;
        else
            dens = DrawableDensity.DRAWABLE_LDPI;

        dens.setDpi(metrics.densityDpi);
        return dens;
    }

    @Override
    public MediaPlayer resolveSoundInMediaPlayer(Context context, String mUri, String rawID) {
        if (Application.getInstance().getThemeManager().getCurrentTheme() instanceof ServerThemeWithFiles) {
            ServerThemeWithFiles theme = (ServerThemeWithFiles) Application.getInstance()
                    .getThemeManager().getCurrentTheme();
            String audioPath =
                    theme.getAssetsDir().getPath().replace(':', '/');
            try {
                MediaPlayer mp = new MediaPlayer();
                FileInputStream f = new FileInputStream(audioPath + rawID + ".mp3");
                mp.setDataSource(f.getFD());
                mp.prepare();
                return mp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Typeface getTypeface(Context context, String name, String style) {
        if (Application.getInstance().getThemeManager().getCurrentTheme() instanceof ServerThemeWithFiles) {

        }
        return null;
    }

    /**
     * Pairs a drawable folder name with its scale relative to mdpi. The ratio of two scales is the
     * resize factor decodeBitmap applies to an image.
     */
    public static class DrawableDensity {

        /**
         * drawable and drawable-nodpi share mdpi's scale of 1, yet equals keeps them apart because
         * the folder names differ.
         */
        public static final DrawableDensity DRAWABLE = new DrawableDensity("drawable", 1);

        public static final DrawableDensity DRAWABLE_NODPI = new DrawableDensity("drawable-nodpi",
                1);

        public static final DrawableDensity DRAWABLE_LDPI = new DrawableDensity("drawable-ldpi",
                .75f);

        public static final DrawableDensity DRAWABLE_MDPI = new DrawableDensity("drawable-mdpi", 1f);

        public static final DrawableDensity DRAWABLE_HDPI = new DrawableDensity("drawable-hdpi",
                1.5f);

        public static final DrawableDensity DRAWABLE_XHDPI = new DrawableDensity(
                "drawable-xhdpi", 2f);

        public static final DrawableDensity DRAWABLE_XXHDPI = new DrawableDensity(
                "drawable-xxhdpi", 3f);

        public static final DrawableDensity DRAWABLE_XXXHDPI = new DrawableDensity(
                "drawable-xxxhdpi", 4);

        private final float scale;

        /**
         * Set by pickDensity on whichever shared constant matches the screen.
         */
        private int dpi;

        public DrawableDensity(String name, float dens) {
            this.value = name;
            this.scale = dens;
        }

        private final String value;

        public void setDpi(int dpi) {
            this.dpi = dpi;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Builds a new array on each call, ordered from the highest density down, with nodpi and
         * plain drawable last. resolveBitmap relies on this order when falling back to other
         * folders.
         */
        public static DrawableDensity[] values() {
            return new DrawableDensity[] { DRAWABLE_XXXHDPI, DRAWABLE_XXHDPI, DRAWABLE_XHDPI,
                    DRAWABLE_HDPI, DRAWABLE_MDPI, DRAWABLE_LDPI, DRAWABLE_NODPI, DRAWABLE };
        }

        /**
         * Two instances are equal only when their folder names match and their scales are exactly
         * equal floats; the getClass check keeps subclass instances from ever equalling this
         * class.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass())
                return false;
            else {
                DrawableDensity obj = (DrawableDensity) o;
                return (value == null ? obj.value == null : value.equals(obj.value))
                        && this.scale == obj.scale;
            }
        }

        @Override
        public int hashCode() {
            // The hash is built from the same two fields that equals compares, so equal instances
            // always get equal hashes.
            int result = (value != null ? value.hashCode() : 0) + 159;
            return (int) ((result + scale) * 53.0f);
        }

    }
}
