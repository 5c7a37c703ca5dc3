package com.evririo.lockscreen.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.LockerActivity;
import com.evririo.lockscreen.ui.DrawController;
import com.evririo.lockscreen.utils.Settings2;
import com.evririo.start.server.recommender.model.GeneralSetter;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A notification that a setter stores is picked when the lock screen comes up, its content is
 * loaded from its source URL (each source reads its own format) and it is shown on the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
    private final MockWebServer server = new MockWebServer();
    private DrawController screen;

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // a notification shown starts the wait before the next one, and the settings outlive the test
        Settings2.Preferences.newLongPreference(RuntimeEnvironment.getApplication(),
                R.string.notifications_notices_interval_last_notification_time_key, 0L).set(0L);
    }

    private AbstractNotification showOnLockScreen(final String source, final String content) throws Exception {
        return showOnLockScreen(source, "\"sourceParam\":\"" + server.url("/content") + "\",", content);
    }

    private AbstractNotification showOnLockScreen(final String source, final String sourceParam, final String content)
            throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", png);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(final RecordedRequest request) {
                if (request.getPath().startsWith("/content") || request.getPath().startsWith("/utils/get?")) {
                    return new MockResponse().setBody(content.replace("ICON", server.url("/icon.png").toString()));
                }
                return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
            }
        });
        final GeneralSetter setter = new GeneralSetter();
        setter.setName(source + "_notification");
        setter.setEnable(true);
        setter.setData("{\"noticesPerDay\":5,\"trigger\":\"ScreenON\",\"startTime\":\"00:00\",\"endTime\":\"23:59\","
                + "\"duration\":1,\"source\":\"" + source + "\"," + sourceParam
                + "\"template\":\"TEMPLATE_A\",\"defaultPosition\":\"CENTER_CENTER\"}");
        NotificationRepository.getInstance(RuntimeEnvironment.getApplication())
                .saveNotification(NotificationDAO.fromSetter(new Gson(), setter), null);

        final ActivityController<LockerActivity> lockScreen = Robolectric.buildActivity(LockerActivity.class).setup();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The screen comes on again once the stored notifications are read.
        lockScreen.pause().resume();
        final java.lang.reflect.Field field = DrawController.class.getDeclaredField("notificationChild");
        field.setAccessible(true);
        screen = lockScreen.get().getDrawController();
        final NotificationSliderChild child = (NotificationSliderChild) field.get(screen);
        for (int i = 0; i < 1500 && child.getNotification() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, server.getRequestCount());
        return (AbstractNotification) child.getNotification();
    }

    @Test
    public void playbuzzNotificationIsShownOnTheLockScreenAndATapOpensItsPageInTheBrowser() throws Exception {
        final AbstractNotification shown = showOnLockScreen("PLAYBUZZ", "{\"items\":{\"data\":[{\"img_medium\":\"ICON\","
                + "\"title\":\"Which cat are you?\",\"description\":\"Take the quiz\",\"playbuzz_url\":\"http://quiz.example/cat\"}]}}");
        assertNotNull("notification shown", shown);
        assertEquals("PLAYBUZZ_notification", shown.getName());

        // its setter names no starter: a tap on it opens its click URL in the in-app browser
        tap(shown, shown.getView().findViewById(R.id.open_notification_id));
        final Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationInAppBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://quiz.example/cat", opened.getStringExtra("start_url_bundle_key"));
        final NotificationInAppBrowser browser = Robolectric.buildActivity(NotificationInAppBrowser.class, opened)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = (ViewPager) browser.findViewById(R.id.webview_pager);
        final WebView page = ((WebViewPagerAdapter) pager.getAdapter()).getWebView(0).getRefreshableView();
        assertEquals("http://quiz.example/cat", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void vservNotificationIsLoadedAndShownOnTheLockScreen() throws Exception {
        final AbstractNotification shown = showOnLockScreen("VSERV", "{\"title\":\"Offer\",\"description\":\"Half price\","
                + "\"iconUrl\":\"ICON\",\"clickUrl\":\"http://offer.example/1\"}");
        assertNotNull("notification shown", shown);
        assertEquals("VSERV_notification", shown.getName());

        // a tap on its close button takes it away, and opens nothing
        tap(shown, shown.getView().findViewById(R.id.close_notification_id));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final java.lang.reflect.Field field = DrawController.class.getDeclaredField("notificationChild");
        field.setAccessible(true);
        assertNull(((NotificationSliderChild) field.get(screen)).getNotification());
    }

    @Test
    public void outbrainNotificationWithoutASourceParamIsLoadedAndShownOnTheLockScreen() throws Exception {
        // the recommendations come from outbrain_server_url, on this machine's port 8080
        server.start(InetAddress.getByName("127.0.0.1"), 8080);
        final AbstractNotification shown = showOnLockScreen("OUTBRAIN", "", "{\"response\":{\"request\":{\"token\":\"T\",\"req_id\":\"r\"},"
                + "\"settings\":{\"viewability_enabled\":false},\"documents\":[{\"content\":\"Story\",\"source_name\":\"One\","
                + "\"url\":\"http://click.example/1\",\"orig_url\":\"http://story.example/1\",\"thumbnail\":{\"url\":\"ICON\"}}]}}");
        assertNotNull("notification shown", shown);
        assertEquals("OUTBRAIN_notification", shown.getName());
    }

    /**
     * Lets the lock screen draw until its slider has come in and the notification shows, then taps
     * the middle of the given view of the notification.
     */
    private void tap(AbstractNotification shown, View target) {
        final Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        float x = shown.getView().getX() + target.getWidth() / 2f;
        float y = shown.getView().getY() + target.getHeight() / 2f;
        for (View view = target; view != shown.getView(); view = (View) view.getParent()) {
            x += view.getLeft();
            y += view.getTop();
        }
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            final long now = SystemClock.uptimeMillis();
            final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            screen.onTouch(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
