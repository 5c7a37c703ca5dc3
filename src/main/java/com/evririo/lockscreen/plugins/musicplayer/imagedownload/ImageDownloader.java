/*
 * Runs image URL resolution and the bitmap fetch on an AsyncTask background thread, then reports
 * either the bitmap or a failure to the callback on the main thread.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evririo.lockscreen.ui.utils.ImageSize;

public class ImageDownloader {

    /**
     * Must be called on the main thread, as AsyncTask.execute requires, and each call starts its
     * own task.
     */
    public void download(ImageSearcher.Type type, String query, ImageSize size, DownloadCallback callback) {
        DownloadTask downloadTask = new DownloadTask(type, query, size, callback);
        downloadTask.execute();
    }

    private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private final DownloadCallback callback;
        private final ImageSize size;
        private final ImageSearcher.Type type;
        private final String query;

        public DownloadTask(ImageSearcher.Type type, String query, ImageSize size, DownloadCallback callback) {
            this.type = type;
            this.query = query;
            this.size = size;
            this.callback = callback;
        }

        @Override protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            String url = resolveImageUrl();
            // Skips the network fetch when no URL was resolved.
            if(url != null) {
                bitmap = NetworkFetcher.fetchBitmap(url);
            }
            return bitmap;
        }

        @Override protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap here covers both an unresolved URL and a failed fetch. On success the
            // URL argument is always an empty string.
            if(bitmap != null) {
                callback.onImageLoaded("",bitmap);
            } else {
                callback.onFailed();
            }
        }

        private String resolveImageUrl() {
            // A fresh source is created for each task, so tasks share no state through it.
            DiscogsImageSource discogsImageSource = new DiscogsImageSource();
            return discogsImageSource.resolveImageUrl(query, type);
        }
    }

    public interface DownloadCallback {
        public void onImageLoaded(String url, Bitmap bitmap);
        public void onFailed();
    }
}
