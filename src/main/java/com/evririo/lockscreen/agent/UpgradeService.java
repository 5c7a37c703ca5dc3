package com.evririo.lockscreen.agent;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.model.UpgradeData;
import com.google.gson.Gson;

/**
 * Downloads and installs, off the main thread, the upgrade that the server's setter offers.
 */
public class UpgradeService extends IntentService {
    private static final String TAG = UpgradeService.class.getSimpleName();
    private static final String EXTRA_UPGRADE_DATA = "upgrade_data";

    public UpgradeService() {
        super(TAG);
    }

    /**
     * Starts the service with no upgrade to download.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UpgradeService.class);
    }

    public static Intent createUpgradeIntent(Context context, UpgradeData upgradeData) {
        return createIntent(context).putExtra(EXTRA_UPGRADE_DATA, new Gson().toJson(upgradeData));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String json = intent == null ? null : intent.getStringExtra(EXTRA_UPGRADE_DATA);
        Logger.debug(TAG, "onHandleIntent: upgradeData=" + json);
        if (json != null) {
            new InternalDownloader(this).start(UpgradeData.fromJson(this, json));
        }
    }
}
