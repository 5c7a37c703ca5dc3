package com.evririo.lockscreen.agent;

import android.content.Context;

/**
 * Stops the upgrade downloads.
 */
public class DownloadManagerBroadcastReceiver {

    /**
     * Stops {@link UpgradeService} with the downloads queued in it.
     */
    public static void cancelPendingDownloads(Context context) {
        context.stopService(UpgradeService.createIntent(context));
    }
}
