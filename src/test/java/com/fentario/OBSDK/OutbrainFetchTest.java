package com.fentario.OBSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evririo.lockscreen.plugins.PluginsTestSupport;
import org.robolectric.RuntimeEnvironment;

import com.fentario.OBSDK.Entities.OBRecommendationsResponse;
import com.fentario.OBSDK.FetchRecommendations.RecommendationRequest;
import com.fentario.OBSDK.FetchRecommendations.RecommendationsListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutbrainFetchTest {

    private final MockWebServer server = new MockWebServer();
    private String serverUrl;

    @After
    public void tearDown() throws Exception {
        Outbrain.appConfig.serverUrl = serverUrl;
        server.shutdown();
    }

    @Test
    public void fetchesParsesAndSendsTheTokenOnTheNextPage() throws Exception {
        String body = "{\"response\":{\"request\":{\"token\":\"TOK\",\"req_id\":\"r1\"},"
                + "\"settings\":{\"viewability_enabled\":false},"
                + "\"documents\":[{\"content\":\"First\",\"source_name\":\"Src\",\"url\":\"http://c.example/1\","
                + "\"orig_url\":\"http://a.example/1\",\"thumbnail\":{\"url\":\"http://i.example/1.jpg\"}},"
                + "{\"content\":\"Second\",\"paid\":true,\"url\":\"http://c.example/2\"}]}}";
        server.enqueue(new MockResponse().setBody(body));
        server.enqueue(new MockResponse().setResponseCode(400)
                .setBody("outbrain.returnedError({\"response\":{\"status\":{\"id\":400,\"content\":\"Bad widget\"}}})"));
        Outbrain.register(RuntimeEnvironment.getApplication(), "KEY");
        serverUrl = Outbrain.appConfig.serverUrl;
        Outbrain.appConfig.serverUrl = server.url("/utils/get").toString();

        Object first = fetch(new RecommendationRequest("http://page.example/a", 0, "W1"));
        RecordedRequest request = PluginsTestSupport.takeRequest(server);
        assertTrue(request.getPath(), request.getPath().startsWith("/utils/get?widgetJSId=W1&key="
                + com.fentario.OBSDK.config.SdkConfig.getInstance().getPartnerKey() + "&idx=0&"));
        assertTrue(request.getPath().contains("&url=http%3A%2F%2Fpage.example%2Fa&"));
        assertTrue(request.getPath(), !request.getPath().contains("&t="));
        OBRecommendationsResponse response = (OBRecommendationsResponse) first;
        assertEquals(2, response.getAll().size());
        assertEquals("First", response.get(0).getContent());
        assertEquals("http://i.example/1.jpg", response.get(0).getThumbnail().getUrl());
        assertNull(response.get(1).getThumbnail());
        assertEquals("http://c.example/2", Outbrain.getOriginalContentURLAndRegisterClick(response.get(1)));

        Object second = fetch(new RecommendationRequest("http://page.example/a", 1, "W1"));
        assertTrue(PluginsTestSupport.takeRequest(server).getPath().contains("&t=TOK&"));
        assertEquals("Bad widget", ((Exception) second).getMessage());
    }

    /** Runs one fetch and returns the response or the exception that the listener got. */
    private static Object fetch(RecommendationRequest request) throws InterruptedException {
        final AtomicReference<Object> result = new AtomicReference<>();
        Outbrain.fetchRecommendations(request, new RecommendationsListener() {
            @Override
            public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response) {
                result.set(response);
            }

            @Override
            public void onOutbrainRecommendationsFailure(Exception e) {
                result.set(e);
            }
        });
        for (int i = 0; i < 800 && result.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }
}
