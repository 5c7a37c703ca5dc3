// Stand-in for the Yahoo Search SDK (not served): a failed SDK request.
package com.yahoo.mobile.client.share.search;

public class SearchError extends Exception {
    private final int errorCode;
    private final int errorType;

    public SearchError(int errorCode, int errorType, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }
}
