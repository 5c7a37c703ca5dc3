/*
 * Performs blocking HTTP GETs for text and images through one shared Volley queue, sending a
 * User-Agent header built from the app context. Each call waits up to 30 seconds on a
 * RequestFuture and returns null on error, interruption or timeout. Callers must therefore run off
 * the main thread, where Volley delivers its responses.
 */
package com.evririo.lockscreen.plugins.musicplayer.imagedownload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evririo.lockscreen.Application;
import com.google.android.exoplayer.util.Util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NetworkFetcher {
    /**
     * Shared by both fetch methods and created by whichever of them runs first.
     */
    private static RequestQueue requestQueue;

    public static String fetchString(String url) {
        // Created lazily from the application on first use, so it works without a lock screen.
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Application.getInstance());
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Util.getUserAgent builds the header from the name "Start" plus the app's version
                // and the Android release.
                headers.put("User-Agent", Util.getUserAgent(Application.getInstance(), "Start"));
                return headers;
            }
        };
        requestQueue.add(request);
        String response = null;
        try {
            response = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static Bitmap fetchBitmap(String url) {
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Application.getInstance());
        }

        RequestFuture<Bitmap> future = RequestFuture.newFuture();
        // Volley decodes the image to fit within 600x600 as ARGB_8888, so one result takes at most
        // 600*600*4 = 1,440,000 bytes.
        ImageRequest request = new ImageRequest(url, future, 600, 600, ImageView.ScaleType.CENTER, Bitmap.Config.ARGB_8888, future) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", Util.getUserAgent(Application.getInstance(), "Start"));
                return headers;
            }
        };
        requestQueue.add(request);
        Bitmap response = null;
        try {
            // A timeout or error is printed and yields null.
            response = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
