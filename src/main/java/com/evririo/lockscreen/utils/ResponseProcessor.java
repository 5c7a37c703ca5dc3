package com.evririo.lockscreen.utils;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

import com.evririo.lockscreen.customization.HttpClientFactory;

/**
 * Sends HTTP requests and hands the response stream to the subclass for processing.
 *
 * @param <T> type of the result returned by {@link #getResult()}
 */
public abstract class ResponseProcessor<T> {
    private static final String TAG = ResponseProcessor.class.getSimpleName();

    /**
     * Request http method
     */
    public enum HttpMethod {GET, POST}

    /**
     * Set from the Content-Length header of each response, with negative values clamped to 0. When
     * the header is missing, the previous value stays.
     */
    protected int contentLength = 0;

    /**
     * Fetch data from given URL
     * @param url
     * @throws IOException if there are I/O problems, like no connection, etc.
     * @throws HttpException if set non-200 code of response
     * @throws ProcessingResponseException if can not populate object with data, may mean, that response data is incorrect, like wrong format
     */
    public void fetch(@NonNull final URL url) throws IOException, HttpException, ProcessingResponseException {
        // GET with no parameters.
        makeRequest(url, Collections.<NameValuePair>emptyList(), HttpMethod.GET);
    }

    /**
     * Sends request to given URL.
     * @param url
     * @param nameValuePairList parameters for request
     * @param httpMethod
     * @throws IOException if there are I/O problems, like no connection, etc.
     * @throws HttpException
     * @throws ProcessingResponseException if can not populate object with data, may mean, that response data is incorrect, like wrong format
     */
    public void makeRequest(@NonNull final URL url, @NonNull final List<NameValuePair> nameValuePairList, @NonNull final HttpMethod httpMethod) throws IOException, HttpException, ProcessingResponseException {
        // Start time for the execution time in the debug log below.
        final long start = System.nanoTime();
        final Request.Builder requestBuilder;
        try {
            requestBuilder = new Request.Builder().url(url);
        } catch (IllegalArgumentException ex) {
            throw new HttpException("error for url=" + url, ex);
        }
        switch (httpMethod) {
            case POST:
                // POST hands every pair to bodyBuilder in list order, and the built result is
                // attached to the request.
                final FormBody.Builder bodyBuilder = new FormBody.Builder();
                for (NameValuePair pair : nameValuePairList) {
                    bodyBuilder.add(pair.getName(), pair.getValue());
                }
                requestBuilder.post(bodyBuilder.build());
                break;
            case GET:
            // Any method other than POST takes the GET branch, where the pairs go to the request
            // builder instead of a body.
            default:
                requestBuilder.get();
                for (NameValuePair pair : nameValuePairList) {
                    requestBuilder.addHeader(pair.getName(), pair.getValue());
                }
                break;
        }
        // Returns only on HTTP 200, since other codes throw inside executeRequest. Failed requests
        // therefore never reach this log line.
        final int responseCode = executeRequest(requestBuilder.build());
        Logger.debug(
                TAG,
                String.format("makeRequest finished. url=[%s] responseCode=%d execTime=%d ms",
                        url,
                        responseCode,
                        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)));
    }

    private int executeRequest(final Request request) throws ClientProtocolException, IOException, HttpException, IllegalStateException, ProcessingResponseException {
        final Response response = HttpClientFactory.getHttpClient().newCall(request).execute();
        try {
            final int responseCode = response.code();
            // contentLength is updated before the status check, so it reflects even a response that is
            // then rejected.
            final List<String> cL = response.headers("Content-Length");
            if (cL.size() > 0) {
                // A non-numeric header makes parseInt throw NumberFormatException, which is unchecked
                // and reaches the caller as is.
                this.contentLength = Integer.parseInt(cL.get(0));
                if (this.contentLength < 0) {
                    this.contentLength = 0;
                }
            }
            // Every code other than 200 is a failure, including other 2xx codes such as 204.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new HttpException("Server response code: " + responseCode);
            }

            if (response.body() == null) {
                throw new HttpException("no response entity");
            }

            // Can be null, which processStream's contract allows.
            final String contentEncoding = response.header("Content-Encoding");
            // processStream has to finish reading before it returns, because the body is closed right
            // afterwards.
            processStream(response.body().byteStream(), contentEncoding);
            return responseCode;
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Process response
     * @param stream input stream
     * @param contentEncoding encoding of response (can be null)
     * @throws ProcessingResponseException
     */
    public abstract void processStream(InputStream stream, String contentEncoding) throws ProcessingResponseException;

    /**
     * Get result
     */
    public abstract T getResult();

    /**
     * This class represents error in processing of http response.
     */
    public static class ProcessingResponseException extends Exception {
        private static final long serialVersionUID = -7022894557549394180L;

        public ProcessingResponseException(final Throwable cause) {
            super(cause);
        }

        public ProcessingResponseException(final String msg) {
            super(msg);
        }
    }

}
