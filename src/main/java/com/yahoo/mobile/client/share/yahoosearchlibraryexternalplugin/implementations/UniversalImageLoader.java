/*
 * Adapts Universal Image Loader to IImageLoader. One process-wide instance configures a shared
 * SingletonImageLoader once, with memory and disk caching, and keeps it for the life of the
 * process. loadImageAsync points the loader at a target with no view and passes an ImageLoadFuture
 * that is both the loading listener and the returned Future. On completion the future turns the
 * bitmap into a BitmapDrawable and notifies the caller. loadImage uses the same path and returns a
 * drawable only if the load has already finished. Cache removal, clearing and the low-memory
 * callback all act on the same shared loader.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoadListener;
import com.yahoo.mobile.client.share.search.interfaces.IImageLoader;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UniversalImageLoader implements IImageLoader {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * object.
     */
    private volatile static UniversalImageLoader instance = null;

    private ImageLoader imageLoader = null;
    private Context appContext = null;

    public static UniversalImageLoader getInstance(Context appContext) {
        if (null == instance) {
            synchronized(UniversalImageLoader.class) {
                if (null == instance) {
                    instance = new UniversalImageLoader(appContext);
                }
            }
        }

        return instance;
    }

    private UniversalImageLoader(Context appContext) {
        super();

        // Keeps only the application context, since the singleton outlives any activity that first
        // asked for it.
        this.appContext = appContext.getApplicationContext();

        // These become the defaults for every displayImage call here, since none passes its own
        // options.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        // The value passed to diskCacheSize is 50 * 1024 * 1024 = 52,428,800.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(this.appContext, false)))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .build();

        // The constructor runs once per process, so through this path init is called once on the
        // shared loader.
        imageLoader = SingletonImageLoader.getInstance();
        imageLoader.init(config);

        // Registered on the application context, so the callback lasts for the process. On low
        // memory it calls clearMemoryCache, the same first step as clearCache.
        this.appContext.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                imageLoader.clearMemoryCache();
            }
        });
    }

    /**
     * Its state is filled in by the loader's callbacks. onLoadingCancelled sets cancelled, and
     * onLoadingComplete stores the drawable. isDone turns true only after a completed load, and
     * get returns the current drawable, which is null before completion.
     */
    private static final class ImageLoadFuture implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener, Future {
        private Context context;
        private com.nostra13.universalimageloader.core.imageaware.NonViewAware loadInfo;
        private ImageLoader loader;
        private IImageLoadListener listener;
        private BitmapDrawable drawable;
        private boolean cancelled = false;

        public ImageLoadFuture(Context appContext, com.nostra13.universalimageloader.core.imageaware.NonViewAware loadInfo, ImageLoader loader, IImageLoadListener listener) {
            super();
            this.context = appContext;
            this.loadInfo = loadInfo;
            this.loader = loader;
            this.listener = listener;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            this.cancelled = true;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Building it with the app's Resources gives the drawable the display's density; then
            // the caller is told twice, first through the overload that takes the URI.
            this.drawable = new BitmapDrawable(context.getResources(), loadedImage);
            listener.onImageReady(drawable, Uri.parse(imageUri));
            listener.onImageReady(drawable);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public boolean cancel(boolean mayInterruptThread) {
            // Cancellation goes through the library by target; the cancelled flag changes only if
            // the library then calls onLoadingCancelled.
            loader.cancelDisplayTask(loadInfo);
            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            // A failed load never stores a drawable, so isDone stays false after a failure.
            return drawable != null;
        }

        @Override
        public Object get() throws InterruptedException, ExecutionException {
            return this.drawable;
        }

        @Override
        public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return this.drawable;
        }
    }

    @Override
    public Drawable loadImage(Uri uri, IImageLoadListener listener) {
        Drawable resultDrawable = null;
        // The drawable is returned only if displayImage reported completion before returning;
        // otherwise the result is null and arrives only through the listener.
        Future<Drawable> future = loadImageAsync(uri, listener, null);

        if (future != null && future.isDone() && !future.isCancelled()) {
            try {
                resultDrawable = future.get();
            } catch (InterruptedException|ExecutionException e) {
            }
        }

        return resultDrawable;
    }

    @Override
    public Future<Drawable> loadImageAsync(Uri uri, IImageLoadListener listener, int[] wh) {
        com.nostra13.universalimageloader.core.assist.ImageSize scaleSize = null;

        // wh is read as {width, height}; with null the target size is 0 by 0.
        if(wh != null) {
            scaleSize = new com.nostra13.universalimageloader.core.assist.ImageSize(wh[0], wh[1]);
        } else {
            scaleSize = new com.nostra13.universalimageloader.core.assist.ImageSize(0,0);
        }

        // The URI string serves as both the load URI and the cache key, and the load is bound to
        // no view.
        com.nostra13.universalimageloader.core.imageaware.NonViewAware ili = new com.nostra13.universalimageloader.core.imageaware.NonViewAware(uri.toString(), scaleSize, ViewScaleType.FIT_INSIDE);

        ImageLoadFuture future = new ImageLoadFuture(
                appContext, ili, imageLoader, listener);

        // The future is passed as the listener, so the loader's callbacks fill in the object the
        // caller holds.
        imageLoader.displayImage(uri.toString(), ili, future);

        return future;
    }

    @Override
    public void removeCacheEntryForUri(Uri source) {
        // The memory cache keys uri.toString() with each loaded size; the disk cache keys it alone.
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(source.toString(), imageLoader.getMemoryCache());
        imageLoader.getDiskCache().remove(source.toString());
    }

    @Override
    public void clearCache() {
        // Memory first, then disk; the low-memory callback performs only the first step.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * getInstance here is a static method, so it hides ImageLoader's own and keeps a separate
     * instance in its own field.
     */
    public static class SingletonImageLoader extends ImageLoader {
        private volatile static SingletonImageLoader instance;

        public static SingletonImageLoader getInstance() {
            if (instance == null) {
                synchronized (ImageLoader.class) {
                    if (instance == null) {
                        instance = new SingletonImageLoader();
                    }
                }
            }
            return instance;
        }
    }
}
