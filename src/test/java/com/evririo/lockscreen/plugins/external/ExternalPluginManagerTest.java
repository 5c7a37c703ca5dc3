package com.evririo.lockscreen.plugins.external;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evririo.angrybirdsstart.R;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.ILockScreenPlugin;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.controller.PluginsController;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;
import com.evririo.lockscreen.utils.BitmapResolver;
import com.evririo.start.server.recommender.model.ExternalPluginSetter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalPluginManagerTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        PluginsTestSupport.resetAll();
    }

    @Test
    public void setterOfAnAbsentPackageShowsAPlaceholderPlugin() throws Exception {
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        final ExternalPluginSetter setter = new ExternalPluginSetter();
        setter.setName("weather-setter");
        setter.setTitle("Weather");
        setter.setPackageName("com.example.weather");
        setter.setContentTitle("Sunny");
        setter.setContentText("Install the weather app");
        setter.setIconUrl("http://127.0.0.1:1/icon.png");
        setter.setImageUrl("http://127.0.0.1:1/image.png");
        setter.setActionUrl("http://127.0.0.1:1/install");
        setter.setEnable(true);

        Application.getInstance().getComponent(ExternalPluginManager.class).addSetter(setter);

        final ILockScreenPlugin plugin =
                PluginsController.getDefaultInstance().getPluginByKey("com.example.weather/dummy");
        assertTrue(plugin instanceof GenericExternalPlugin);
        assertTrue(plugin.isEnabled());
    }

    @Test
    public void discoveredPluginServiceRegistersOverItsMessenger() throws Exception {
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        final Application app = Application.getInstance();
        final ComponentName service = new ComponentName("com.example.weather", "com.example.weather.PluginService");
        PluginsTestSupport.installWeatherPluginService(service);

        app.getComponent(ExternalPluginManager.class).discoverPlugins();
        PluginsTestSupport.idleUntil(
                () -> PluginsController.getDefaultInstance().getPluginByKey(service.flattenToString()) != null);
        assertEquals("Weather", PluginsController.getDefaultInstance().getPluginByKey(service.flattenToString()).getName());
    }

    /**
     * A plugin service registers with the second card template and sends these cards; the list
     * adapter the plugin builds for them.
     */
    private static PluginContentAdapter template2Cards(Bundle... cards) throws Exception {
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.coupon");
        final ComponentName service = new ComponentName("com.example.cards", "com.example.cards.PluginService");
        final Bundle settings = new Bundle();
        settings.putString("title1", "Cards");
        settings.putString("itemText", "Today");
        settings.putParcelable("starterIcon1", null);
        settings.putParcelable("settingIcon", null);
        settings.putInt("contentTemplate", 1);
        settings.putParcelable("componentName", service);
        Application.getInstance().getComponent(ExternalPluginManager.class).onPluginRegistered(settings);
        final GenericExternalPlugin plugin = (GenericExternalPlugin)
                PluginsController.getDefaultInstance().getPluginByKey(service.flattenToString());
        plugin.contentReceived(cards);
        return (PluginContentAdapter) ((ListChild) plugin.getChild(0, null)).getAdapter();
    }

    private static Bundle card(String title, Bitmap actionImage, Uri link, Uri... images) {
        final Bundle card = new Bundle();
        card.putString("title1", title);
        card.putParcelable("backgroundImage", actionImage);
        card.putParcelable("onClickLink", link);
        card.putParcelableArray("imageUrlArray", images);
        return card;
    }

    /**
     * Serves a PNG for every request, once release is counted down.
     */
    private void serveImages(final CountDownLatch release) throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                release.await(30, TimeUnit.SECONDS);
                return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
            }
        });
    }

    /**
     * Asks the app's Picasso for the image, lets the server answer and waits until the image is
     * delivered: a load of the same image already under way is told in the same delivery.
     */
    private static void awaitImage(Uri image, CountDownLatch release) throws Exception {
        final Bitmap[] delivered = new Bitmap[1];
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                delivered[0] = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        BitmapResolver.getInstance().getPicasso().load(image.toString()).into(target);
        release.countDown();
        PluginsTestSupport.idleUntil(() -> delivered[0] != null);
    }

    @Test
    public void aRecycledCardDropsTheStripImagesOfItsPreviousCard() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        serveImages(release);
        final Uri stripImage = Uri.parse(server.url("/first-strip.png").toString());
        // the lock screen holds the surface the cards draw on
        Robolectric.buildActivity(LockerActivity.class).setup();
        final PluginContentAdapter cards = template2Cards(
                card("First", null, null, Uri.parse(server.url("/first.png").toString()), stripImage),
                card("Second", null, null));

        // the list scrolls: the first card's row is reused for the second while its images load
        final View row = cards.getView(0, null, null);
        cards.getView(1, row, null);
        awaitImage(stripImage, release);

        assertEquals(0, ((LinearLayout) row.findViewById(R.id.xptemplate_2_strip)).getChildCount());
    }

    @Test
    public void aCardStillGetsItsStripImageWhenMemoryIsCollectedWhileItLoads() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        serveImages(release);
        final Uri stripImage = Uri.parse(server.url("/first-strip.png").toString());
        Robolectric.buildActivity(LockerActivity.class).setup();
        final PluginContentAdapter cards = template2Cards(
                card("First", null, null, Uri.parse(server.url("/first.png").toString()), stripImage));

        final View row = cards.getView(0, null, null);
        System.gc();
        awaitImage(stripImage, release);

        assertEquals(1, ((LinearLayout) row.findViewById(R.id.xptemplate_2_strip)).getChildCount());
    }

    @Test
    public void aRecycledCardWithoutImagesShowsNoneOfItsPreviousCard() throws Exception {
        final CountDownLatch release = new CountDownLatch(0);
        serveImages(release);
        final Uri[] images = {Uri.parse(server.url("/avatar.png").toString()),
                Uri.parse(server.url("/first.png").toString()), Uri.parse(server.url("/first-strip.png").toString())};
        // the first card's images were loaded before, so they come from the cache at once
        for (Uri image : images) {
            awaitImage(image, release);
        }
        Robolectric.buildActivity(LockerActivity.class).setup();
        final Bundle first = card("First", null, null, images[1], images[2]);
        first.putParcelable("imageUrl", images[0]);
        final PluginContentAdapter cards = template2Cards(first, card("Second", null, null));
        final View row = cards.getView(0, null, null);
        final LinearLayout strip = (LinearLayout) row.findViewById(R.id.xptemplate_2_strip);
        assertEquals(1, strip.getChildCount());

        cards.getView(1, row, null);
        assertEquals(0, strip.getChildCount());
        assertNull(((ImageView) row.findViewById(R.id.xptemplate_2_top_avatar)).getDrawable());
        assertNull(row.findViewById(R.id.xptemplate_2_main).getBackground());
    }

    @Test
    public void aRecycledCardDropsTheActionImageAndLinkOfItsPreviousCard() throws Exception {
        final PluginContentAdapter cards = template2Cards(
                card("First", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Uri.parse("http://cards.example/first")),
                card("Second", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null),
                card("Third", null, null));
        final View row = cards.getView(0, null, null);
        final ImageView action = (ImageView) row.findViewById(R.id.xptemplate_2_top_action);

        cards.getView(1, row, null);
        assertNull("no link of the first card", action.getTag());
        cards.getView(2, row, null);
        assertNull("no image of the second card", action.getDrawable());
    }
}
