package com.evririo.lockscreen.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.WebBasedConfigurationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app browser that a notification opens reads its start page in the reader's pager, and an
 * "evririo-start://" link in it goes to the web configuration handler.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationInAppBrowserTest {

    @Test
    public void readerLoadsTheStartPageAndHandsStartLinksToTheConfigurationHandler() {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationInAppBrowser.class)
                .putExtra("data_source_url_bundle_key", "http://quiz.example/feed")
                .putExtra("start_url_bundle_key", "http://quiz.example/cat")
                .putExtra("notification_source_bundle_key", NotificationDAO.Source.PLAYBUZZ)
                .putExtra("notification_name_bundle_key", "quiz_notification")
                .putExtra("plugin_id_bundle_key", "com.evririo.lockscreen.plugins.quiz");
        final NotificationInAppBrowser browser = Robolectric.buildActivity(NotificationInAppBrowser.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        final ViewPager pager = (ViewPager) browser.findViewById(R.id.webview_pager);
        final WebView page = ((WebViewPagerAdapter) pager.getAdapter()).getWebView(0).getRefreshableView();
        assertEquals("http://quiz.example/cat", shadowOf(page).getLastLoadedUrl());

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "evririo-start://theme?name=night");
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WebBasedConfigurationHandler.class.getName(), started.getComponent().getClassName());
        assertEquals("theme?name=night", started.getDataString());
    }

    @Test
    public void aNoticeWithoutAStartUrlStillOpensTheReader() {
        // an article without a link gives the notice no start URL
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationInAppBrowser.class)
                .putExtra("data_source_url_bundle_key", "http://quiz.example/feed")
                .putExtra("start_url_bundle_key", (String) null)
                .putExtra("notification_source_bundle_key", NotificationDAO.Source.PLAYBUZZ)
                .putExtra("notification_name_bundle_key", "quiz_notification");
        final NotificationInAppBrowser browser = Robolectric.buildActivity(NotificationInAppBrowser.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(browser.findViewById(R.id.webview_pager));
    }
}
