/*
 * Handles WebView download requests. It first shows a download-started toast, then on Honeycomb
 * and later enqueues the file with the system DownloadManager; on older versions it opens the URL
 * in whichever app handles ACTION_VIEW. Any exception in either path is caught and only logged, so
 * a failed start leaves the user with just the toast.
 */
package com.evririo.lockscreen.plugins.webview;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.utils.Logger;

public class DownloadStarter implements DownloadListener {
    private static final String TAG = DownloadStarter.class.getCanonicalName();
    private Context mContext;

    public DownloadStarter(Context context) {
        mContext = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {
        Toast.makeText(mContext, R.string.download_started_toast_message, Toast.LENGTH_SHORT).show();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.allowScanningByMediaScanner();
                // The system notification stays visible while the download runs and remains after
                // it completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                dm.enqueue(request);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the stored context may not be an Activity, and
                // starting an activity from a non-Activity context needs this flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "onDownloadStart: " + e.getMessage());
        }
    }
}
