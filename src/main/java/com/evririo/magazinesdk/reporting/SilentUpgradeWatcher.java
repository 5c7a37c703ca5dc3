package com.evririo.magazinesdk.reporting;

import android.content.Context;

import com.evririo.silentupgrade.agent.IUpgradeWatcher;

/**
 * Created only when the SilentUpgrade library is on the classpath; see the ReportingManager
 * constructor.
 */
final class SilentUpgradeWatcher implements IUpgradeWatcher {
    private Context context;

    SilentUpgradeWatcher(Context context) {
        this.context = context;
    }
}
