/*
 * Contract for response-failure strategies: shouldHandle selects responses, handleFailure acts and
 * reports success.
 */
package com.evririo.lockscreen.customization;

import okhttp3.Response;

interface FailureHandler {

    boolean shouldHandle(Response response);

    boolean handleFailure(String url, Response response);
}
