package com.evririo.start.server.recommender.model;

/**
 * YouTube setter; the client does not act on it.
 */
public class YouTubeSetter extends OnOffApp {

    public YouTubeSetter() {
        type = SetterType.YOUTUBE;
    }
}
