/*
 * Returns the original or the plain address of a recommendation by casting it to
 * OBRecommendationImpl; any other implementation throws ClassCastException.
 */
package com.fentario.OBSDK.FetchRecommendations;

import com.fentario.OBSDK.Entities.OBRecommendation;

public class RecommendationUrls {

    public static String originalUrlOf(OBRecommendation rec) {
        OBRecommendationImpl recImpl = (OBRecommendationImpl)rec;
        return recImpl.getOrigUrl();
    }

    public static String urlOf(OBRecommendation rec) {

        OBRecommendationImpl recImpl = (OBRecommendationImpl)rec;
        return recImpl.getUrl();
    }
}
