package com.evririo.lockscreen.customization;

import android.support.annotation.NonNull;

/**
 * UrlVerifier fetches the url built here and passes the response body to verifyUrl.
 */
public interface UrlValidator {

    /**
     * Basing on application-specific criteria, build verification url out of the supplied one
     *
     * @param url url to slightly modify
     * @return url for verification
     */
    @NonNull
    String buildVerificationUrl(@NonNull String url);

    /**
     * Verifies recommender response
     *
     * @param responseText
     * @return result of url verification
     */
    UrlVerifier.VerificationResult verifyUrl(@NonNull String responseText);
}
