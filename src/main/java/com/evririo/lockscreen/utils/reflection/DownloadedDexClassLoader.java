package com.evririo.lockscreen.utils.reflection;

import android.content.Context;

import com.evririo.lockscreen.utils.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * <p/>
 * This class loads classes from downloaded dex asset. Relies on the fact that
 * dalvik.system.DexFile requires path to optimized dex file, thus implies
 * writing access on storage.
 *
 */
public class DownloadedDexClassLoader extends DexClassLoader {
    /**
     * Constructs instance of class given and places optimized dex into app
     * private storage.
     *
     * @param context context to get application private storage location from
     * @param dexPath full path to downloaded dex
     * @throws IllegalArgumentException if cannot instantiate class loader;
     * @see dalvik.system.DexFile
     */
    public DownloadedDexClassLoader(final Context context, final String dexPath)
            throws IllegalArgumentException {
        super(copyDexToPrivateStorage(dexPath, context),
                FileUtils.clearDirectory(context.getDir("dex-opt-" + FileUtils.getLastPathSegment(dexPath), Context.MODE_PRIVATE)).getAbsolutePath(),
                null, context.getClassLoader());

        // the private copy is no longer needed once the class loader is created
        final File downloadedDex = getDownloadedDexFile(context, dexPath);
        if (downloadedDex.exists()) {
            downloadedDex.delete();
        }
    }

    private static String copyDexToPrivateStorage(final String dexPath, final Context context)
            throws IllegalArgumentException {
        final File toFile = getDownloadedDexFile(context, dexPath);

        if (toFile.exists()) {
            toFile.delete();
        }
        toFile.getParentFile().mkdirs();
        toFile.setReadable(true);

        try {
            final FileInputStream in = new FileInputStream(dexPath);
            final BufferedInputStream bis = new BufferedInputStream(in);

            final OutputStream out = new BufferedOutputStream(new FileOutputStream(toFile));

            // Transfer the data.
            final byte[] buf = new byte[8192];
            for (int len = 0; (len = bis.read(buf, 0, buf.length)) > 0;) {
                out.write(buf, 0, len);
            }

            out.close();
            bis.close();

            return toFile.getAbsolutePath();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static File getDownloadedDexFile(final Context context, final String dexPath) {
        final File downloadedDexDirectory = context.getDir("downloaded-dex", Context.MODE_PRIVATE);
        return new File(downloadedDexDirectory, FileUtils.getLastPathSegment(dexPath));
    }
}
