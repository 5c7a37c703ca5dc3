package com.evririo.lockscreen.plugins.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;

/**
 * The buttons of the media notification and the headset's media button.
 */
public class MusicPlayerBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_PREFIX = "com.evririo.lockscreen.plugins.musicplayer.notification.action.";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        final MusicPlayer player = MusicPlayer.getInstance();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                onMediaKey(player, event.getKeyCode());
            }
            return;
        }
        switch (action) {
            case ACTION_PREFIX + "play":
                player.playWithFocus();
                break;
            case ACTION_PREFIX + "pause":
                player.pause();
                break;
            case ACTION_PREFIX + "next":
                player.next();
                break;
            case ACTION_PREFIX + "prev":
                player.previous();
                break;
            case ACTION_PREFIX + "stop":
                player.releaseOnFocusLoss();
                break;
            case ACTION_PREFIX + "main":
                openPlugin(context);
                break;
            default:
                break;
        }
    }

    private static void onMediaKey(MusicPlayer player, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                player.togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.playWithFocus();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.previous();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the music plugin on the lock screen, starting the lock screen if it is not showing.
     */
    private static void openPlugin(Context context) {
        final ILockScreenPlugin plugin =
                PluginsController.getDefaultInstance().getPluginByKey("com.evririo.lockscreen.plugins.musicPlayer");
        final LockerActivity activity = LockerActivity.getCurrentActivity();
        if (activity != null && plugin != null) {
            activity.openPlugin(plugin.getPluginId(), 0, false);
        } else {
            final Intent intent = new Intent(context, LockerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
