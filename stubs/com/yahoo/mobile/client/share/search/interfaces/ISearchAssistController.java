// Stand-in for the Yahoo Search SDK (not served): what a suggestion row does when used.
package com.yahoo.mobile.client.share.search.interfaces;

public interface ISearchAssistController {
    void buildQuery(ISearchAssistData data);

    void onSearchAssistItemClick(ISearchAssistData data);
}
