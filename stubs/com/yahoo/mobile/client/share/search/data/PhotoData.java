// Stand-in for the Yahoo Search SDK (not served): one image result.
package com.yahoo.mobile.client.share.search.data;

import java.io.Serializable;

public class PhotoData implements Serializable {
}
