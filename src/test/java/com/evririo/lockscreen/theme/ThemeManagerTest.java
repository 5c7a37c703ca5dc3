package com.evririo.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.evririo.lockscreen.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;
import java.util.List;

/**
 * The app's theme manager starts on the built-in theme, lists it first and not removable, and a
 * theme whose package cannot be loaded leaves the built-in theme in place while its choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void builtInThemeIsListedAndReplacesAThemeThatCannotLoad() {
        final Context context = RuntimeEnvironment.getApplication();
        final ThemeManager themes = Application.getInstance().getThemeManager();
        final ThemeStyle builtIn = themes.getDefaultTheme();
        assertSame(builtIn, themes.getCurrentTheme());

        final List<SelectableTheme> all = themes.getAllThemes(new Comparator<SelectableTheme>() {
            @Override
            public int compare(final SelectableTheme a, final SelectableTheme b) {
                return Long.compare(a.getOrder(), b.getOrder());
            }
        });
        assertEquals(builtIn.getPackageName(), all.get(0).getPackageName());
        assertFalse(all.get(0).isRemovable());

        themes.setTheme("com.example.missing.theme", context, false);
        assertSame(builtIn, themes.getCurrentTheme());
        assertEquals("com.example.missing.theme", themes.getSavedPackageName());
    }
}
