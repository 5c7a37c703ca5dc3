// Stand-in for the Yahoo Search SDK (not served): what image results are restricted to.
package com.yahoo.mobile.client.share.search.data.filters;

import java.io.Serializable;

public class ImageFilter implements Serializable {
    public String type;
}
