package com.evririo.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evririo.angrybirdsstart.R;
import com.evririo.birds.dynamictheme.xpb.ViewWrap;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.settings.ThemeSettingsActivity;
import com.evririo.lockscreen.theme.server.ServerThemeStore;
import com.evririo.lockscreen.theme.server.ThemeSetterWithTime;
import com.evririo.start.server.recommender.model.ThemeSetter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * A theme that the customization server sends is downloaded as a zip, unpacked into the theme
 * folder and applied, or listed in the theme settings, where a tap applies it; a dynamic one shows
 * its view on the lock screen, with the sizes of its res folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerThemeTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        PluginsTestSupport.resetAll();
    }

    private static void add(final ZipOutputStream zip, final String name, final byte[] content) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content);
        zip.closeEntry();
    }

    /** Serves a theme zip and hands its setter to the theme manager, as the customization sync does. */
    private ThemeSetter sendServerTheme(final String name, final boolean enable, final String... moreFiles)
            throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        final ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            add(zip, "theme.cfg", "{\"originalDpi\":320,\"clockFontSize\":40}".getBytes("UTF-8"));
            add(zip, "background.png", png.toByteArray());
            add(zip, "theme_icon.png", png.toByteArray());
            for (final String file : moreFiles) {
                add(zip, file, new byte[] {1, 2, 3});
            }
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(zipBytes.toByteArray())));

        final ThemeSetter setter = new ThemeSetter();
        setter.setName(ThemeManager.SERVER_THEME_PACKAGE + name);
        setter.setTitle(name);
        setter.setEnable(enable);
        setter.setThemeVersion(1);
        setter.setThemeFileUrl(server.url("/" + name + ".zip").toString());
        final ThemeSetterWithTime setterWithTime = new ThemeSetterWithTime();
        setterWithTime.setter = setter;
        Application.getInstance().getThemeManager().addServerTheme(setterWithTime);
        return setter;
    }

    /** Idles the app until the theme the server sent is the current one. */
    private static void waitUntilCurrent(final ThemeManager themes, final ThemeSetter setter) throws Exception {
        for (int i = 0; i < 200 && !setter.getName().equals(themes.getCurrentTheme().getPackageName()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Reloads the theme settings' list until the server theme is in it, and gives its row. */
    private static int waitForRow(final ThemeSettingsActivity settings, final ListView list, final ThemeSetter setter)
            throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(50);
            settings.reloadThemeList();
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                if (setter.getName().equals(((SelectableTheme) list.getAdapter().getItem(j)).getPackageName())) {
                    return j;
                }
            }
        }
        return -1;
    }

    @Test
    public void serverThemeIsDownloadedUnpackedAndApplied() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ThemeManager themes = Application.getInstance().getThemeManager();
        final ThemeSetter setter = sendServerTheme("night", true);
        waitUntilCurrent(themes, setter);

        assertEquals(setter.getName(), themes.getCurrentTheme().getPackageName());
        assertTrue(new File(ServerThemeStore.getThemeDir(context, setter.getName()), "background.png").exists());
        // The lock screen's background is the theme's, authored at 320 dpi and scaled to the 160 dpi screen.
        assertEquals(32, themes.getCurrentTheme().getBackgroundDrawable().getIntrinsicWidth());
    }

    @Test
    public void serverThemeWithFilesInFoldersIsUnpackedAndApplied() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ThemeManager themes = Application.getInstance().getThemeManager();
        // the zip has no entries of their own for the folders "assets" and "assets/fonts"
        final ThemeSetter setter = sendServerTheme("noon", true, "assets/fonts/clock.ttf");
        waitUntilCurrent(themes, setter);

        assertEquals(setter.getName(), themes.getCurrentTheme().getPackageName());
        assertTrue(new File(ServerThemeStore.getThemeDir(context, setter.getName()), "assets/fonts/clock.ttf").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serverThemePickedInTheSettingsBecomesTheLockScreensTheme() throws Exception {
        final ThemeManager themes = Application.getInstance().getThemeManager();
        // the server sends it without enabling it, so it waits in the theme settings' list
        final ThemeSetter setter = sendServerTheme("dawn", false);
        final ThemeSettingsActivity settings = Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
        final ListView list = settings.findViewById(R.id.settings_theme_list);
        final int row = waitForRow(settings, list, setter);

        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        assertEquals(setter.getName(), themes.getCurrentTheme().getPackageName());
        assertEquals(32, themes.getCurrentTheme().getBackgroundDrawable().getIntrinsicWidth());
        assertEquals(LockerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void defaultThemeIsPickedAgainFromTheListAndOffersNoDelete() throws Exception {
        final ThemeManager themes = Application.getInstance().getThemeManager();
        final ThemeSetter setter = sendServerTheme("dusk", false);
        final ThemeSettingsActivity settings = Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
        final ListView list = settings.findViewById(R.id.settings_theme_list);
        final int row = waitForRow(settings, list, setter);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals(setter.getName(), themes.getCurrentTheme().getPackageName());

        // the list's first entry is the app's own default theme
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertSame(themes.getDefaultTheme(), themes.getCurrentTheme());
        shadowOf(settings).getNextStartedActivity();
        final ActivityController<LockerActivity> locker = Robolectric.buildActivity(LockerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        assertSame(themes.getDefaultTheme().getBackgroundDrawable(),
                locker.get().findViewById(R.id.locker_root).getBackground());
        locker.pause().stop().destroy();

        final AdapterView.OnItemLongClickListener longPress = list.getOnItemLongClickListener();
        assertFalse(longPress.onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(longPress.onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row));
        assertEquals(settings.getString(SlimThemeCapability.DELETE.resId),
                ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void serverDynamicThemeShowsItsViewWithTheSizesInItsResFolder() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ThemeManager themes = Application.getInstance().getThemeManager();
        final ThemeSetter setter = sendServerTheme("noondynamictheme", true, "classes.dex");
        waitUntilCurrent(themes, setter);
        // the theme's res folder, with a size declared as an installed theme declares it
        final File values = new File(ServerThemeStore.getThemeDir(context, setter.getName()), "res/values/values.xml");
        values.getParentFile().mkdirs();
        Files.write(values.toPath(), "<resources><dimen name=\"gap\">16dp</dimen></resources>".getBytes("UTF-8"));

        final ActivityController<LockerActivity> locker = Robolectric.buildActivity(LockerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ViewWrap.built instanceof com.evririo.lockscreen.theme.server.noondynamictheme.xpb.ViewWrap);
        // 16dp on the 160 dpi screen
        assertEquals(16, ViewWrap.built.getResolver().resolveSize("gap"));
        locker.pause().stop().destroy();
    }
}
