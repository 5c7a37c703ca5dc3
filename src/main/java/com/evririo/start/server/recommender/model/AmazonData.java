package com.evririo.start.server.recommender.model;

/**
 * Amazon product search credentials and query.
 */
public class AmazonData {

    private String accessKey;
    private String secretKey;
    private String endpoint;
    private String associateTag;
    private String searchIndex;
    private String searchKeyWords;

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAssociateTag() {
        return associateTag;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public String getSearchKeyWords() {
        return searchKeyWords;
    }
}
