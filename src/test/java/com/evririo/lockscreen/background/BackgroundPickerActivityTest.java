package com.evririo.lockscreen.background;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.plugins.PluginsTestSupport;
import com.evririo.lockscreen.theme.DrawableTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Change image": the picker loads the gallery's image, turns it and saves it as the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPickerActivityTest {

    @Test
    public void pickedImageIsTurnedAndSaved() throws Exception {
        final Application app = Application.getInstance();
        final File image = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ActivityController<BackgroundPickerActivity> controller =
                Robolectric.buildActivity(BackgroundPickerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        final BackgroundPickerActivity picker = controller.get();
        final Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());

        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        final ImageView shown = picker.findViewById(R.id.background_image_id);
        PluginsTestSupport.idleUntil(() -> shown.getDrawable() != null);
        picker.findViewById(R.id.button_rotate_right).performClick();
        picker.findViewById(R.id.bp_save_button).performClick();
        PluginsTestSupport.idleUntil(picker::isFinishing);

        assertTrue(app.getFileStreamPath("custom_background_image").exists());
        assertTrue(((DrawableTheme) app.getThemeManager().getCurrentTheme()).hasCustomImage());
    }
}
