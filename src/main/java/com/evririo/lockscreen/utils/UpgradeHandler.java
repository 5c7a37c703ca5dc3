package com.evririo.lockscreen.utils;

import com.evririo.lockscreen.Application;

import java.io.File;

/**
 * Runs when the app starts as a new version.
 */
public class UpgradeHandler {
    private static final String TAG = UpgradeHandler.class.getSimpleName();
    private static final UpgradeHandler INSTANCE = new UpgradeHandler();

    public static UpgradeHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The upgrade is installed, so the APKs downloaded for it (agent.InternalDownloader) are deleted.
     */
    public void onUpgrade() {
        final File[] files = Application.getInstance().getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith("upgrade_") && file.getName().endsWith(".apk") && !file.delete()) {
                Logger.w(TAG, "onUpgrade: not deleted " + file);
            }
        }
    }
}
