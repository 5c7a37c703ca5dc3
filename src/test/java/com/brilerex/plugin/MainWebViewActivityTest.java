package com.brilerex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evririo.angrybirdsstart.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void opensTheServedPageAndHandlesItsLinks() throws Exception {
        server.start();
        String page = server.url("/deals").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainWebViewActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.msg_action_url_param_name), page);
        MainWebViewActivity activity = Robolectric.buildActivity(MainWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.main_web_view_layout)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        // The page loads once the default request parameters are gathered in the background.
        for (int i = 0; i < 800 && shadow.getLastLoadedUrl() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith(page + "?"));

        WebViewClient client = shadow.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, page + "/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "coupon://127.0.0.1:" + server.getPort() + "/offer"));
        assertEquals("http://127.0.0.1:" + server.getPort() + "/offer", shadow.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example", opened.getDataString());
        assertTrue(activity.isFinishing());
    }
}
