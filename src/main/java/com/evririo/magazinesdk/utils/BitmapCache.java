/*
 * Keeps one process-wide disk cache of bitmaps under the app cache directory and stores bitmaps in
 * it as PNG. Entries are keyed by the hex hash code of a caller-supplied string. getInstance
 * creates the single instance on its first call, and that opens the underlying DiskCache.
 * cacheBitmap reopens the cache if its journal writer is gone, recreates the directory if it was
 * deleted, skips keys already present and returns the id the entry is stored under.
 */
package com.evririo.magazinesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapCache {
    private static final String TAG = BitmapCache.class.getSimpleName();

    /**
     * Created once by getInstance, so the Context passed on the first call is the one kept from
     * then on.
     */
    private static BitmapCache instance;

    private DiskCache diskCache;

    private Context context;

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context);
        }
        return instance;
    }

    private BitmapCache(Context context) {
        this.context = context;
        initCache(context);
    }

    private void initCache(Context context) {
        File cacheDir = getCacheDir(context);
        try {
            diskCache = DiskCache.open(cacheDir);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
            // Opening failures escape as unchecked exceptions, from getInstance on first use or
            // from cacheBitmap on reopening.
            throw new RuntimeException(e);
        }
    }

    public static File getCacheDir(Context context) {
        String rootDir = context.getCacheDir().getAbsolutePath();
        return new File(rootDir + File.separator + "ComEvririoMagazinesdkCache");
    }


    public synchronized String cacheBitmap(String key, Bitmap bitmap) throws IOException {

        boolean mWriteError = diskCache.journalWriter == null;
        if (mWriteError) {
            initCache(context);
        } else {
            File cacheDir = getCacheDir(context);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
        }

        String id;
        if (isCached(key)) {
            // The id is the hex form of key.hashCode(), so the same key always maps to the same
            // entry; for example, hash 255 gives "ff".
            return Integer.toHexString(key.hashCode());
        }

        id = Integer.toHexString(key.hashCode());
        DiskCache.Editor editor = diskCache.edit(id);
        if (editor == null) {
            throw new IOException("File caching failed - editor is empty");
        }

        OutputStream outputStream = null;
        try {
            outputStream = editor.newOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // commit the edit, dropping the entry if writing reported errors
            if (editor.hasErrors) {
                diskCache.completeEdit(editor, false);
                diskCache.remove(editor.entry.key);
            } else {
                diskCache.completeEdit(editor, true);
            }
            outputStream.flush();
        } catch (IOException e) {
            // The editor is aborted so that the half-written entry is not left open.
            editor.abort();
            throw new IOException("File caching failed - writing failed");
        } finally {
            diskCache.flush();
            if (outputStream != null) {
                outputStream.close();
            }
        }
        return id;
    }


    private boolean isCached(String key) {
        boolean isCached = false;
        try {
            // A lookup failure is logged and treated as not cached, so cacheBitmap writes the
            // bitmap again.
            isCached = diskCache.get(Integer.toHexString(key.hashCode())) != null;
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        } catch (IllegalStateException ex) {
            Logger.error(TAG, ex.getMessage());
        }

        return isCached;
    }

}
