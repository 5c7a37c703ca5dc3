package com.evririo.lockscreen.plugins.utils;

import com.evririo.angrybirdsstart.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImpressionAndUrlTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void consentUrlGetsDefaultsUntilTheUserAllowsAndLosesItsFlag() {
        final String url = "http://127.0.0.1/feed?mcc=CT_USERINFO_MCC&ct-request-user-consent=true&x=1";
        final String mccDefault = RuntimeEnvironment.getApplication().getString(R.string.MCC_default_value);
        final ReplaceUrlHelper helper = ReplaceUrlHelper.getInstance();

        assertTrue(helper.needsUserChoice(url));
        assertFalse(helper.isUserDataAllowed(url));
        assertEquals("http://127.0.0.1/feed?mcc=" + mccDefault + "&x=1", helper.replacePlaceholders(url));

        helper.setPermission(ReplaceUrlHelper.UserOperatorPermission.USER_ALLOWED);
        assertFalse(ReplaceUrlHelper.getInstance().needsUserChoice(url));
        assertTrue(ReplaceUrlHelper.getInstance().isUserDataAllowed(url));
    }

    @Test
    public void queuedImpressionIsRequestedWhenTheQueueFlushes() throws Exception {
        server.enqueue(new MockResponse());
        server.start();
        ImpressionQueue.getInstance().enqueue(server.url("/impression?id=1").toString());
        ImpressionQueue.getInstance().scheduleNow();

        final RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/impression?id=1", request.getPath());
    }
}
