package com.evririo.lockscreen.highscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evririo.lockscreen.viewbinding.util.highscores.HallOfFameResponse;
import com.evririo.lockscreen.viewbinding.util.highscores.IHighScoreCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The high-score client asks its server (on this machine) for a game's scores and hands the parsed answer back.
 */
@RunWith(RobolectricTestRunner.class)
public class HighScoreClientTest {

    @Test
    public void bestScoresAreFetchedFromTheServer() throws Exception {
        final MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The app's other clients may reach this port too; only the scores of the game are served.
                return "GET".equals(request.getMethod()) && request.getPath().startsWith("/highscore/birds/")
                        ? new MockResponse().setBody("{\"gameName\":\"birds\",\"bestScores\":[]}")
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.start(8080);
        try {
            final CountDownLatch loaded = new CountDownLatch(1);
            final AtomicReference<HallOfFameResponse> result = new AtomicReference<>();
            new HighScoreClient(RuntimeEnvironment.getApplication()).retrieveBestScores("birds",
                    new IHighScoreCallback() {
                        @Override
                        public void onFinishedLoading(HallOfFameResponse response) {
                            result.set(response);
                            loaded.countDown();
                        }
                    }, "event");

            assertTrue(loaded.await(10, TimeUnit.SECONDS));
            assertEquals("birds", result.get().getGameName());
        } finally {
            server.shutdown();
        }
    }
}
