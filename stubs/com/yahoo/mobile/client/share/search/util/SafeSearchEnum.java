// Stand-in for the Yahoo Search SDK (not served): how strictly results are filtered.
package com.yahoo.mobile.client.share.search.util;

public enum SafeSearchEnum {
    OFF, MODERATE, STRICT
}
