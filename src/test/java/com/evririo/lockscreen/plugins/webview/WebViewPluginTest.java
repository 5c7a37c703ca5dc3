package com.evririo.lockscreen.plugins.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.plugins.dynamic.DynamicPluginAttributes;
import com.evririo.lockscreen.plugins.webview.db.UrlEntry;
import com.evririo.lockscreen.plugins.webview.db.UrlHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The web view drawer pages the enabled URLs that the WEBURL setters stored for its starter, in
 * screen order; a disabled URL gets no page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    private static final String STARTER = "com.evririo.lockscreen.plugins.web_test";

    private UrlEntry entry(final String title, final String path, final int screen, final boolean enabled) {
        final UrlEntry entry = new UrlEntry();
        entry.setStarterName(STARTER);
        entry.setSetterName(title);
        entry.setTitle(title);
        entry.setDescription(title + " page");
        entry.setUrl("http://web.example" + path);
        entry.setScreen(screen);
        entry.setEnabled(enabled);
        entry.setToggle(true);
        entry.setVisible(true);
        return entry;
    }

    @Test
    public void pagesTheEnabledUrlsOfItsStarter() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final UrlHolder holder = new UrlHolder();
        holder.add(entry("Second", "/b.html", 1, true));
        holder.add(entry("First", "/a.html", 0, true));
        holder.add(entry("Off", "/c.html", 2, false));
        WebViewPlugin.setUrls(context, Collections.singletonMap(STARTER, holder));

        final WebViewPlugin plugin = new WebViewPlugin(context,
                new DynamicPluginAttributes(STARTER, "Web", "Web pages", false));
        plugin.initializeFromSettings();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, plugin.getScreenCount(LockerActivity.PluginViewType.Slider));
        assertEquals("First", plugin.getScreenInfo(0));
        assertEquals("Second page", plugin.getScreenDescription(1));
    }
}
