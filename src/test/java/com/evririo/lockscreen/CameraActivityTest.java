package com.evririo.lockscreen;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.plugins.PluginsTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo taken on the lock screen's camera lands in Pictures/StartImages and in the MediaStore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.PhotoCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera, handing a real JPEG to the picture callback as a device camera does. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, null);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @After
    public void tearDown() throws Exception {
        PluginsTestSupport.resetAll();
    }

    @Test
    public void capturedPhotoIsSavedAndAddedToTheMediaStore() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        final CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();

        activity.findViewById(R.id.capture_button).performClick();

        PluginsTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowMediaScannerConnection.getSavedPaths().isEmpty();
            }
        });
        final File photo = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals("StartImages", photo.getParentFile().getName());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                photo.getParentFile().getParentFile());
        assertTrue(photo.length() > 0);
    }

    @Test
    public void aPhotoThatCouldNotBeSavedLeavesTheButtonTakingPictures() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        final CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // a file stands where the StartImages folder goes, so the first photo cannot be written
        final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "StartImages");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());

        activity.findViewById(R.id.capture_button).performClick();
        // the save runs on AsyncTask's serial executor, so this runs once it has ended
        final CountDownLatch saveEnded = new CountDownLatch(1);
        AsyncTask.execute(saveEnded::countDown);
        assertTrue(saveEnded.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        assertTrue(folder.delete());
        activity.findViewById(R.id.capture_button).performClick();
        PluginsTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowMediaScannerConnection.getSavedPaths().isEmpty();
            }
        });
    }
}
