/*
 * Process-wide LRU cache of decoded bitmaps keyed by string, evicting the least recently used
 * entries once their total bytes pass the limit.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    /**
     * The limit is 3600*1024 = 3,686,400 bytes. A 600x600 ARGB_8888 bitmap weighs 2400*600 =
     * 1,440,000 bytes, so two of them fit.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(3600*1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };
    public static synchronized Bitmap getBitmap(String id) {
        synchronized (cache) {
            return cache.get(id);
        }
    }

    public static synchronized void putBitmap(String id, Bitmap bmp) {
        synchronized (cache) {
            cache.put(id, bmp);
        }
    }
}
