package com.evririo.lockscreen.persistency;

import com.evririo.start.server.recommender.api.RecommenderResponse;

/**
 * Persists a {@link RecommenderResponse} as JSON text, its setters tagged with their classes.
 */
public class RecommenderResponsePersister extends JsonPersister {

    private static final RecommenderResponsePersister SINGLETON = new RecommenderResponsePersister();

    private RecommenderResponsePersister() {
        super(RecommenderResponse.class);
    }

    public static RecommenderResponsePersister getSingleton() {
        return SINGLETON;
    }
}
