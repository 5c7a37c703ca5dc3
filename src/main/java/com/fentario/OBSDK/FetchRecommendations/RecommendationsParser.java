/*
 * Turns response bodies into entities by parsing them as JSON and reading the "response" object.
 * Success bodies are parsed as they are and paired with their request. Error bodies first lose
 * their callback wrapper, and malformed JSON throws JSONException.
 */
package com.fentario.OBSDK.FetchRecommendations;

import com.fentario.OBSDK.Entities.OBError;
import com.fentario.OBSDK.Entities.OBRecommendationsResponse;

import org.json.JSONException;
import org.json.JSONObject;

class RecommendationsParser {

    public static OBRecommendationsResponse parseResponse(String body, RecommendationRequest request) throws JSONException {
        JSONObject jObject = new JSONObject(body);
        return new OBRecommendationsResponse(jObject.optJSONObject("response"), request);
    }



    public static OBError parseError(String body) throws JSONException {

        String strippedBody = stripCallbackWrapper(body);
        JSONObject jObject = new JSONObject(strippedBody);
        return new OBError(jObject.optJSONObject("response"));
    }

    /**
     * Removes every copy of the callback prefix and replaces every "})" with "}", so prefix +
     * {"a":1}) becomes {"a":1}.
     */
    private static String stripCallbackWrapper(String json) {
        return json.replace("outbrain.returnedError(","")
                .replace("})", "}");
    }
}
