// Stand-in for the Yahoo Search SDK (not served): where the SDK logs.
package com.yahoo.mobile.client.share.search.interfaces;

public interface ILogger {
    void w(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void v(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void d(String tag, String msg);
}
