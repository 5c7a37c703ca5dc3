package com.evririo.lockscreen.background;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.theme.DrawableTheme;
import com.evririo.lockscreen.theme.ThemeStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An image saved by the background picker becomes the current theme's background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiverTest {

    @Test
    public void savedBackgroundBecomesTheThemesImage() throws Exception {
        final Application app = (Application) RuntimeEnvironment.getApplication();
        final Bitmap picked = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        // what the picker's save task does with the selected area
        BitmapUtils.saveBitmap(app, picked, "custom_background_image");
        app.sendBroadcast(new Intent("intent_action_save_background"));
        shadowOf(Looper.getMainLooper()).idle();

        final ThemeStyle theme = app.getThemeManager().getCurrentTheme();
        assertTrue(theme instanceof DrawableTheme);
        assertTrue(((DrawableTheme) theme).hasCustomImage());
        assertEquals("custom_background_image", ((DrawableTheme) theme).getBackgroundPath());
        assertEquals(40, BitmapUtils.loadBitmapDrawable(app, "custom_background_image").getBitmap().getWidth());
    }
}
