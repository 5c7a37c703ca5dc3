/*
 * Runs at most one image lookup for one type and query, and hands its result to every registered
 * listener. It keeps the bitmap so that later requests are answered at once. The first request
 * starts an ImageLoadTask: a local hit arrives through the inline callback, and a downloaded image
 * arrives through SearchCallback, which also caches and saves it.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evririo.lockscreen.Application;

import java.util.ArrayList;
import java.util.List;

public class ImageSearcher {
    private final int id;
	private final Type type;
    private final String query;

    private List<ImageSearchManager.BitmapCallback> listeners;
    private Bitmap mBitmap;
    private Object lock = new Object();
    private boolean searching = false;

	ImageSearcher(Type type, int id, String searchString) {
        this.id = id;
		this.type = type;
		this.query = searchString;
        listeners = new ArrayList<ImageSearchManager.BitmapCallback>();
	}
	
	public void requestImage(ImageSearchManager.BitmapCallback callback) {
        if(mBitmap != null) {
            callback.onComplete(mBitmap);
            return;
        }

		synchronized (lock) {
            listeners.add(callback);
            // searching is never cleared, so each searcher starts at most one task even when that
            // task fails.
            if(!searching) {
                searching = true;
                ImageLoadTask task = new ImageLoadTask(type, id, buildKey(type, query), query, new ImageSearchManager.BitmapCallback() {
                    @Override public void onComplete(Bitmap image) {
                        mBitmap = image;
                        for(ImageSearchManager.BitmapCallback listener : listeners) {
                            listener.onComplete(image);
                        }
                    }
                }, new SearchCallback());
                task.execute();
            }
        }

	}

    public void removeListener(ImageSearchManager.BitmapCallback callback) {
        synchronized (lock) {
            listeners.remove(callback);
        }
    }

    public static String buildKey(Type type, String query) {
        // The key is the type name followed by the raw query, e.g. Album and "Abbey Road" give
        // "AlbumAbbey Road".
        return type.name() + query;
    }

    public class SearchCallback implements ImageDownloader.DownloadCallback {
        @Override public void onImageLoaded(String url, Bitmap image) {
            mBitmap = image;
            for(ImageSearchManager.BitmapCallback callback : listeners) {
                callback.onComplete(image);
            }
            BitmapCache.putBitmap(buildKey(type, query), image);
            // After the listeners are notified, the image goes into the memory cache. It is then
            // written to disk on AsyncTask's shared executor, which keeps the JPEG encoding off
            // the calling thread.
            AsyncTask.execute(new Runnable() {
                @Override public void run() {
                    BitmapFileStore.saveBitmap(buildKey(type,query),mBitmap,Application.getInstance());
                }
            });
        }

        @Override public void onFailed() {

        }
    }

	public enum Type {
		Artist,
		Album;
	}
}
