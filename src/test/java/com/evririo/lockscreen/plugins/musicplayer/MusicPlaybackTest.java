package com.evririo.lockscreen.plugins.musicplayer;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.FakeMediaStore;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.widgets.WidgetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    private static void press(Context context, String button) {
        context.sendBroadcast(new Intent("com.evririo.lockscreen.plugins.musicplayer.notification.action." + button)
                .setClass(context, MusicPlayerBroadcastReceiver.class));
    }

    @Test
    public void tracksPlayThroughTheServiceShowInTheNotificationAndWidgetAndTheButtonsDriveThem() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final FakeMediaStore store = FakeMediaStore.install();
        store.addTrack("Blue", "Ann", 1, "Sea", 10, "/sdcard/Music/blue.mp3");
        store.addTrack("Red", "Bob", 2, "Fire", 20, "/sdcard/Music/red.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");

        // the lock screen is showing
        final LockerActivity lockScreen = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final MusicPlayerService service = Robolectric.setupService(MusicPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayerService.class), service.onBind(new Intent()));
        final MusicPlayer player = MusicPlayer.getInstance();
        player.init(app);
        PluginsTestSupport.idleUntil(player::isInitialized);

        player.playTracks(MusicPlayerDao.getInstance().getAllSongs(), 0);
        PluginsTestSupport.idleUntil(() -> player.getPlayingState() == MusicPlayer.PlayingState.Playing);
        assertEquals("Blue", player.getCurrentTrack().getTitle());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100));
        // and the lock screen shows the music widget
        final Field widget = WidgetManager.class.getDeclaredField("mMediaPlayerWidget");
        widget.setAccessible(true);
        assertNotNull(widget.get(lockScreen.getDrawController().getWidgetManager()));

        press(app, "next");
        PluginsTestSupport.idleUntil(() -> "Red".equals(player.getCurrentTrack().getTitle())
                && player.getProgressSeconds() > 0);

        press(app, "pause");
        PluginsTestSupport.idleUntil(() -> player.getPlayingState() == MusicPlayer.PlayingState.Paused);
        press(app, "play");
        PluginsTestSupport.idleUntil(() -> player.getPlayingState() == MusicPlayer.PlayingState.Playing);
    }
}
