/*
 * Collects the recommended setters returned along with a customization response.
 */
package com.evririo.start.server.recommender.api;

import com.evririo.start.server.recommender.model.AbstractSetter;

import java.util.HashSet;
import java.util.Set;

/**
 * Response from the recommender.
 */
public class RecommenderResponse extends CustomizationResponse {
    /**
     * A HashSet relies on AbstractSetter.equals and hashCode, so a setter equal in its seven base
     * fields to one already held is dropped. getRecommendations returns this live set.
     */
    Set<AbstractSetter> recommendations = new HashSet<>();

    public Set<AbstractSetter> getRecommendations() {
        return recommendations;
    }

    public void addRecommendation(AbstractSetter recommendation) {
        recommendations.add(recommendation);
    }

    @Override
    public String toString() {
        return "RecommenderResponse{" +
                "recommendations=" + recommendations +
                "} " + super.toString();
    }
}
