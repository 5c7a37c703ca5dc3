// Stand-in for the Yahoo Search SDK (not served): a query and how it was made.
package com.yahoo.mobile.client.share.search.data;

import java.io.Serializable;

public class SearchQuery implements Serializable {
    private final String queryString;

    public SearchQuery(Builder builder) {
        queryString = builder.queryString;
    }

    public String getQueryString() {
        return queryString;
    }

    public static class Builder {
        private String queryString;

        public Builder setQueryString(String queryString) {
            this.queryString = queryString;
            return this;
        }
    }
}
