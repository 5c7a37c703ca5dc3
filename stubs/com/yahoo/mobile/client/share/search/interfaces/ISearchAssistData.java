// Stand-in for the Yahoo Search SDK (not served): one search suggestion.
package com.yahoo.mobile.client.share.search.interfaces;

public interface ISearchAssistData {
    int getType();
}
