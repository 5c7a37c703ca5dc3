// Stand-in for the Yahoo Search SDK (not served): runs the SDK's HTTP requests.
package com.yahoo.mobile.client.share.search.interfaces;

import com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.Listener;
import com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations.Parser;

import java.util.Map;

public interface INetworkAsync {
    <T> Object requestAsync(String url, int method, Map<String, String> headers, byte[] body, Listener<T> listener,
                            Parser<T> parser, int timeout, String queueName);

    void cancelRequest(Object requestToken);
}
