package com.evririo.lockscreen.customtabs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.customtabs.CustomTabsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A link opens in a custom tab of a browser that offers them, else in the browser itself. */
@RunWith(RobolectricTestRunner.class)
public class UrlOpenerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void linkOpensInACustomTabWhereTheBrowserOffersThem() {
        final ComponentName plain = browser("org.example.plain");
        // a screen of the app opens the link
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new UrlOpener(screen, false).openUrl("http://127.0.0.1/article");
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(plain, started.getComponent());
        assertEquals("http://127.0.0.1/article", started.getDataString());

        final IntentFilter tabs = new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        final ComponentName service = new ComponentName("org.example.plain", "org.example.plain.Tabs");
        shadowOf(app.getPackageManager()).addOrUpdateService(new android.content.pm.ServiceInfo() {{
            packageName = service.getPackageName();
            name = service.getClassName();
        }});
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, tabs);

        new UrlOpener(screen, false).openUrl("http://127.0.0.1/other");
        started = shadowOf(screen).getNextStartedActivity();
        assertEquals("org.example.plain", started.getPackage());
        assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    private ComponentName browser(String pkg) {
        final ComponentName browser = new ComponentName(pkg, pkg + ".Browser");
        final IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, view);
        return browser;
    }
}
