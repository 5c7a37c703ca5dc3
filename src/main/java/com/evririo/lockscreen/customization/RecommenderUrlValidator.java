/*
 * Validates a recommender server URL by building a verification URL from it and checking that the
 * response text parses into a recommendation object that has an environment.
 */
package com.evririo.lockscreen.customization;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.evririo.lockscreen.persistency.DatabaseHelper;
import com.evririo.lockscreen.utils.Logger;
import com.evririo.start.server.recommender.api.RecommenderResponse;

class RecommenderUrlValidator implements UrlValidator {

    private static final String TAG = RecommenderUrlValidator.class.getSimpleName();

    @NonNull
    @Override
    public String buildVerificationUrl(@NonNull String url) {
        // Example: a URL ending in /api/rec becomes /api/rec/false?verify=true. A URL that already
        // has a query keeps its parameters and gains verify=true.
        final Uri recommenderUri = Uri.parse(url);
        final String verificationUrl = recommenderUri.buildUpon()
                .appendPath("false")
                .appendQueryParameter("verify", "true")
                .build().toString();
        return verificationUrl;
    }

    @Override
    public UrlVerifier.VerificationResult verifyUrl(@NonNull String responseText) {
        Exception error = null;
        try {
            Logger.debugFormat(TAG, "verifyServerUrl() - verification json response = %s", responseText);
            final RecommenderResponse recommenderResponse = DatabaseHelper.getInstance()
                    .fromJson(responseText, RecommenderResponse.class);
            // A null parse result or a missing environment counts as invalid, so well-formed JSON
            // that lacks that field still fails.
            if (recommenderResponse == null || recommenderResponse.getEnvironment() == null) {
                error = new Exception("response is not a valid recommendation object");
            }
        } catch (Exception e) {
            error = e;
            Logger.w(TAG, "verify() - failed to verify url", e);
        }
        // Verified exactly when no error was recorded; a parse exception becomes the returned
        // error.
        return new UrlVerifier.VerificationResult(error == null, error);
    }
}
