/*
 * Looks for an image without the network: for album requests it tries MediaStore album art first,
 * then the file store. A hit is put in the memory cache and handed to the listener. A miss starts
 * an ImageDownloader, whose result goes to the separate download callback instead.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.ui.utils.ImageSize;

class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final ImageSearcher.Type type;
    private final String query;
    private final String cacheKey;
    private final ImageSearchManager.BitmapCallback listener;
    private final int id;
    private ImageDownloader.DownloadCallback callback;

    public ImageLoadTask(ImageSearcher.Type type, int id,
                         String cacheKey, String query,
                         ImageSearchManager.BitmapCallback listener, ImageDownloader.DownloadCallback callback) {
        this.type = type;
        this.query = query;
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.id = id;
        this.callback = callback;
    }

    @Override protected Bitmap doInBackground(Void... params) {
        Bitmap bmp = null;
        if(type == ImageSearcher.Type.Album) {
            // Only albums have MediaStore art, so artist requests go straight to the file store.
            bmp = loadAlbumArt(id);
        }
        if(bmp == null) {
            // The file key is built the same way as the cache key the searcher passes in, so files
            // saved after a download are found here.
            bmp = BitmapFileStore.loadBitmap(Application.getInstance(),ImageSearcher.buildKey(type,query));
        }
        return bmp;
    }

    @Override protected void onPostExecute(Bitmap bitmap) {
        if(bitmap != null) {
            BitmapCache.putBitmap(cacheKey, bitmap);
            listener.onComplete(bitmap);
        } else {
            // onPostExecute runs on the main thread, which is where starting the download task is
            // allowed.
            new ImageDownloader().download(type, query, new ImageSize(600, 600), callback);
        }
    }

    private Bitmap loadAlbumArt(int albumId) {
        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(Application.getInstance().getContentResolver(), albumArtUri);
        } catch (Exception exception) { }
        return bitmap;
    }
}
