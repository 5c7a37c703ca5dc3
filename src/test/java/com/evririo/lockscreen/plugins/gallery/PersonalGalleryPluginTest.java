package com.evririo.lockscreen.plugins.gallery;

import android.Manifest;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.GridView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.FakeMediaStore;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.plugins.gallery.picker.GalleryActivity;
import com.evririo.lockscreen.plugins.gallery.picker.adapter.ImageAdapter;
import com.evririo.lockscreen.plugins.gallery.picker.media.ThumbnailLoader;
import com.evririo.lockscreen.ui.sliderPlugin.scroller.ListChild;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalGalleryPluginTest {

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void pickedImageBecomesAScreenOpensThroughTheProviderAndIsPrunedWhenGone() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final File image = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png");
        final ImageAdapter picker = pickImage(app, image);
        final PersonalGalleryPlugin plugin =
                (PersonalGalleryPlugin) PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.gallery");
        plugin.initializeFromSettings();
        assertEquals(2, plugin.getScreenCount(LockerActivity.PluginViewType.Slider));

        // an image viewer is installed
        final ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        picker.openImage(0);
        final Uri opened = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("com.evririo.angrybirdsstart.provider", opened.getAuthority());

        assertTrue(image.delete());
        ImageAdapter.pruneMissingImages(app);
        assertTrue(ImageAdapter.loadSelectedPaths(app).isEmpty());
    }

    @Test
    public void anImageShownAgainAfterMemoryIsTrimmedLeavesItsDiskEntryClosed() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final File image = new File(Environment.getExternalStorageDirectory(), "DCIM/sunset.png");
        pickImage(app, image);
        final PersonalGalleryPlugin plugin =
                (PersonalGalleryPlugin) PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.gallery");
        plugin.updatePluginState();
        final Adapter screen = ((ListChild) plugin.getChild(0, LockerActivity.PluginViewType.Slider)).getAdapter();
        // the first show stores the image on disk
        screen.getView(0, null, null);
        PluginsTestSupport.awaitExecutors();

        final String entry = "/bitmaps/" + image.getPath().hashCode() + ".0";
        long collections;
        int open;
        do {
            // memory is trimmed, so the image loads again and is stored once more
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
            PluginsTestSupport.awaitExecutors();
            // a garbage collection could close a stream left open, so only a count with none since the show holds
            collections = collections();
            screen.getView(0, null, null);
            PluginsTestSupport.awaitExecutors();
            open = 0;
            for (File fd : new File("/proc/self/fd").listFiles()) {
                try {
                    open += Files.readSymbolicLink(fd.toPath()).toString().endsWith(entry) ? 1 : 0;
                } catch (IOException closedMeanwhile) {
                }
            }
        } while (collections != collections());
        assertEquals(0, open);
    }

    /**
     * With storage mounted and granted, image is made, listed in the media store and picked once the
     * plugin is up; the picker's selection is saved in "personal_images".
     */
    private static ImageAdapter pickImage(Application app, File image) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        image.getParentFile().mkdirs();
        new FileOutputStream(image).close();
        FakeMediaStore.install().addImage(image.getPath());
        PluginsTestSupport.awaitPlugin("com.evririo.lockscreen.plugins.gallery");
        final ImageAdapter picker = new ImageAdapter(app, Collections.singletonList(image.getPath()),
                new ThumbnailLoader.BitmapLruCache(1024 * 1024));
        assertTrue(picker.toggleSelection(0));
        picker.saveSelection();
        return picker;
    }

    private static long collections() {
        long count = 0;
        for (GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans()) {
            count += collector.getCollectionCount();
        }
        return count;
    }

    @Test
    public void thePickerShowsTheFoldersOnceStorageIsGrantedWhileItWaits() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File image = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.png");
        image.getParentFile().mkdirs();
        new FileOutputStream(image).close();
        FakeMediaStore.install().addImage(image.getPath());
        final ActivityController<GalleryActivity> picker = Robolectric.buildActivity(GalleryActivity.class).setup();

        // the picker asked for storage; the user grants it and comes back to the picker
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picker.pause().resume();
        final GridView folders = (GridView) picker.get().findViewById(R.id.folder_grid);
        assertNotNull(folders.getAdapter());
        assertEquals(1, folders.getAdapter().getCount());
    }
}
