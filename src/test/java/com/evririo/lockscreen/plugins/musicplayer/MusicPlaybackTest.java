package com.evririo.lockscreen.plugins.musicplayer;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evririo.angrybirdsstart.R;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.FakeMediaStore;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.imagedownload.BitmapCache;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.NowPlayingView;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.widgets.MusicPlayerWidget;
import com.evririo.lockscreen.widgets.WidgetManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

    /**
     * Plays the media store's two tracks from the first, with the lock screen showing.
     */
    private static LockerActivity playOnTheLockScreen(Application app) throws Exception {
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
        return lockScreen;
    }

    @Test
    public void tracksPlayThroughTheServiceShowInTheNotificationAndWidgetAndTheButtonsDriveThem() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final LockerActivity lockScreen = playOnTheLockScreen(app);
        final MusicPlayer player = MusicPlayer.getInstance();
        assertEquals("Blue", player.getCurrentTrack().getTitle());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(100));
        // and the lock screen shows the music widget
        final Field widget = WidgetManager.class.getDeclaredField("mMediaPlayerWidget");
        widget.setAccessible(true);
        final MusicPlayerWidget musicWidget = (MusicPlayerWidget) widget.get(lockScreen.getDrawController().getWidgetManager());
        assertNotNull(musicWidget);

        press(app, "next");
        PluginsTestSupport.idleUntil(() -> "Red".equals(player.getCurrentTrack().getTitle())
                && player.getProgressSeconds() > 0);

        press(app, "pause");
        PluginsTestSupport.idleUntil(() -> player.getPlayingState() == MusicPlayer.PlayingState.Paused);
        press(app, "play");
        PluginsTestSupport.idleUntil(() -> player.getPlayingState() == MusicPlayer.PlayingState.Playing);

        // the lock screen's music widget has the same buttons
        tap(lockScreen.getDrawController(), musicWidget, R.id.btn_play);
        PluginsTestSupport.idleUntil(() -> player.getPlayingState() == MusicPlayer.PlayingState.Paused);
    }

    @Test
    public void theStopButtonTakesTheNotificationAwayForGoodWhenTheCoverComesLater() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final MusicPlayer player = MusicPlayer.getInstance();
        playOnTheLockScreen(app);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // the next track's cover is slow to load; the notification's stop button is pressed meanwhile
        final CountDownLatch slowCover = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                slowCover.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        press(app, "next");
        PluginsTestSupport.idleUntil(() -> "Red".equals(player.getCurrentTrack().getTitle())
                && player.getProgressSeconds() > 0);
        press(app, "stop");
        PluginsTestSupport.idleUntil(() -> shadowOf(notifications).getNotification(100) == null);
        slowCover.countDown();
        PluginsTestSupport.idleUntil(() -> BitmapCache.getBitmap("AlbumFirenotification") != null);
        assertNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void eachPlaylistsEntryOfTheNowPlayingMenuRemovesTheTrackFromThatPlaylist() throws Exception {
        final LockerActivity lockScreen = playOnTheLockScreen(RuntimeEnvironment.getApplication());
        final MusicPlayerDao dao = MusicPlayerDao.getInstance();
        final Track blue = MusicPlayer.getInstance().getCurrentTrack();
        final Playlist road = new Playlist(dao.getPlaylistIdByName("Road"), "Road");
        road.addTrack(blue);
        final Playlist trip = new Playlist(dao.getPlaylistIdByName("Trip"), "Trip");
        trip.addTrack(blue);

        // the player's first page (its pager builds it so on the lock screen) opens the track's playlist menu
        final NowPlayingView nowPlaying = new NowPlayingView(lockScreen);
        nowPlaying.findViewById(R.id.music_player_now_playing_options).performClick();
        PluginsTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            items.add(menu.getListView().getItemAtPosition(i).toString());
        }
        shadowOf(menu).clickOnItem(items.indexOf("Remove from Trip"));
        PluginsTestSupport.idleUntil(() -> !dao.containsSong(trip, blue));
        assertTrue(dao.containsSong(road, blue));
    }

    /**
     * Taps the middle of the widget's button on the lock screen.
     */
    private static void tap(DrawController screen, MusicPlayerWidget widget, int buttonId) throws Exception {
        final Field view = MusicPlayerWidget.class.getDeclaredField("mView");
        view.setAccessible(true);
        final View button = ((View) view.get(widget)).findViewById(buttonId);
        float x = widget.getX() + button.getWidth() / 2f;
        float y = widget.getY() + button.getHeight() / 2f;
        for (View v = button; v.getParent() instanceof View; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            final long now = SystemClock.uptimeMillis();
            final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            screen.onTouch(event);
            event.recycle();
        }
    }
}
