/*
 * Checks whether a server URL answers correctly. checkUrl asks the UrlValidator for a verification
 * URL, POSTs an empty form to it with the supplied call factory, and hands the whole response body
 * to the validator, which produces the result. Every failure along the way, from a null URL to
 * network or parsing errors, comes back as an unverified VerificationResult rather than being
 * thrown.
 */
package com.evririo.lockscreen.customization;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.evririo.lockscreen.utils.Logger;
import com.evririo.lockscreen.utils.Performance;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.FormBody;

public class UrlVerifier {
    private static final String TAG = UrlVerifier.class.getSimpleName();

    private final Call.Factory httpCallFactory;
    private final UrlValidator urlValidator;

    public UrlVerifier(@NonNull UrlValidator urlValidator, Call.Factory httpCallFactory) {
        this.urlValidator = urlValidator;
        this.httpCallFactory = httpCallFactory;
    }

    /**
     * Performs synchronous invocation of url to check it's validity.
     * @return result of verification
     */
    @WorkerThread
    public VerificationResult checkUrl(String url) {
        VerificationResult result;
        final Performance.Trace trace = Performance.Trace.getNull();
        try {
            if (url == null) {
                // Caught below, so a null URL yields an unverified result that holds this
                // exception.
                throw new NullPointerException("url is null");
            }

            final String verificationUrl = urlValidator.buildVerificationUrl(url);

            // An empty form body makes the request a POST with no fields.
            final FormBody cacheControl = new FormBody.Builder()
                    .build();

            final Request request = new Request.Builder()
                    .url(verificationUrl)
                    .post(cacheControl)
                    .build();

            Logger.debug(TAG, "connecting to " + verificationUrl);
            // Blocks until the body has been read in full. The body text goes to the validator
            // whatever the status code is, and a null body ends up in the catch.
            final String responseText = httpCallFactory.newCall(request).execute().body().string();

            result = urlValidator.verifyUrl(responseText);

        } catch (Exception e) {
            Logger.w(TAG, "url failed to verify", e);
            result = new VerificationResult(false, e);
        } finally {
            // The trace is closed on every path, including failures.
            trace.done();
        }
        Logger.debugFormat(TAG, "url %s verification result %s", url, result);
        return result;
    }

    /**
     * Immutable pair of outcome and cause; both producers in this document leave error null when
     * the URL is verified.
     */
    public static class VerificationResult {
        private final boolean verified;
        private final Exception error;

        public VerificationResult(boolean verified, Exception error) {
            this.verified = verified;
            this.error = error;
        }

        public boolean isVerified() {
            return verified;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public String toString() {
            return String.format("is verified: %s, error: %s", verified, error);
        }
    }
}
