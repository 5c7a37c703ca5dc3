// Stand-in for the Yahoo Search SDK (not served): receives the outcome of one INetworkAsync request.
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import com.yahoo.mobile.client.share.search.SearchError;

public interface Listener<T> {
    void onResponse(T response);

    void onError(SearchError error);
}
