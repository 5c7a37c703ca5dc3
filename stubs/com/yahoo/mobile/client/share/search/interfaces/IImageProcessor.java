// Stand-in for the Yahoo Search SDK (not served): a plugin service that the stand-in does not call.
package com.yahoo.mobile.client.share.search.interfaces;

public interface IImageProcessor {
}
