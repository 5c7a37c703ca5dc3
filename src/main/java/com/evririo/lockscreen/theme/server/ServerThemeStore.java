/*
 * Loads server-delivered themes from per-theme folders under the app cache directory, and starts
 * their download. loadThemeAsync runs a ThemeDownloader on the shared queue executor, which
 * unpacks the archive into getThemeDir and writes a "done" marker. contains checks for that
 * marker. getOrCreate reads theme.cfg, the background bitmaps, the optional SVGs and the fonts
 * from the folder, then builds a ServerTheme, or a ServerThemeWithFiles for dynamic theme
 * packages. A missing file named in ServerTheme.IMAGE_FILES is an error, while other missing files
 * are skipped. getAll and put always throw.
 */
package com.evririo.lockscreen.theme.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.theme.ThemeManager;
import com.evririo.lockscreen.theme.ThemeStyle;
import com.evririo.lockscreen.ui.utils.BitmapDecoder;
import com.evririo.lockscreen.utils.DAOException;
import com.evririo.lockscreen.utils.DataAccess;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.ResponseProcessor;
import com.evririo.start.server.recommender.model.ThemeSetter;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParseException;
import com.larvalabs.svgandroid.SVGParser;
import com.brilerex.plugin.utils.DisplayUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

public class ServerThemeStore implements DataAccess<ThemeStyle, ThemeSetter> {
	
	private static final String TAG = ServerThemeStore.class.getSimpleName();

	private final Context context;
	/**
	 * Passed to descriptor compilation and to each theme built here.
	 */
	private final ThemeStyle themeFactory;

	public static File getThemeDir(final Context context,
			final String name) {
		// Example: a theme named "night" resolves to the folder themes/night inside the cache
		// directory, with the name used directly as the last path component.
		final String path = context.getCacheDir().getPath();		
		return new File(path + File.separator + "themes" + File.separator + name);
	}
	
    public static BitmapDrawable loadDensityDrawable(final String resourceName,
                                                     final Context context,
                                                     final int density) throws DAOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inDensity is the density the image was made for and inTargetDensity is the device
        // density, so with inScaled the decoder resizes by their ratio. For example, an image made
        // for 320 dpi shown on a 480 dpi device is scaled by 1.5.
        options.inDensity = density;
        final DisplayMetrics dm = DisplayUtils.getDisplayMetrics(context);
        options.inTargetDensity = dm.densityDpi;
        options.inScaled = true;
        final Bitmap d = BitmapDecoder.decodeFile(resourceName, options);
        // A null bitmap from the decoder means the file could not be read or decoded.
        if (null == d) {
            throw new DAOException("error loading resource: " + resourceName);
        } else {
            return new BitmapDrawable(context.getResources(), d);
        }
    }

    public void loadThemeAsync(final ThemeSetterWithTime themeSetterWithTime, final Context context,
                               final boolean apply, final ThemeManager themeManager) {
        ExecutorsController.INSTANCE.QUEUE_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // The downloader extracts into the theme folder and writes the done marker only
                // after every entry is written.
                final ResponseProcessor<StoredThemeDescriptor> tp = new ThemeDownloader(context, themeSetterWithTime.setter);
                try {
                    tp.fetch(new URL(themeSetterWithTime.setter.getThemeFileUrl()));
                    // Reached only if download and extraction succeeded. Each caught failure is
                    // only logged, so the theme is then neither stored nor applied.
                    themeManager.storeServerTheme(themeSetterWithTime);
                    if(apply) {
                        // Theme selection is posted to the UI thread rather than run on this
                        // worker thread.
                        showThemeOnUi(themeSetterWithTime.setter, context);
                    }

                } catch (MalformedURLException e) {
                    Logger.w(TAG, "loadServerThemeAsync", e);
                } catch (IOException e) {
                    Logger.w(TAG, "loadServerThemeAsync", e);
                } catch (HttpException e) {
                    Logger.w(TAG, "loadServerThemeAsync", e);
                } catch (ResponseProcessor.ProcessingResponseException e) {
                    Logger.w(TAG, "loadServerThemeAsync", e);
                }
            }

            private void showThemeOnUi(final ThemeSetter setter, final Context context) {
                final Runnable onUiThread = new Runnable() {
                    @Override
                    public void run() {
                        themeManager.setTheme(setter.getName(), context, false);
                        themeManager.notifyThemeSelected(setter.getName());
                    }
                };
                ExecutorsController.INSTANCE.UI_THREAD.post(onUiThread);
            }
        });
    }

	static Map<String, Typeface> loadFonts(final File dir)
			throws DAOException {
		final Map<String, Typeface> fonts = new HashMap<String, Typeface>();
		// For each expected font name, a shared "font.ttf" is used if that file is absent, and is
		// stored under the expected name. For example, if only font.ttf exists, every font key
		// maps to a typeface from that one file. A font with neither file is left out of the map.
		for (final String filename : ServerTheme.FONT_FILES) {
			File f = new File(dir, filename);
			if (!checkResourceExists(f)) {
				f = new File(dir, "font.ttf");
				if (checkResourceExists(f)) {
                    Logger.w(TAG, "Using compatibility font name for:" + filename);
                } else {
					continue;
				}
			}
			final Typeface tf;
			try {
				tf = Typeface.createFromFile(f);
			} catch (final Exception e) {
				// Typeface creation failures are wrapped, so callers see a single exception type.
				throw new DAOException(e);
			}
			if (null == tf) {
				throw new DAOException("error loading resource: " + filename);
			} else {
				fonts.put(filename, tf);
			}
		}
		return fonts;
	}

	static Map<String, SVG> loadSvgs(final File dir)
			throws FileNotFoundException, SVGParseException, IOException,
			DAOException {
		final Map<String, SVG> svgs = new HashMap<String, SVG>();
		// SVGs are optional: absent files are skipped, but a present file that yields no SVG
		// aborts the whole load.
		for (final String baseName : ServerTheme.OPTIONAL_FILES) {
			final File f = new File(dir, baseName);
			if (checkResourceExists(f)) {
				final BufferedInputStream is = new BufferedInputStream(
						new FileInputStream(f));
				final SVG svg = SVGParser.getSVGFromInputStream(is);
				is.close();
				if (null == svg) {
					throw new DAOException("error loading resource: " + baseName);
				} else {
					svgs.put(baseName, svg);
				}
			}
		}
		return svgs;
	}

	static StoredThemeDescriptor readDescriptor(final File dir,
			@NonNull final ThemeStyle themeStyle)
			throws IOException, JsonSyntaxException {
		final BufferedReader br = new BufferedReader(new InputStreamReader(
				new FileInputStream(new File(dir, "theme.cfg"))));
		String line;
		String json = "";
		// Lines are joined without their line breaks, which JSON parsing tolerates between tokens.
		while ((line = br.readLine()) != null)
			json = json.concat(line);
		br.close();
		final Gson gson = new Gson();
		final StoredThemeDescriptor desc = gson.fromJson(
				json, StoredThemeDescriptor.class);
		// The descriptor must pass isValid both as parsed and after compiling against the theme
		// style. Either failure returns null, which getOrCreate reports as a missing or invalid
		// descriptor.
		if (null != desc && desc.isValid()) {
			final StoredThemeDescriptor compiled = desc.compile(themeStyle);
			if (compiled.isValid()) {
				return compiled;
			}
		}
		return null;
	}

	/**
	 * Check existence of file associated to resource.
	 * 
	 * @param f
	 *            the File associated to the resource
	 * @return true if the resource exists, false if it doesn't exist and is not
	 *         required (a default will be used)
	 * @throws DAOException
	 *             thrown if the resource is required and doesn't exists
	 */
	private static boolean checkResourceExists(final File f) throws DAOException {
		final boolean ok;
		// A missing file returns false only when it is optional. A missing file named in
		// IMAGE_FILES throws instead, which fails the load of the whole theme.
		if (!f.exists()) {
			if (ServerTheme.IMAGE_FILES.contains(f.getName())) {
				// we miss a required resource
				throw new DAOException("missing resource: " + f.getName());
			}
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}

	private static Map<String, Drawable> loadDrawables(final Context context,
                                                       final File dir,
                                                       final int origDensity)
			throws DAOException {
		final Map<String, Drawable> drawables = new HashMap<String, Drawable>();
		for (final String baseName : ServerTheme.BACKGROUND_FILES) {
			final File f = new File(dir, baseName);
			if (checkResourceExists(f)) {
				// Each background is scaled from the descriptor's original density to the device
				// density.
				final BitmapDrawable d = loadDensityDrawable(f.getPath(),
                        context, origDensity);
				drawables.put(baseName, d);
			}
		}
		return drawables;
	}

	public ServerThemeStore(final Context context, final ThemeStyle themeFactory) {
		this.context = Preconditions.checkNotNull(context);
		this.themeFactory = (themeFactory);
	}

	@Override
	public boolean contains(final ThemeSetter key) throws DAOException {
		final String name = key.getName();
		final File dir = getThemeDir(context, name);
		// The done marker is written only after a complete extraction, so a partly unpacked folder
		// counts as absent.
		return new File(dir, "done").exists();
	}

	@Override
	public ThemeStyle getOrCreate(final ThemeSetter key,
                                   final DataAccess.Factory<ThemeStyle, ThemeSetter> factory)
			throws DAOException {
		ThemeStyle ret;
		Logger.d(TAG, "findById: " + key);
		final String name = key.getName();
		final File dir = getThemeDir(context, name);
		// The disk is read when the theme is fully downloaded or when no factory is given. With a
		// null factory and no download, opening theme.cfg fails and surfaces as a DAOException.
		if (contains(key) || null == factory) {
			try {
                final StoredThemeDescriptor desc = readDescriptor(dir, themeFactory);
                if (null == desc) {
                    throw new DAOException("missing/invalid theme descriptor");
                } else {
                    final Map<String, Drawable> drawables = loadDrawables(context,
                            dir, desc.getOriginalDensity());
                    final Map<String, SVG> svgs = loadSvgs(dir);
                    final Map<String, Typeface> fonts = loadFonts(dir);
                    // Dynamic theme packages also carry code, resource and asset folders, which
                    // are passed as file paths to ServerThemeWithFiles.
                    if (ThemeManager.isDynamicThemePackage(name)) {
                        final File classesDex = new File(dir + File.separator + "classes.dex");
                        final File res        = new File(dir + File.separator + "res");
                        final File assets     = new File(dir + File.separator + "assets");

                        ret = new ServerThemeWithFiles(key, context, desc, drawables,
                                svgs, fonts, classesDex, res, assets, themeFactory);
                    } else {
                        ret = new ServerTheme(key, context, desc, drawables,
                                svgs, fonts, themeFactory);
                    }
                }
			} catch (final JsonSyntaxException e) {
				throw new DAOException(e);
			} catch (final FileNotFoundException e) {
				throw new DAOException(e);
			} catch (final IOException e) {
				throw new DAOException(e);
			}
		}
		else {
			// Themes that are not yet downloaded come from the factory. The result is neither
			// cached nor written to disk.
			ret = factory.create(key);
		}
		return ret;
	}

	@Override
	public Collection<ThemeStyle> getAll() throws DAOException {
		throw new DAOException("unsupported");
	}

	@Override
	public void put(final ThemeSetter key, final ThemeStyle value) throws DAOException {
		// un-supported
		throw new DAOException("unsupported");
	}

	@Override
	public void remove(final ThemeSetter key) throws DAOException {
		final File dir = getThemeDir(context, key.getName());
		if (dir.isDirectory()) {
			// Deletes the folder's direct entries and then the folder itself. list returns null if
			// the folder cannot be read, and then only the folder delete is attempted.
			final String[] children = dir.list();
			if (null != children) {
				for (final String child : children) {
					new File(dir, child).delete();
				}
			}
			dir.delete();
		}
	}
}
