/*
 * Hands every WebView download to the system DownloadManager. The file is saved into the public
 * Downloads directory under a name guessed from the URL, content disposition and MIME type, with a
 * notification shown while the download runs and after it completes.
 */
package com.evririo.magazinesdk.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

final class DownloadHandler implements DownloadListener {

    private Context context;

    public DownloadHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDisposition, mimetype));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Enqueue only schedules the transfer and the system service performs it, so nothing here
        // waits for the download or reports its failure.
        dm.enqueue(request);
    }
}
