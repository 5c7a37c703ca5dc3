package com.evririo.lockscreen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evririo.lockscreen.plugins.PluginsTestSupport;
import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The shared HTTP helper posts its parameters as a form, hands a 200 body to the processor and refuses other codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseProcessorTest {

    private static class TextProcessor extends ResponseProcessor<String> {
        private String text;

        @Override
        public void processStream(InputStream stream, String contentEncoding) {
            text = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
        }

        @Override
        public String getResult() {
            return text;
        }
    }

    @Test
    public void postsFormAndRefusesNonOkResponses() throws Exception {
        final MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            final URL url = server.url("/api").url();
            final TextProcessor processor = new TextProcessor();
            processor.makeRequest(url, Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"),
                    new BasicNameValuePair("b", "x y")), ResponseProcessor.HttpMethod.POST);
            assertEquals("hello", processor.getResult());
            assertEquals("a=1&b=x%20y", PluginsTestSupport.takeRequest(server).getBody().readUtf8());

            try {
                processor.makeRequest(url, Collections.<NameValuePair>emptyList(), ResponseProcessor.HttpMethod.GET);
                fail("404 accepted");
            } catch (HttpException expected) {
                assertEquals("GET", PluginsTestSupport.takeRequest(server).getMethod());
            }
        } finally {
            server.shutdown();
        }
    }
}
