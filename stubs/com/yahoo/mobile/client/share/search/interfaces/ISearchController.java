// Stand-in for the Yahoo Search SDK (not served): runs a search for a query.
package com.yahoo.mobile.client.share.search.interfaces;

public interface ISearchController {
    void submitQueryString(String query);
}
