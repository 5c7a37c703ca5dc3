package com.evririo.lockscreen.plugins.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.FakeMediaStore;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.plugins.musicplayer.ui.ArtistSwitcher;
import com.evririo.lockscreen.utils.Settings2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoverArtTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        ShadowBitmapFactory.reset();
        PluginsTestSupport.resetAll();
    }

    @Test
    public void artistImageComesFromTheArtServer() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // a missing cache file decodes to nothing, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        FakeMediaStore.install().addTrack("Blue", "Ann", 1, "Sea", 10, "/sdcard/Music/blue.mp3");
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");
        server.start();
        Settings2.Preferences.newStringPreferenceFromRes(context, R.string.music_player_art_server_url_key,
                R.string.music_player_art_server_url).set(server.url("/database/").toString());
        final Buffer png = new Buffer().readFrom(context.getResources().openRawResource(R.drawable.stickers_frogs_01));
        server.enqueue(new MockResponse().setBody("{\"results\":[{\"resource_url\":\"" + server.url("/releases/1") + "\"}]}"));
        server.enqueue(new MockResponse().setBody("{\"images\":[{\"resource_url\":\"" + server.url("/sea.png") + "\"}]}"));
        server.enqueue(new MockResponse().setBody(png));

        final Artist artist = MusicPlayerDao.getInstance().getAllArtists().get(0);
        final AtomicReference<Bitmap> cover = new AtomicReference<>();
        artist.loadImage(cover::set);
        PluginsTestSupport.idleUntil(() -> cover.get() != null);

        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/database/search?q=Ann&type=artist"));
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/releases/1?key="));
        assertEquals("/sea.png", server.takeRequest(10, TimeUnit.SECONDS).getPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void artistImageSavedEarlierShowsInThePlayer() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        FakeMediaStore.install().addTrack("Sand", "Eve", 5, "Dune", 50, "/sdcard/Music/sand.mp3");
        // the image an earlier download saved under the artist's key
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png",
                new File(context.getDir("MusicPlayer", Context.MODE_PRIVATE), "ArtistEve"));
        final ILockScreenPlugin plugin = PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.musicPlayer");
        final LockerActivity lockScreen = Robolectric.buildActivity(LockerActivity.class).setup().get();
        PluginsTestSupport.idleUntil(() -> lockScreen.getDrawController().getSliderPanel()
                .findChildByPluginId(plugin.getPluginId()) != null);

        // the player's notification opens it on the lock screen; the user goes to its artists tab
        context.sendBroadcast(new Intent("com.evririo.lockscreen.plugins.musicplayer.notification.action.main")
                .setClass(context, MusicPlayerBroadcastReceiver.class));
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        PluginsTestSupport.idleUntil(() -> {
            lockScreen.getDrawController().draw(canvas);
            return lockScreen.findViewById(R.id.pager) != null;
        });
        final ViewPager pager = lockScreen.findViewById(R.id.pager);
        pager.setCurrentItem(3, false); // Now Playing, tracks, albums, artists
        PluginsTestSupport.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof ArtistSwitcher) {
                    final ImageView image = pager.getChildAt(i).findViewById(R.id.music_player_cell_image);
                    return image != null && image.getDrawable() instanceof BitmapDrawable
                            && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 7;
                }
            }
            return false;
        });
    }
}
