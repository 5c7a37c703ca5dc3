/*
 * Base of listable library items. Subclasses supply the image type, image id and search text, from
 * which loadImage and cancelImageLoad build the same request key for the shared
 * ImageSearchManager.
 */
package com.evririo.lockscreen.plugins.musicplayer.model;

import com.evririo.lockscreen.plugins.musicplayer.adapter.CellAdapter;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearchManager;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.ImageSearcher;

public abstract class MediaItem {

    public void loadImage(ImageSearchManager.BitmapCallback callback) {
        ImageSearcher.Type imageType = getImageType();
        int imageId = getImageId();
        String query = getSearchText();
        ImageSearchManager.getInstance()
                .requestImage(imageType, imageId, query, CellAdapter.getDefaultImageSize(), callback);
    }

    public void cancelImageLoad(ImageSearchManager.BitmapCallback callback) {
        ImageSearcher.Type imageType = getImageType();
        // Must give the same type and search text as loadImage, so that the cancel reaches the
        // searcher holding the callback.
        String query = getSearchText();
        // A null callback is ignored.
        if(callback != null) {
            ImageSearchManager.getInstance().cancel(imageType, query, callback);
        }
    }

    public abstract String getTitle();

    protected abstract String getSearchText();

    protected abstract int getImageId();

    protected abstract ImageSearcher.Type getImageType();

    public abstract int getIconRes();

    public abstract String getDurationText();
}
