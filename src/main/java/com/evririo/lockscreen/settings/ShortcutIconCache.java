/*
 * Stores shortcut icon bitmaps on disk in a DiskLruCache, keyed by a hex hash of the path string.
 * getInstance returns a shared instance and rebuilds it when the underlying disk cache has been
 * closed, and each rebuild replaces the static DiskCache. downloadAndCache fetches a bitmap
 * through Picasso, bypassing its memory cache, and writes it as PNG; network sources are only
 * fetched when the connection listener allows it. Public methods take the raw path and hash it
 * inside DiskCache, except writeBitmap, which expects a key that has already been hashed.
 */
package com.evririo.lockscreen.settings;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.lockscreen.utils.Logger;
import com.squareup.picasso.MemoryPolicy;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ShortcutIconCache {

    private static final String TAG = ShortcutIconCache.class.getSimpleName();
    private static ShortcutIconCache instance;
    private static DiskCache diskCache;
    private Context mContext;

    public static final synchronized ShortcutIconCache getInstance(final Context context) {
        // A closed disk cache, for example after close(), causes a fresh instance and disk cache
        // to be opened on the next call.
        if (instance == null || instance.isClosed()) {
            init(context);
        }
        return instance;
    }

    private static final synchronized void init(final Context context) {
        instance = new ShortcutIconCache(context);
    }

    private ShortcutIconCache(final Context context) {
        // Only the application context is kept, so the shared instance holds no reference to the
        // caller's component.
        mContext = context.getApplicationContext();
        diskCache = new DiskCache(context);
    }

    public boolean remove(final String path) {
        return diskCache.remove(path);
    }

    private static String hashKey(final String cacheKey) {
        // The hex form of String.hashCode contains only lowercase hex digits, which fits
        // DiskLruCache's key format. For example, "a".hashCode() is 97, giving key "61"; negative
        // hashes become 8 hex digits.
        return Integer.toHexString(cacheKey.hashCode());
    }

    public Bitmap getBitmap(final String path) {
        return diskCache.getBitmap(path);
    }

    /**
     * Do not call this method on UI thread
     */
    public String downloadAndCache(final String source, final String path) {
        String result = null;
        final String scheme = Uri.parse(source).getScheme();
        if (!ConnectionStateListener.getInstance().isNetworkAllowed()
                && !ContentResolver.SCHEME_FILE.equals(scheme)
                && !ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            Logger.i(TAG, "Connection not available. Aborting...");
        } else {
            final String key = path;
            Logger.d(TAG, "Loading bitmap: " + source);
            final String hashedKey = hashKey(key);
            // contains hashes the raw key itself, while writeBitmap needs the hashed form, so both
            // forms are kept here.
            if (!diskCache.contains(key)) {
                Bitmap bitmap = null;
                try {
                    bitmap = fetchBitmap(source);
                } catch (Exception e) {
                    Logger.i(TAG, "unexpected error", e);
                }

                if (bitmap != null) {
                    // On success the hashed key is returned; a fetch failure or null bitmap
                    // returns null, and so does an IOException during the write.
                    result = diskCache.writeBitmap(hashedKey, bitmap);
                } else {
                    Logger.i(TAG, "Failed loading bitmap: " + source);
                }
            } else {
                Logger.d(TAG, "loadLeafShortcutFromWeb()  - return " + hashedKey);
                // An icon already on disk is not fetched again; the caller gets the same hashed
                // key as on the first download.
                result = hashedKey;
            }
        }

        return result;
    }

    public Bitmap fetchBitmap(final String path) throws IOException {
        // Picasso's get() runs the load synchronously on the calling thread, and NO_CACHE /
        // NO_STORE keep it from reading or filling Picasso's memory cache.
        return BitmapResolver.getInstance().getPicasso()
                .load(path)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .get();
    }

    public String put(final String path, final Bitmap bitmap) {
        String ret = null;
        final String hashKey = hashKey(path);
        // Returns null when the bitmap is null or the path is already cached; otherwise it returns
        // writeBitmap's result.
        if ((bitmap != null) && (!diskCache.contains(path))) {
            ret = diskCache.writeBitmap(hashKey, bitmap);
        }
        return ret;
    }

    public boolean contains(final String path) {
        return diskCache.contains(path);
    }

    public void close() {
        diskCache.close();
    }

    public boolean isClosed() {
        return diskCache.isClosed();
    }

    public void removeAll(final List<String> list) {
        for (String key : list) {
            remove(key);
        }
    }

    public void putIfAbsent(final String path, final Bitmap bitmap) {
        if (!diskCache.contains(path)) {
            diskCache.writeBitmap(hashKey(path), bitmap);
        }
    }

    private static class DiskCache {

        private DiskLruCache diskLruCache;

        private DiskCache(final Context context) {
            final File file = cacheFile(context, "LeafShortcatIcons");
            try {
                // App version 1 and one value per entry, with a 20 MiB (20 * 1024 * 1024) size
                // cap. Failure to open becomes a RuntimeException, which propagates out of
                // getInstance.
                diskLruCache = DiskLruCache.open(file, 1,
                        1, 20 * 1024 * 1024);
            } catch (IOException e) {
                Logger.w(TAG, e);
                throw new RuntimeException(e);
            }
        }

        @SuppressLint("NewApi")
        private static File cacheFile(final Context context, final String dirtype) {
            String cachePath = context.getCacheDir().getPath();
            return new File(cachePath + File.separator + dirtype);
        }

        private synchronized String writeBitmap(final String key, final Bitmap bitmap) {
            String value = key;
            try {
                // Nothing is written if the cache is closed or the key already exists. The key is
                // still returned in those cases, and null is returned only on IOException.
                if (!diskLruCache.isClosed() && (diskLruCache.get(key)) == null) {
                    // edit returns null while another edit on the same key is in progress, and in
                    // that case the write is skipped.
                    DiskLruCache.Editor editor = diskLruCache.edit(key);
                    if (editor != null) {
                        OutputStream fos = editor.newOutputStream(0);
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        // commit publishes the entry; flush then writes the journal so the entry
                        // survives a restart.
                        editor.commit();
                        diskLruCache.flush();
                    }
                }
            } catch (IOException e) {
                Logger.w(TAG, e);
                value = null;
            }
            return value;
        }

        private boolean remove(final String key) {
            boolean ret = false;
            try {
                String hashKey = hashKey(key);
                ret = diskLruCache.remove(hashKey);
            } catch (IOException e) {
                Logger.w(TAG, e);
            }

            return ret;
        }

        private boolean contains(final String path) {
            boolean ret = false;
            try {
                final String key = hashKey(path);
                // The snapshot is closed at once because only its existence matters here.
                DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
                if (snapshot != null) {
                    ret = true;
                    snapshot.close();
                }
            } catch (IOException e) {
                Logger.w(TAG, e);
            } catch (IllegalStateException e) {
                Logger.w(TAG, e);
            }
            return ret;
        }

        private Bitmap getBitmap(final String path) {
            Bitmap bitmap = null;
            try {
                final String key = hashKey(path);
                DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
                if (snapshot != null) {
                    // decodeStream returns null for data it cannot decode, and the caller gets
                    // that null.
                    bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
                    snapshot.close();
                }
            } catch (Exception e) {
                Logger.w(TAG, e);
            }
            return bitmap;
        }

        /**
         * This is synchronized together with writeBitmap, so a close cannot interleave with a
         * write in progress.
         */
        public synchronized void close() {
            try {
                diskLruCache.close();
            } catch (IOException e) {
                Logger.w(TAG, e);
            }
        }

        public boolean isClosed() {
            return diskLruCache.isClosed();
        }
    }

}
