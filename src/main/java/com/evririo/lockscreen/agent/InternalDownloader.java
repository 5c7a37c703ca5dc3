/*
 * Downloads a file over a plain URLConnection into the app's cache directory in one pass, with no
 * resume and no saved progress. download reads the URL from mDownloadData, copies the stream to
 * getFilePath, sets the file's mode, and then reports through the base class's onDownloadComplete
 * or onDownloadFailed. resolveStatus always reports the download as already completed, and the
 * state-saving hooks do nothing.
 */
package com.evririo.lockscreen.agent;

import android.content.Context;
import android.content.SharedPreferences;

import com.evririo.lockscreen.statistics.GA;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.assertions.Assertions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

final class InternalDownloader extends AbstractDownloader {
    private static final String TAG = InternalDownloader.class.getSimpleName();

    public InternalDownloader(Context context) {
        super(context);
    }

    @Override
    protected DownloadStatus resolveStatus() {
        // Returns a fixed status without looking at the file; restoreState stores nothing, so
        // there is no saved state to consult.
        return DownloadStatus.DOWNLOAD_ALREADY_COMPLETED;
    }

    @Override
    protected void download() {
        int count;
        try {
            final URL url = new URL(mDownloadData.getUrl());
            URLConnection connection = url.openConnection();
            // Both timeouts are 10,000 ms, so a stalled connect or read throws and ends in the
            // catch block as a failed download.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();

            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream(), 1024 * 100);
            final File file = new File(getFilePath());
            OutputStream output = new FileOutputStream(file);

            // Copies in 4 KB chunks. read returns -1 only at end of stream and may fill less than
            // the buffer, so only count bytes are written on each pass.
            byte data[] = new byte[1024*4];
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();

            // Sets mode 644 (owner read/write, everyone else read) on the cached file and waits
            // for chmod to exit before completion is reported.
            Runtime.getRuntime().exec("chmod 644 " + file.getAbsolutePath()).waitFor();
            onDownloadComplete();

        } catch (Exception e) {
            Logger.w(TAG, e);
            onDownloadFailed(GA.getTrimmedExceptionMessage(e));
        }
    }

    @Override
    protected final void resume() {
        // Always trips the assertion, because this downloader keeps no progress to resume from.
        Assertions.assertCondition(false, "manual download doesn't support resume!");
    }

    @Override
    protected final void restoreState(SharedPreferences preferences) { }

    @Override
    protected final void saveProgress(SharedPreferences.Editor editor) { }

    @Override
    protected final void saveStatus(SharedPreferences.Editor editor) { }

    @Override
    protected final String getFilePath() {
        final File cacheDir = mContext.getCacheDir();
        // The path is the cache directory, a separator, then mFileName, so each name maps to one
        // fixed file that a new download overwrites.
        return cacheDir + File.separator + mFileName;
    }

    @Override
    public String getName() {
        return "Internal";
    }
}
