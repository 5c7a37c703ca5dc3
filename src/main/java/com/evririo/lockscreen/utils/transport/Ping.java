/*
 * Measures DNS lookup time and TCP connect time to a URL's host, on a worker thread. Any failure
 * stops the measurement silently, so later fields stay null when an earlier step fails. t1 is the
 * DNS time and t2 the connect time, both in milliseconds.
 */
package com.evririo.lockscreen.utils.transport;

import android.net.Uri;
import android.support.annotation.WorkerThread;

import com.evririo.lockscreen.utils.KeepClass;
import com.evririo.lockscreen.utils.assertions.Assertions;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.TimeUnit;

public class Ping implements KeepClass {

    private static final int SOCKET_TIMEOUT_MILLIS = 15000;

    public final String host;
    public final String ip;
    public final Long t1;
    public final Long t2;

    private Ping(String host, String ip, Long t1, Long t2) {
        this.host = host;
        this.ip = ip;
        this.t1 = t1;
        this.t2 = t2;
    }

    @WorkerThread
    public static Ping ping(String url) {
        Assertions.noOp();

        // host stays the raw URL only if parsing throws; otherwise it is the URL's host, which may
        // be null.
        String host = url;
        String ip = null;
        Long dnsLookupMillis = null;
        Long connectMillis = null;

        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();

            long start = now();

            ip = InetAddress.getByName(host).getHostAddress();
            long dnsEnd = now();
            dnsLookupMillis = nanoToMilli(dnsEnd - start);

            int port = uri.getPort();
            // A URL without an explicit port reports -1, so the connection goes to port 80.
            if (port == -1) {
                port = 80;
            }

            Socket socket = new Socket();
            SocketAddress endPoint = new InetSocketAddress(host, port);
            socket.connect(endPoint, SOCKET_TIMEOUT_MILLIS);
            socket.close();
            // Connect timing starts at dnsEnd, so the DNS lookup measured above is not counted in
            // it.
            connectMillis = nanoToMilli(now() - dnsEnd);
        } catch (Exception e) {
            // let's see what info we have between host, ip and two timings
        }

        return new Ping(host, ip, dnsLookupMillis, connectMillis);
    }

    private static long nanoToMilli(long nano) {
        return TimeUnit.MILLISECONDS.convert(nano, TimeUnit.NANOSECONDS);
    }

    protected static long now() {
        return System.nanoTime();
    }

}
