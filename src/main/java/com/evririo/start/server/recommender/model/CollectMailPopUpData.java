package com.evririo.start.server.recommender.model;

/**
 * Days between two showings of the mail pop-up.
 */
public class CollectMailPopUpData {

    private int period;

    public int getPeriod() {
        return period;
    }
}
