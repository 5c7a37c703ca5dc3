// Stand-in for the Yahoo Search SDK (not served): loads images for the result lists.
package com.yahoo.mobile.client.share.search.interfaces;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.concurrent.Future;

public interface IImageLoader {
    Drawable loadImage(Uri uri, IImageLoadListener listener);

    Future<Drawable> loadImageAsync(Uri uri, IImageLoadListener listener, int[] wh);

    void removeCacheEntryForUri(Uri uri);

    void clearCache();
}
