package com.evririo.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.evririo.lockscreen.utils.Logger;

/**
 * Runs while the lock screen is enabled: it keeps the screen receiver registered, which shows the
 * lock screen when the screen goes off, and holds the system keyguard off meanwhile.
 */
public class ManagerService extends Service {

    private static final String TAG = ManagerService.class.getSimpleName();

    private static volatile ManagerService instance;

    private final ScreenBroadCastReciever screenReceiver = new ScreenBroadCastReciever();
    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean shouldReenableKeyguard = true;

    public static boolean isRunning() {
        return instance != null;
    }

    public static ManagerService getInstance() {
        return instance;
    }

    /** Whether the system keyguard comes back when this service stops. */
    public void setShouldReenableKeyguard(boolean shouldReenableKeyguard) {
        this.shouldReenableKeyguard = shouldReenableKeyguard;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        ReceiverRegistry.getInstance().registerReceiver(this, filter, screenReceiver);

        final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock(TAG);
        keyguardLock.disableKeyguard();
        Logger.d(TAG, "onCreate() - screen receiver registered, keyguard disabled");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ReceiverRegistry.getInstance().unregisterReceiver(this, screenReceiver);
        if (shouldReenableKeyguard) {
            keyguardLock.reenableKeyguard();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
