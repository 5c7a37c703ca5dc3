package com.evririo.lockscreen.ui.utils;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import com.evririo.lockscreen.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The language chosen in the settings ("de_DE") becomes the app's locale, for its resources too.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageHelperTest {

    @Test
    public void switchesTheAppToTheChosenLanguage() {
        final Locale before = Locale.getDefault();
        final Application app = Application.getInstance();
        try {
            LanguageHelper.setLanguage("de_DE");
            assertEquals(Locale.GERMANY, Locale.getDefault());
            assertEquals(Locale.GERMANY, app.getResources().getConfiguration().locale);
        } finally {
            Locale.setDefault(before);
            final Configuration config = new Configuration();
            config.locale = before;
            app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        }
    }
}
