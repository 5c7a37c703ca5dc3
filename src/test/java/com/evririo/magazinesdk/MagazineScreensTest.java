package com.evririo.magazinesdk;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.evririo.magazinesdk.notifications.NotificationReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MagazineScreensTest {

    @Test
    public void magazineActivityLoadsTheUrlItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class)
                .putExtra(BaseActivity.URL_BUNDLE_KEY, "http://127.0.0.1:8080/magazine/");
        MagazineActivity activity = Robolectric.buildActivity(MagazineActivity.class, intent).setup().get();

        assertEquals("http://127.0.0.1:8080/magazine/", shadowOf(activity.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void readerOpensTheMagazineThenTheNotificationsArticle() {
        Application context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("com.evririo.magazinesdk.URL", 0).edit()
                .putString("url_key", "http://127.0.0.1:8080/magazine/").apply();
        Intent intent = NotificationReaderActivity.getIntent(context, "http://127.0.0.1:8080/article");
        NotificationReaderActivity reader = Robolectric.buildActivity(NotificationReaderActivity.class, intent).setup().get();

        WebView webView = reader.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://127.0.0.1:8080/magazine/", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().doUpdateVisitedHistory(webView, "http://127.0.0.1:8080/magazine/", false);
        assertEquals("http://127.0.0.1:8080/article", shadow.getLastLoadedUrl());
    }
}
