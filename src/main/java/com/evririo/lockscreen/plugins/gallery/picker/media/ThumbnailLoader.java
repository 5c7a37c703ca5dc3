/*
 * Serves square thumbnails for a list of MediaStore images, returning a cached bitmap at once or a
 * placeholder while a background task fetches the real one. On a cache miss a get call submits a
 * task to the bounded ThumbnailExecutor. The task loads the MediaStore mini thumbnail, rotates and
 * center-crops it to a square, scales it to half the display width, stores it in the
 * BitmapLruCache and notifies the listener. Callers ask again after the callback to receive the
 * real bitmap. The cache comes from outside, so several loaders can share one memory budget.
 */
package com.evririo.lockscreen.plugins.gallery.picker.media;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.WindowManager;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class loads thumbnails for images.
 * When requested thumbnail is not found, returns placeholder (@R.drawable.no_image).
 * Actual loading of thumbnails is performed in separate thread.
 * After thumbnail is ready, it is put into cache, before performing a call to {@code ThumbnailListener}
 *
 */
public class ThumbnailLoader {

    private static final String TAG = ThumbnailLoader.class.getSimpleName();

    public interface ThumbnailListener {

        void onThumbnailLoaded(int image_id);
    }

    private Context mContext;
    private ContentResolver resolver;
    private ThumbnailExecutor executor = new ThumbnailExecutor();

    /**
     * Supplied by the caller; its limit is in bytes, as set by BitmapLruCache.create.
     */
    private BitmapLruCache cache;

    private List<ImageQuery.ImageItem> items;
    private ThumbnailListener listener;

    private int thumbnailSize;
    private Bitmap placeholderBitmap;

    /**
     * Create a new ThumbnailLoader which stores loaded thumbnails in the given {@code cache}.
     */
    public ThumbnailLoader(Context context, List<ImageQuery.ImageItem> loadedItems, BitmapLruCache cache) {

        this.cache = cache;

        initialize(context, loadedItems);
    }

    private void initialize(Context context, List<ImageQuery.ImageItem> loadedItems) {

        mContext = context;
        items = loadedItems;
        resolver = mContext.getContentResolver();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080-pixel-wide display gives 540 by 540 thumbnails.
        thumbnailSize = wm.getDefaultDisplay().getWidth()/2;

        placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
        // The placeholder goes through the same crop and scale, so it has the same size as real
        // thumbnails.
        placeholderBitmap = prepareThumbnail(placeholderBitmap, 0);
    }

    /**
     * The task runs on an executor thread, so onThumbnailLoaded is called on that thread, not the
     * UI thread. The listener is notified even when loading failed and nothing was cached.
     */
    public Runnable createLoadTask(final int image_id, final int orientation) {
        return new Runnable() {

            @Override
            public void run() {
                Bitmap b = loadThumbnail(image_id, orientation);
                putThumbnail(image_id, b);
                if (listener != null) {
                    listener.onThumbnailLoaded(image_id);
                }
            }
        };
    }

    public int getItemId(int position) {
        return items.get(position).mId;
    }

    public void setListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    /**
     * Linear search; returns -1 when no item has that id.
     */
    private int indexOfId(int image_id) {

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).mId == image_id)
                return i;
        }

        return -1;
    }

    public Bitmap getThumbnailById(int image_id) {

        Bitmap result = getCached(image_id);
        if (result == null) {
            executor.submit(createLoadTask(image_id, items.get(indexOfId(image_id)).orientation));
            result = placeholderBitmap;
        }

        return result;
    }

    /**
     * Every cache miss submits a new task, so repeated requests for one image before it loads
     * queue duplicates; putThumbnail keeps only the first result.
     */
    private Bitmap getThumbnailOrPlaceholder(int image_id, int position) {

        Bitmap result = getCached(image_id);
        if (result == null) {
            executor.submit(createLoadTask(image_id, items.get(position).orientation));
            result = placeholderBitmap;
        }

        return result;
    }

    public Bitmap getThumbnailAt(int position) {
        return getThumbnailOrPlaceholder(items.get(position).mId, position);
    }

    /**
     * Does nothing for a null bitmap or when the key is already cached, so later duplicate loads
     * don't replace the stored bitmap.
     */
    public void putThumbnail(Integer key, Bitmap value) {

        if (key != null && value != null) {
            if (getCached(key) == null) {
                cache.put(key, value);
            }
        }
    }

    public Bitmap getCached(Integer key) {
        return cache.get(key);
    }

    /**
     * Load thumbnail using system service.
     *
     * @return {@link Bitmap}, which fits into requested size and corresponds to the {@code orientation}
     */
    private Bitmap loadThumbnail(int image_id, int orientation) {

        Bitmap b = null;
		try {
			b = prepareThumbnail(MediaStore.Images.Thumbnails.getThumbnail(
					resolver,
					image_id,
					MediaStore.Images.Thumbnails.MINI_KIND, null), orientation);
		}
		catch (OutOfMemoryError e) {

			// When memory runs out, the whole cache is cleared to free space and null is returned,
			// so the placeholder stays in use until the image is requested again.
			Logger.error(TAG, "OutOfMemoryError");
			cache.evictAll();
		}

        return b;
    }

    private Bitmap prepareThumbnail(Bitmap b, int orientation) {

        // Returns null when the source is null, for example when MediaStore gives no thumbnail.
        Bitmap b2 = rotateAndCropSquare(b, orientation);

        if (b2 != null) {
            // The final scale is unfiltered; the crop step already used filtering.
            b2 = Bitmap.createScaledBitmap(b2, thumbnailSize, thumbnailSize, false);
        }

        return b2;
    }

    /**
     * Rotate thumbnail to the matching position, and crop it into square
     */
    private Bitmap rotateAndCropSquare(Bitmap src, int orientation) {

        Bitmap b;

        if (src == null)
            return null;

        // MediaStore orientation is in degrees, and the rotation is applied in the same
        // createBitmap call as the crop.
        Matrix m = new Matrix();
        m.postRotate(orientation);

        int ws = src.getWidth();
        int hs = src.getHeight();

        if (hs == ws) {
            b = Bitmap.createBitmap(src, 0, 0, ws, hs, m, true);
        }
        else if (hs > ws) {
            // Center crop: a 300 by 400 portrait source gives offset 50, so rows 50 to 349 are
            // kept as a 300 by 300 square.
            int offset = (hs-ws)/2;
            b = Bitmap.createBitmap(src, 0, offset, ws, ws, m, true);
        }
        else { //hs < ws
            int offset = (ws-hs)/2;
            b = Bitmap.createBitmap(src, offset, 0, hs, hs, m, true);
        }

        return b;
    }

    @Override
    protected void finalize() throws Throwable {

        // Stops the executor accepting new tasks; tasks already queued still run.
        executor.shutdown();

        super.finalize();
    }

    /**
     * A pool of 2 core threads that can grow to 4, with the queue capped at 15 tasks.
     * ThreadPoolExecutor starts threads beyond the core two only when the queue is full. It
     * rejects with RejectedExecutionException when the queue is full and all 4 threads are busy.
     */
    public static class ThumbnailExecutor {

        private int mPoolSize       = 2;
        private int maxPoolSize     = 4;
        private long keepAliveSeconds = 10;
        private ThreadPoolExecutor executor = null;
        private int maxQueueSize = 15;
        private final LinkedBlockingQueue<Runnable> queue;

        public ThumbnailExecutor() {
            queue = new LinkedBlockingQueue<Runnable>(maxQueueSize);
            executor = new ThreadPoolExecutor(mPoolSize, maxPoolSize, keepAliveSeconds,
                    TimeUnit.SECONDS, queue);
        }

        public void shutdown() {
            executor.shutdown();
        }

        /**
         * Synchronized so that the size check, trim and execute of one submit don't interleave
         * with another submit. At 15 queued tasks one queued task is removed to make room. The
         * dropped request never runs, but a later cache miss submits it again.
         */
        public synchronized void submit(Runnable task) {

            if (queue.size() >= maxQueueSize) {
                trimQueue();
            }

            executor.execute(task);
        }

        // Drops the last queued task to make room for a new one
        private synchronized void trimQueue() {
            Iterator<Runnable> i = queue.iterator();
            for (int k = 0; k < maxQueueSize-1; k++) {
                if (i.hasNext()) {
                    i.next();
                }
                else
                    break;
            }
            if (i.hasNext()) {
                i.remove();
            }
        }
    }

    /**
     * LRU cache keyed by MediaStore image id with its limit counted in bytes, so the least
     * recently used thumbnails are evicted once total bitmap memory passes the limit.
     */
    public static class BitmapLruCache extends LruCache<Integer, Bitmap> {

        private static final String TAG = BitmapLruCache.class.getSimpleName();

        @Override
        protected int sizeOf(Integer key, Bitmap value) {
            return entrySize(key, value);
        }

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        protected int entrySize(Integer key, Bitmap value) {
            // Pixel memory is row bytes times height; for example, a 540 by 540 ARGB_8888 bitmap
            // counts 2160 * 540 = 1,166,400 bytes.
            return key.byteValue() + value.getRowBytes() * value.getHeight();
        }

        public static BitmapLruCache create(Context context, int memory_divisor) {

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            int classMemory = am.getMemoryClass();

            // Example: a memory class of 64 MB with divisor 4 gives 16 * 1024 * 1024 = 16,777,216
            // bytes. A divisor of zero throws ArithmeticException.
            int bytes = 1024*1024*classMemory / memory_divisor;

            Logger.debug(TAG, "bytes = " + 1024*1024*classMemory / memory_divisor + "; MB = " + classMemory / memory_divisor);

            BitmapLruCache cache = new BitmapLruCache(bytes);

            return cache;
        }
    }

}
