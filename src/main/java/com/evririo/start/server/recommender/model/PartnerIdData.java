package com.evririo.start.server.recommender.model;

/**
 * The partner id assigned to this client.
 */
public class PartnerIdData {

    private String id;

    public String getId() {
        return id;
    }
}
