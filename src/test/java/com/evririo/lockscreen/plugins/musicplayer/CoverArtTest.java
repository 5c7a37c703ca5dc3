package com.evririo.lockscreen.plugins.musicplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.FakeMediaStore;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.musicplayer.dao.MusicPlayerDao;
import com.evririo.lockscreen.plugins.musicplayer.model.Artist;
import com.evririo.lockscreen.utils.Settings2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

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
}
