package com.evririo.lockscreen.agent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.UpgradeData;

import java.io.File;

/**
 * Downloads the APK of an upgrade that the server offers and hands it to the package installer.
 */
abstract class AbstractDownloader {
    private static final String TAG = AbstractDownloader.class.getSimpleName();
    private static final String PREFERENCES_NAME = "upgrade_downloader";

    protected final Context mContext;
    protected UpgradeData mDownloadData;
    protected String mFileName;

    AbstractDownloader(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Resumes a pending download of this downloader, or else downloads the given upgrade; then saves where it stands.
     */
    public final void start(UpgradeData upgradeData) {
        mDownloadData = upgradeData;
        mFileName = "upgrade_" + upgradeData.getAvailableVersion() + ".apk";
        final SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        restoreState(preferences);
        Logger.debugFormat(TAG, "start: downloader=%s data=%s", getName(), upgradeData);
        if (resolveStatus() == DownloadStatus.DOWNLOAD_PENDING) {
            resume();
        } else {
            download();
        }
        final SharedPreferences.Editor editor = preferences.edit();
        saveProgress(editor);
        saveStatus(editor);
        editor.apply();
    }

    /**
     * Opens the package installer on the downloaded APK, which the app's FileProvider lets it read.
     */
    protected void onDownloadComplete() {
        Logger.debug(TAG, "onDownloadComplete: " + getFilePath());
        final Uri apk = FileProvider.getUriForFile(mContext, "com.evririo.angrybirdsstart.provider", new File(getFilePath()));
        final Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(install);
    }

    protected void onDownloadFailed(String reason) {
        Logger.warn(TAG, "onDownloadFailed: downloader=" + getName() + " reason=" + reason);
    }

    protected abstract DownloadStatus resolveStatus();

    protected abstract void download();

    protected abstract void resume();

    protected abstract void restoreState(SharedPreferences preferences);

    protected abstract void saveProgress(SharedPreferences.Editor editor);

    protected abstract void saveStatus(SharedPreferences.Editor editor);

    protected abstract String getFilePath();

    public abstract String getName();
}
