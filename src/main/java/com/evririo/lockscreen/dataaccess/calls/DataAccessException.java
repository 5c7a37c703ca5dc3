/*
 * IOException that data calls report as their failure, holding a message or a wrapped cause; only
 * the static from methods wrap a cause.
 */
package com.evririo.lockscreen.dataaccess.calls;

import com.evririo.lockscreen.utils.KeepClass;

import java.io.IOException;

import okhttp3.ResponseBody;

public class DataAccessException extends IOException implements KeepClass {
    private DataAccessException(Throwable cause) {
        super(cause);
    }

    public DataAccessException() {
        super();
    }

    public DataAccessException(String detailMessage) {
        super(detailMessage);
    }

    public static DataAccessException from(Throwable e) {
        return new DataAccessException(e);
    }

    /**
     * Uses the body text as the message; if reading the body fails, that read error becomes the
     * cause instead.
     */
    public static DataAccessException from(ResponseBody responseBody) {
        try {
            return new DataAccessException(responseBody.string());
        } catch (IOException e) {
            return new DataAccessException(e);
        }
    }
}
