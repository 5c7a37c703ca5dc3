/*
 * Resolves bitmaps for URLs by trying a chain of sources in order: an in-memory LRU keyed by the
 * URL, content URIs, drawables inside installed packages ("apk" URLs), a disk LRU keyed by the
 * URL's hash code, and finally an OkHttp download. One process-wide instance is created lazily
 * with the Application context. Its constructor opens the disk cache and throws if that fails.
 * Asynchronous loads go through submitLoad, which records callbacks per key, writes each result to
 * disk and memory, and posts it to the callbacks on the main looper. A lazily built Picasso shares
 * the same memory cache and backs the DrawableProvider factories.
 */
package com.evririo.lockscreen.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ExecutorsController;
import com.evririo.lockscreen.customization.HttpClientFactory;
import com.evririo.lockscreen.plugins.gallery.BitmapUtils;
import com.evririo.lockscreen.plugins.gallery.ImageData;
import com.evririo.lockscreen.receivers.ConnectionStateListener;
import com.evririo.lockscreen.ui.utils.BitmapDecoder;
import com.evririo.lockscreen.ui.utils.ConfiguredSize;
import com.evririo.lockscreen.ui.utils.ImageSize;
import com.evririo.lockscreen.utils.assertions.Assertions;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ArrayListMultimap;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.ResponseBody;

public class BitmapResolver
{
    private static final String TAG = BitmapResolver.class.getSimpleName();

    /**
     * These counters feed only the debug log in resolveBitmapFromSource. requestCount rises once
     * per call with a non-empty URL, and the two hit counters divided by it give the logged
     * ratios. For example, 20 requests with 5 memory hits and 3 disk hits log memRatio=0.250 and
     * diskRatio=0.150.
     */
    private final AtomicLong requestCount = new AtomicLong(0);
    private final AtomicLong memoryHitCount = new AtomicLong(0);
    private final AtomicLong diskHitCount = new AtomicLong(0);
    /**
     * A key is added before its load is submitted and removed together with the drain of its
     * callbacks, or when that load fails. While a key is present, further requests for it only add
     * callbacks.
     */
    private final BlockList<String> inFlightUrls = new BlockSet<String>();
    /**
     * Holds the callbacks waiting on each key, in the order they were added, and keeps duplicates.
     * Besides being a synchronized multimap, it is only changed under this resolver's monitor: in
     * synchronized submitLoad and in the drain block. Because of that, adding a callback and
     * draining it cannot interleave.
     */
    private final com.google.common.collect.ListMultimap<String, BitmapCallback> pendingCallbacks = com.google.common.collect.Multimaps
            .synchronizedListMultimap(ArrayListMultimap.<String, BitmapCallback> create());

    /**
     * Receives the result of an asynchronous bitmap load.
     */
    public static abstract class BitmapCallback
    {
        /**
         * When this returns a view, wrapPicassoRequest has Picasso load straight into it and no
         * result hook is called. When it returns null, the result arrives through onBitmapLoaded
         * or onFailed.
         */
        @Nullable
        public abstract ImageView getImageView();

        public void onDrawableLoaded(@NonNull Drawable drawable)
        {
            // Empty by default
        }

        /**
         * Wraps the bitmap with the application's resources and forwards it, so a subclass may
         * override either hook. submitLoad calls this through a Handler on the main looper.
         */
        public void onBitmapLoaded(@NonNull Bitmap bitmap)
        {
            onDrawableLoaded(new BitmapDrawable(Application.getInstance().getResources(), bitmap));
        }

        public void onFailed()
        {
            // Empty by default
        }

        /**
         * The returned callback only supplies the view. With a null view, a finished load reaches
         * the empty default hooks and nothing happens.
         */
        @NonNull
        public static BitmapCallback forImageView(@Nullable final ImageView imageView)
        {
            return new BitmapCallback()
            {
                @Nullable
                @Override
                public ImageView getImageView()
                {
                    return imageView;
                }
            };
        }
    }

    /**
     * Implementations may return null, for example when a Picasso request is only fetched in the
     * background or the callback is null.
     */
    public interface DrawableProvider {
        @Nullable
        Drawable getDrawable(@Nullable BitmapCallback callback);
    }

    /**
     * Consulted only after a URL misses memory and disk and is neither a content nor an "apk" URL.
     * FORBIDDEN returns null without loading. SYNCHRONOUS downloads on the calling thread.
     * ASYNCHRONOUS submits a load and returns null now.
     */
    public enum FetchMode
    {
        FORBIDDEN,
        SYNCHRONOUS,
        ASYNCHRONOUS
    }

    /**
     * Entries are keyed by the decimal string of url.hashCode(), which may be negative, and hold
     * one value each: the PNG-encoded bitmap.
     */
    private final DiskLruCache diskCache;
    private final Supplier<Picasso> picassoSupplier;

    private final BitmapLruCache memoryCache;

    private final Context mContext;
    private final Handler mHandler;

    @NonNull
    public static BitmapResolver getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder
    {
        private static final BitmapResolver INSTANCE =
                new BitmapResolver(Application.getInstance());
    }

    private BitmapResolver(Context context)
    {
        this.mContext = context;
        // The supplier is created before memoryCache is assigned. This only works because
        // createPicasso reads memoryCache when get runs, after construction, so Picasso must not
        // be built from inside the constructor.
        this.picassoSupplier = MemoizingSupplier.of(new Supplier<Picasso>()
        {
            @Override
            public Picasso get()
            {
                return createPicasso();
            }

            private Picasso createPicasso()
            {
                Assertions.noOp();

                final Context ctx = Preconditions.checkNotNull(mContext);
                final Picasso.Builder builder = new Picasso.Builder(ctx);
                builder.downloader(new OkHttp3Downloader(HttpClientFactory.getHttpClient()));
                builder.memoryCache(memoryCache);
                Picasso pic = builder.build();
                // Picasso rejects setSingletonInstance once its singleton already exists, so
                // building Picasso anywhere before the first getPicasso call would make this
                // throw.
                Picasso.setSingletonInstance(pic);
                pic.setIndicatorsEnabled(false);
                pic.setLoggingEnabled(false);
                return pic;
            }
        });

        // The memory cache is measured in bytes by sizeOf, so 10 MB is 10,485,760 bytes. One
        // 1080×1920 ARGB_8888 bitmap takes 4320 × 1920 = 8,294,400 bytes, close to the whole
        // budget.
        final int megabyte = 1024 * 1024;

        this.memoryCache = new BitmapLruCache(10 * megabyte);

        // Resolves to <app cache dir>/bitmaps, shared by the assertion-time wipe and the real
        // cache.
        final File cacheDirectory = createCacheDir(context, "bitmaps");
        try
        {
            final File dir = cacheDirectory;

            // drop the whole disk cache when assertions are enabled
            assert new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    try
                    {
                        final DiskLruCache cache = DiskLruCache.open(dir, 0, 1, 25 * megabyte);
                        cache.delete();
                    }
                    catch (IOException e)
                    {
                        // The old cache could not be deleted
                    }

                    // The Callable returns true in every case, so the assert never fails. Its body
                    // runs only when assertions are enabled, and it deletes the directory before
                    // the real open below creates a fresh one.
                    return true;
                }
            }.call();

            // Opens with app version 0, one value per entry and a limit of 25 × 1,048,576 =
            // 26,214,400 bytes. An IOException here is logged and rethrown unchecked, which aborts
            // singleton creation in SingletonHolder.
            diskCache = DiskLruCache.open(cacheDirectory, 0, 1, 25 * megabyte);
        }
        catch (IOException ex)
        {
            Logger.w(TAG, ex);
            throw new RuntimeException(ex);
        }

        // Handler for updating content in the UI thread
        mHandler = new Handler(context.getMainLooper());
    }

    private static File createCacheDir(Context context, String name)
    {
        final String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + name);
    }

    /**
     * A raw LruCache that casts keys to String and values to Bitmap. It serves both as the
     * resolver's URL-keyed cache and as Picasso's Cache, so entries from both share one byte
     * budget, and clearMemoryCache empties both.
     */
    private final class BitmapLruCache extends LruCache implements com.squareup.picasso.Cache
    {
        private BitmapLruCache(int maxSize)
        {
            super(maxSize);
        }

        protected int bitmapSize(String url, Bitmap bitmap)
        {
            // Returns the pixel bytes. For example, a 100×100 ARGB_8888 bitmap has 400 row bytes,
            // giving 40,000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        protected int sizeOf(Object key, Object value)
        {
            return bitmapSize((String) key, (Bitmap) value);
        }

        @Override
        public Bitmap get(String url)
        {
            return (Bitmap) super.get(url);
        }

        @Override
        public void set(String url, Bitmap bitmap)
        {
            super.put(url, bitmap);
        }

        @Override
        public void clear()
        {
            evictAll();
        }

        @Override
        public void clearKeyUri(String keyPrefix)
        {
            // Iterates over a snapshot copy, so removing matching keys inside the loop does not
            // disturb the iteration.
            for (Object key : snapshot().keySet())
            {
                if (((String) key).startsWith(keyPrefix))
                {
                    remove(key);
                }
            }
        }
    }

    /**
     * Keeps the existing entry for a URL instead of replacing it. The lookup also counts as an
     * access and refreshes that entry's recency.
     */
    private void putInMemory(String url, Bitmap bitmap)
    {
        if (getFromMemory(url) == null)
        {
            memoryCache.put(url, bitmap);
        }
    }

    private Bitmap getFromMemory(String url)
    {
        return memoryCache.get(url);
    }

    /**
     * Fills memory the same way putInMemory does, then writes the disk entry. An IOException is
     * logged, leaving the memory entry in place and the disk entry unwritten or uncommitted.
     */
    private void putOnDisk(String url, Bitmap bitmap)
    {
        if (getFromMemory(url) == null)
        {
            memoryCache.put(url, bitmap);
        }
        try
        {
            // Disk is written only when the lookup for this key gives null, so an existing entry
            // is never overwritten. The snapshot of an entry found is closed at once.
            DiskLruCache.Snapshot snapshot = diskCache.get(Integer.toString(url.hashCode()));
            if (snapshot != null)
            {
                snapshot.close();
            }
            else
            {
                // DiskLruCache returns null while another edit of the same key is open; the write
                // is then skipped.
                DiskLruCache.Editor edit = diskCache.edit(Integer.toString(url
                        .hashCode()));
                if (edit != null)
                {
                    OutputStream outputStream = edit.newOutputStream(0);
                    // PNG is lossless, and Bitmap.compress ignores the quality argument for PNG.
                    // The flush after commit writes the journal.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            outputStream);
                    outputStream.flush();
                    outputStream.close();
                    edit.commit();
                    diskCache.flush();
                }
            }
        }
        catch (IOException ex)
        {
            Logger.w(TAG, url, ex);
            Logger.w(TAG, ex);
        }
    }

    /**
     * Returns null on a miss or an IOException. The snapshot's stream is decoded by BitmapDecoder,
     * and the snapshot is closed in finally on every path.
     */
    private Bitmap readFromDisk(String url)
    {
        DiskLruCache.Snapshot snapshot = null;
        Bitmap bitmap = null;
        try
        {
            snapshot = diskCache.get(Integer.toString(url.hashCode()));
            if (snapshot != null)
            {
                bitmap = BitmapDecoder.decodeStream(snapshot.getInputStream(0));
            }
        }
        catch (IOException ex)
        {
            Logger.w(TAG, ex);
        }
        finally
        {
            if (snapshot != null)
            {
                snapshot.close();
            }
        }
        return bitmap;
    }

    /**
     * Nothing is loaded here. The Picasso request only runs when getDrawable is called on the
     * returned provider.
     */
    public DrawableProvider loadUrl(String url)
    {
        return wrapPicassoRequest(getPicasso().load(url));
    }

    public DrawableProvider loadResource(@DrawableRes int resId)
    {
        return wrapPicassoRequest(getPicasso().load(resId));
    }

    /**
     * Each getDrawable call wraps the same bitmap in a new BitmapDrawable and ignores its
     * callback.
     */
    public DrawableProvider fromBitmap(final Bitmap bitmap, final Context context)
    {
        return new DrawableProvider()
        {
            @Override
            @Nullable
            public Drawable getDrawable(@Nullable BitmapCallback ignored)
            {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        };
    }

    @NonNull
    private DrawableProvider wrapPicassoRequest(@NonNull final RequestCreator request)
    {
        Preconditions.checkNotNull(request);
        return new DrawableProvider()
        {
            @Override
            public Drawable getDrawable(final BitmapCallback callback)
            {
                Drawable rv = null;
                // A null callback returns null without starting any load.
                if (callback != null)
                {
                    final ImageView imageView = callback.getImageView();
                    if (imageView != null)
                    {
                        request.into(imageView);
                        // Returns whatever the view holds right after into. Picasso sets the image
                        // at once only on a memory-cache hit, so this may be the previous drawable
                        // or null.
                        rv = imageView.getDrawable();
                    }
                    else
                    {
                        // fetch only warms Picasso's caches. The bitmap is then read with the
                        // blocking request.get(), which Picasso refuses on the main thread, so it
                        // runs on a non-UI executor and the result is posted back.
                        request.fetch(new Callback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                ExecutorsController.INSTANCE.runOnNonUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            final Bitmap bitmap = request.get();
                                            if (bitmap == null)
                                            {
                                                // Turning null into an IOException routes it through
                                                // the same catch, so the callback gets onFailed.
                                                throw new IOException("fetch returned null");
                                            }

                                            ExecutorsController.INSTANCE.runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    callback.onBitmapLoaded(bitmap);
                                                }
                                            });
                                        }
                                        catch (IOException ioexc)
                                        {
                                            Logger.i(TAG, "onSuccess - exception during fetch", ioexc);
                                            // Calls the enclosing Callback's onError, which posts
                                            // onFailed to the UI thread.
                                            onError();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError()
                            {
                                ExecutorsController.INSTANCE.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        callback.onFailed();
                                    }
                                });
                            }
                        });

                    }
                }

                return rv;
            }
        };
    }

    /**
     * Has no size and no callback. In ASYNCHRONOUS mode a network load only fills the caches and
     * nobody is notified.
     */
    public Bitmap resolveBitmap(String url, FetchMode mode)
    {
        return resolveBitmapFromSource(url, mode, null, null);
    }

    /**
     * Checks memory only, keyed by the image's path. On a miss it returns null and loads on the
     * serial executor, and the callback receives the result. Loaded bitmaps still go to disk and
     * memory through submitLoad.
     */
    public Bitmap resolveGalleryBitmap(final ImageData imageData, final ImageSize imageSize, final BitmapCallback callback)
    {
        final String url = imageData.getPath();
        Bitmap bitmap = getFromMemory(url);
        if (bitmap == null)
        {
            final Callable<Bitmap> loader = new Callable<Bitmap>()
            {
                public Bitmap call()
                {
                    return BitmapUtils.loadBitmap(imageData, imageSize);
                }
            };
            submitLoad(loader, url, callback, true);
        }
        return bitmap;
    }

    public Bitmap resolveBitmapFromSource(final String url, final FetchMode mode, final ImageSize imageSize, final BitmapCallback callback)
    {
        final long start = System.nanoTime();
        String lastSource = null;
        Bitmap bitmap = null;
        // A null or empty URL returns null without counting a request or logging.
        if (!TextUtils.isEmpty(url))
        {
            try
            {
                requestCount.incrementAndGet();
                bitmap = getFromMemory(url);
                if (bitmap != null)
                {
                    memoryHitCount.incrementAndGet();
                    lastSource = "memoryCache";
                }
                else if (url.startsWith(ContentResolver.SCHEME_CONTENT))
                {
                    lastSource = "content";

                    final Uri uri = Uri.parse(url);
                    try
                    {
                        final ContentResolver resolver = mContext.getContentResolver();
                        if (resolver != null)
                        {
                            bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.e(TAG, "bitmap does not exist locally for uri: " + url);
                    }
                }
                else if (url.startsWith("apk"))
                {
                    lastSource = "apk";
                    bitmap = loadApkIcon(url, imageSize);
                }
                else
                {
                    // Any other URL, such as http, is looked up on disk before the network.
                    bitmap = readFromDisk(url);
                    if (bitmap != null)
                    {
                        diskHitCount.incrementAndGet();
                        lastSource = "diskCache";
                    }
                    else
                    {
                        lastSource = "network";

                        final Callable<Bitmap> loader = new Callable<Bitmap>()
                        {
                            public Bitmap call()
                            {
                                return downloadBitmap(url, imageSize);
                            }
                        };

                        // A null mode makes this switch throw a NullPointerException. The outer
                        // catch logs it and null is returned.
                        switch (mode)
                        {
                            case ASYNCHRONOUS:
                                submitLoad(loader, url, callback, false);
                                break;
                            case SYNCHRONOUS:
                                bitmap = loader.call();
                                if (bitmap != null)
                                {
                                    putOnDisk(url, bitmap);
                                }
                                break;
                            case FORBIDDEN:
                            default:
                                break;
                        }
                    }
                }
                // Applies to every source. For a memory hit this is a no-op, because putInMemory
                // keeps existing entries.
                if (bitmap != null)
                {
                    putInMemory(url, bitmap);
                }
            }
            catch (Exception e)
            {
                Logger.w(TAG, "Unexpected error", e);
            }
            finally
            {
                // Runs after both success and failure. requestCount is already at least 1 here, so
                // the ratios never divide by zero.
                Logger.d(
                        TAG,
                        String.format(
                                Locale.US,
                                "resolveBitmap. url=[%s] lastSource=%s success=%b memRatio=%.3f diskRatio=%.3f  ExecTime=%d ms",
                                url, lastSource, bitmap != null, (float) memoryHitCount.get() / requestCount.get(),
                                (float) diskHitCount.get() / requestCount.get(),
                                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)));
            }
        }
        return bitmap;
    }

    /**
     * The URL's authority names the package whose resources are read. The resource id comes from
     * the fragment parsed as a decimal integer, otherwise from looking up the last path segment as
     * a drawable name. Any exception, including a fragment that is not a number, is logged and
     * null is returned.
     */
    private Bitmap loadApkIcon(final String url, final ImageSize imageSize)
    {
        Bitmap bitmap = null;
        String apk = null;
        try
        {
            Uri uri = Uri.parse(url);
            apk = uri.getAuthority();
            Resources res = mContext.getPackageManager().getResourcesForApplication(apk);
            int res_id = -1;
            final String fragment = uri.getFragment();
            final List<String> segments = uri.getPathSegments();
            if (fragment != null)
            {
                String fIds = uri.getFragment();
                res_id = Integer.parseInt(fIds);
            }
            else if ((segments != null) && (segments.size() > 0))
            {
                String file = segments.get(segments.size() - 1);
                res_id = res.getIdentifier(file, "drawable", apk);
            }

            if(imageSize != null) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                if (imageSize instanceof ConfiguredSize) {
                    options.inPreferredConfig = ((ConfiguredSize) imageSize).getConfig();
                }
                // A width or height of -1 means no target size, so the resource is decoded at full
                // size, with only the preferred config applied.
                if(imageSize.width != -1 && imageSize.height != -1) {
                    // The bounds pass fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(res, res_id, options);
                    // Samples down only when both dimensions exceed the target. For example,
                    // 512×512 into 100×100 gives ratios 5.12, so inSampleSize is 5, which the
                    // decoder rounds down to 4 for a 128×128 result. A 512×80 source is not
                    // sampled.
                    if (options.outWidth > imageSize.width && options.outHeight > imageSize.height) {
                        final float xRatio = (float) options.outWidth / imageSize.width;
                        final float yRatio = (float) options.outHeight / imageSize.height;
                        options.inSampleSize = Math.min((int) yRatio, (int) xRatio);
                    }
                }
                // This must be reset, or the second decode would again return only bounds and a
                // null bitmap.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeResource(res, res_id, options);
            } else {
                bitmap = BitmapFactory.decodeResource(res, res_id);
            }
        } catch (Exception ex)
        {
            Logger.e(TAG, "Problem getting icon resource from APK: " + apk, ex);

        }
        return bitmap;
    }

    /**
     * Returns null whenever no bitmap is ready now, including when an ASYNCHRONOUS load was just
     * submitted.
     */
    public Drawable resolveDrawable(String url, FetchMode mode, ImageSize imageSize, final BitmapCallback callback)
    {
        return bitmapToDrawable(resolveBitmapFromSource(url, mode, imageSize, callback));
    }

    public Drawable bitmapToDrawable(final Bitmap bitmap) {
        return bitmap != null ? new BitmapDrawable(mContext.getResources(), bitmap) : null;
    }

    /**
     * Synchronized on the resolver. The callback is registered before the in-flight check, so a
     * request for a key already loading still has its callback drained by that load.
     * serialExecutor chooses between the two ExecutorsController executors.
     */
    private synchronized void submitLoad(final Callable<Bitmap> loader, final String key, final BitmapCallback callback, boolean serialExecutor)
    {
        if (callback != null)
        {
            pendingCallbacks.put(key, callback);
        }

        if (inFlightUrls.isAllowed(key))
        {
            inFlightUrls.add(key);
            (serialExecutor
                    ? ExecutorsController.INSTANCE.SERIAL_EXECUTOR
                    : ExecutorsController.INSTANCE.QUEUE_EXECUTOR).submit(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The loader runs outside the lock, so other requests are not blocked
                        // during download and decode.
                        final Bitmap loaded = loader.call();
                        if (loaded != null)
                        {
                            // putOnDisk also stores the bitmap in memory, so later resolve calls
                            // hit the memory cache.
                            putOnDisk(key, loaded);
                        }

                        final List<BitmapCallback> drained;
                        // Under the lock that submitLoad holds, so a request either finds the key
                        // still in flight and has its callback drained here, or starts a new load.
                        synchronized (BitmapResolver.this)
                        {
                            drained = pendingCallbacks.removeAll(key);
                            inFlightUrls.remove(key);
                        }
                        for (final BitmapCallback pending : drained)
                        {
                            // Each drained callback is posted to the main looper. If the load
                            // returned null, the callback gets onFailed instead of a bitmap.
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (loaded != null)
                                    {
                                        pending.onBitmapLoaded(loaded);
                                    }
                                    else
                                    {
                                        pending.onFailed();
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failed load clears its in-flight mark too, so a later request can
                        // start a new load.
                        synchronized (BitmapResolver.this)
                        {
                            // The callbacks for this key are not drained here. They stay in
                            // pendingCallbacks until a later load of the same key drains them.
                            inFlightUrls.remove(key);
                        }
                        throw new RuntimeException(ex);
                    }
                }
            });
        }
    }

    /**
     * Returns null when ConnectionStateListener disallows network use, or on any exception,
     * including a missing body. Without an ImageSize the stream is decoded directly; with one,
     * decoding goes through BitmapDecoder's cache-file path.
     */
    private Bitmap downloadBitmap(final String url, final ImageSize imageSize)
    {
        Logger.d(TAG, "retrieving image from URI: " + url);
        Bitmap bitmap = null;
        if (ConnectionStateListener.getInstance().isNetworkAllowed())
        {
            try
            {

                final okhttp3.Request request = new okhttp3.Request.Builder().get()
                        .url(url)
                        .build();

                final ResponseBody response = HttpClientFactory.getHttpClient().newCall(request)
                        .execute()
                        .body();

                if (imageSize==null)
                {
                    bitmap = BitmapDecoder.decodeStream(response.byteStream());
                }
                else
                {
                    bitmap = BitmapDecoder.decodeViaCacheFile(mContext, response.byteStream(), imageSize, url);
                }

                response.close();
            }
            catch (Exception ex)
            {
                Logger.w(TAG, ex);
            }
        }
        else
        {
            Logger.d(TAG, "Device in roaming mode.");
        }
        return bitmap;
    }

    /**
     * Picasso is built on the first call, which also installs it as Picasso's singleton.
     */
    @NonNull
    public Picasso getPicasso()
    {
        return picassoSupplier.get();
    }

    /**
     * Because the cache is shared, this also evicts bitmaps that Picasso cached.
     */
    public void clearMemoryCache()
    {
        memoryCache.evictAll();
    }
}
