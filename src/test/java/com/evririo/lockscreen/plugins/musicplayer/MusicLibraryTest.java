package com.evririo.lockscreen.plugins.musicplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.FakeMediaStore;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Album;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.plugins.musicplayer.model.Playlist;
import com.evririo.lockscreen.plugins.musicplayer.model.Track;
import com.evririo.lockscreen.plugins.musicplayer.ui.MusicPagerView;
import com.evririo.lockscreen.plugins.musicplayer.ui.Refreshable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    private static List<String> titles(List<?> items) {
        final List<String> result = new ArrayList<>();
        for (Object item : items) {
            result.add(item instanceof Track ? ((Track) item).getTitle()
                    : item instanceof Album ? ((Album) item).getName() : ((Artist) item).getName());
        }
        return result;
    }

    @Test
    public void libraryListsTracksAlbumsAndArtistsWithoutFlacWhenItIsOff() throws Exception {
        final FakeMediaStore store = FakeMediaStore.install();
        store.addTrack("Red", "Bob", 2, "Fire", 20, "/sdcard/Music/red.mp3");
        store.addTrack("Blue", "Ann", 1, "Sea", 10, "/sdcard/Music/blue.mp3");
        store.addTrack("Green", "Cid", 3, "Wood", 30, "/sdcard/Music/green.flac");
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");
        Application.getInstance().getComponentProvider().musicPlayer.flacSupported.set(false);

        final MusicPlayerDao dao = MusicPlayerDao.getInstance();
        assertEquals(Arrays.asList("Blue", "Red"), titles(dao.getAllSongs()));
        assertEquals(Arrays.asList("Fire", "Sea"), titles(dao.getAllAlbums()));
        assertEquals(Arrays.asList("Ann", "Bob"), titles(dao.getAllArtists()));
    }

    @Test
    public void everyTabOfThePlayerLaysOut() throws Exception {
        final FakeMediaStore store = FakeMediaStore.install();
        // an artist and album of its own: the art lookups they start must not fill another test's cache
        store.addTrack("Grey", "Dee", 4, "Mist", 40, "/sdcard/Music/grey.mp3");
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");
        // the plugin builds its pager on the lock screen's activity, which shows it
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final MusicPagerView player = new MusicPagerView(screen, new Refreshable() {
            @Override
            public void refresh() {
            }
        });
        screen.setContentView(player);
        final ViewPager pager = findPager(player);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            player.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            player.layout(0, 0, 720, 1280);
        }
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
    }

    @Test
    public void theSearchIconShowsTheSearchOnTheLockScreenAndBackBringsThePager() throws Exception {
        FakeMediaStore.install().addTrack("Teal", "Eve", 5, "Lake", 50, "/sdcard/Music/teal.mp3");
        final MusicPlayerPlugin plugin = (MusicPlayerPlugin) PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");
        final LockerActivity lockScreen = Robolectric.buildActivity(LockerActivity.class).setup().get();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // the slider opens the player
        PluginsTestSupport.idleUntil(() -> lockScreen.getDrawController().getSliderPanel()
                .findChildByPluginId(plugin.getPluginId()) != null);
        lockScreen.openPluginById(plugin.getPluginId());
        frames(lockScreen, canvas);
        final View pager = findPager(lockScreen.getWindow().getDecorView());
        assertNotNull("the player is on screen", pager);

        lockScreen.findViewById(R.id.music_player_search_icon).performClick();
        frames(lockScreen, canvas);
        assertNull("the pager left the screen", findPager(lockScreen.getWindow().getDecorView()));
        assertNotNull("the search is on screen", findQuery(lockScreen.getWindow().getDecorView()));

        assertTrue(plugin.handleBackButton());
        frames(lockScreen, canvas);
        assertSame(pager, findPager(lockScreen.getWindow().getDecorView()));
        assertNull(findQuery(lockScreen.getWindow().getDecorView()));
        // the search is closed: back goes on to the player's pages
        assertFalse(plugin.handleBackButton());
    }

    private static void frames(LockerActivity lockScreen, Canvas canvas) {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            lockScreen.getDrawController().draw(canvas);
        }
    }

    private static EditText findQuery(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final EditText found = findQuery(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void playlistsAreCreatedFilledReorderedRenamedAndDeleted() throws Exception {
        final FakeMediaStore store = FakeMediaStore.install();
        store.addTrack("Blue", "Ann", 1, "Sea", 10, "/sdcard/Music/blue.mp3");
        store.addTrack("Red", "Bob", 2, "Fire", 20, "/sdcard/Music/red.mp3");
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");
        final MusicPlayerDao dao = MusicPlayerDao.getInstance();
        final List<Track> songs = dao.getAllSongs();

        final Playlist playlist = new Playlist(dao.getPlaylistIdByName("Road"), "Road");
        playlist.addTrack(songs.get(0));
        playlist.addTrack(songs.get(1));
        assertTrue(dao.containsSong(playlist, songs.get(1)));
        dao.insertSongAtPosition(playlist, songs.get(1), 0);
        dao.insertSongAtPosition(playlist, songs.get(0), 1);
        assertEquals(2, dao.getPlaylistSongs(playlist).size());

        dao.removeSongFromPlaylist(songs.get(1), playlist);
        assertFalse(dao.containsSong(playlist, songs.get(1)));

        dao.renamePlaylist(playlist, "Trip");
        assertEquals("Trip", dao.getAllPlaylists().get(0).getName());
        dao.deletePlaylist(playlist);
        assertTrue(dao.getAllPlaylists().isEmpty());

        // a play is recorded for the most played list
        dao.markTrackPlayed(songs.get(1));
        assertEquals(Arrays.asList("Red"), titles(dao.getPlayQueueSongs()));
    }

    @Test
    public void aPlaylistNamedLikeTheDefaultStillLetsTheNextDefaultNameBeCounted() throws Exception {
        FakeMediaStore.install();
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");
        final MusicPlayerDao dao = MusicPlayerDao.getInstance();
        dao.getPlaylistIdByName("My playlist for the road");
        assertEquals(0, dao.getPlaylistCount());
    }

    @Test
    public void theEditorKeepsTheSavedTracksItLeavesSelected() throws Exception {
        final FakeMediaStore store = FakeMediaStore.install();
        store.addTrack("Blue", "Ann", 1, "Sea", 10, "/sdcard/Music/blue.mp3");
        store.addTrack("Red", "Bob", 2, "Fire", 20, "/sdcard/Music/red.mp3");
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");
        final MusicPlayerDao dao = MusicPlayerDao.getInstance();
        final List<Track> songs = dao.getAllSongs();
        final Playlist road = new Playlist(dao.getPlaylistIdByName("Road"), "Road");

        // the editor saves the ids it shows as selected
        dao.setPlaylistSongs(Arrays.asList((long) songs.get(0).getId()), road);
        dao.setPlaylistSongs(Arrays.asList((long) songs.get(0).getId(), (long) songs.get(1).getId()), road);
        assertEquals(Arrays.asList("Blue", "Red"), titles(dao.getPlaylistSongs(road)));
    }
}
