// Stand-in for the Yahoo Search SDK (not served): turns a response body into the SDK's data.
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import java.util.Map;

public interface Parser<T> {
    T parse(byte[] body, Map<String, String> headers);
}
