package com.evririo.silentupgrade.agent;

import android.content.Context;

import com.evririo.lockscreen.agent.UpgradeService;
import com.evririo.start.server.recommender.model.UpgradeData;

/**
 * Starts a silent upgrade: the app's upgrade service downloads and installs it.
 */
public class UpgradeHelper {

    private final Context context;

    public UpgradeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The watcher has no calls, so there is nothing to tell it.
     */
    public UpgradeHelper registerListener(IUpgradeWatcher watcher) {
        return this;
    }

    public void tryUpgrade(UpgradeData data) {
        context.startService(UpgradeService.createUpgradeIntent(context, data));
    }
}
