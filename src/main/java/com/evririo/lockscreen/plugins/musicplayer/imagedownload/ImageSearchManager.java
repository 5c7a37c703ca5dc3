/*
 * Entry point for image requests. It answers from the memory cache when it can, and otherwise
 * routes the request to one ImageSearcher per key, so concurrent requests for the same item share
 * a single search. Searchers stay in the table once created, and cancel only detaches a listener
 * from one.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evririo.lockscreen.ui.utils.ImageSize;

import java.util.Hashtable;

public class ImageSearchManager {
	public interface BitmapCallback {
		public void onComplete(Bitmap bitmap);
	}
	private Hashtable<String, ImageSearcher> searchers;
	private static ImageSearchManager instance;
	private Object lock = new Object();

	/**
	 * Created on the first call and kept for the life of the process.
	 */
	public static ImageSearchManager getInstance() {
		if(instance == null) {
			instance = new ImageSearchManager();
		}
		return instance;
	}
	
	private ImageSearchManager() {
		searchers = new Hashtable<String, ImageSearcher>();
	}
	
	public void requestImage(ImageSearcher.Type type, int id, String query, ImageSize size, BitmapCallback bitmapCallback) {
		// A null or "<unknown>" query, compared ignoring case, is answered at once with a null
		// bitmap.
		if(query == null || query.equalsIgnoreCase("<unknown>")) {
			bitmapCallback.onComplete(null);
			return;
		}

        loadFromCache(type, id, query, size, bitmapCallback);
	}

    private void loadFromCache(final ImageSearcher.Type type,
                               final int id, String query,
                               final ImageSize size,
                               final BitmapCallback bitmapCallback) {
        String cacheKey = ImageSearcher.buildKey(type, query);
        Bitmap cachedImage = BitmapCache.getBitmap(cacheKey);
        // A cache hit calls back synchronously on the caller's thread.
        if(cachedImage != null) {
            bitmapCallback.onComplete(cachedImage);
        } else {
            startSearch(type, id, cacheKey, query, bitmapCallback);
        }
    }

	private void startSearch(ImageSearcher.Type type, int id, String key, String query, BitmapCallback bitmapCallback) {
		// An empty query returns without ever calling the callback.
		if(TextUtils.isEmpty(query)) {
			return;
		}

		ImageSearcher existing;
		synchronized (lock) {
			existing = searchers.get(key);
		}
		if(existing == null) {
            // Looks again under the lock so that two callers that both missed above cannot each
            // create a searcher for one key. requestImage itself runs outside the lock.
            synchronized (lock) {
                existing = searchers.get(key);
                if(existing != null) {
                    existing.requestImage(bitmapCallback);
                    return;
                }
                existing = new ImageSearcher(type, id, query);
                searchers.put(key, existing);
            }
			existing.requestImage(bitmapCallback);
		} else {
			existing.requestImage(bitmapCallback);
		}
	}

    public void cancel(ImageSearcher.Type type, String query, BitmapCallback callback) {
        String key = ImageSearcher.buildKey(type, query);
        ImageSearcher existing;
        synchronized (lock) {
            existing = searchers.get(key);
            if(existing != null) {
                existing.removeListener(callback);
            }
        }

    }
}
